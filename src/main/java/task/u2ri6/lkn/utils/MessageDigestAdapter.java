/*
 * Wraps one MessageDigest and renders each digest as lowercase hex, two characters per byte, so an
 * MD5 digest comes out as 32 characters.
 */
package task.u2ri6.lkn.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests strings with one algorithm, such as "MD5", and gives the digest as lowercase hex.
 */
public class MessageDigestAdapter {
	private final MessageDigest mDigest;

	public MessageDigestAdapter(String algorithm) throws NoSuchAlgorithmException {
		mDigest = MessageDigest.getInstance(algorithm);
	}

	public String digest(String text) {
		StringBuilder hex = new StringBuilder();
		for (byte b : mDigest.digest(text.getBytes())) {
			// The mask b & 0xff makes the byte unsigned, so -1 prints as "ff" instead of a
			// sign-extended value.
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
