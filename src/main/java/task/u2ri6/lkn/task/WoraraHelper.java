/*
 * Builds every request URL from one base, URL-encoding the parts that come from the user or the
 * service. List URLs get a page parameter through getPage, and pages count from 0.
 */
package task.u2ri6.lkn.task;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the request URLs of the ringtone web service. Lists come in pages of 10, counted from 0.
 */
public class WoraraHelper {
	private static final String BASE_URL = "http://api.worara.com/ringtone/";

	/**
	 * Java always supports UTF-8, so the fallback to the raw value is not reached in practice.
	 * URLEncoder turns a space into "+", so "love song" becomes "love+song".
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	public static String getSearchURL(String keyword) {
		return BASE_URL + "search?q=" + encode(keyword);
	}

	public static String getCategoryURL(String name) {
		return BASE_URL + "category?name=" + encode(name);
	}

	public static String getCategoryListURL() {
		return BASE_URL + "categories";
	}

	public static String getWeeklyTopDownload() {
		return BASE_URL + "weeklytop";
	}

	public static String getLatestAdded() {
		return BASE_URL + "latest";
	}

	public static String getHotMusicURL() {
		return BASE_URL + "hotmusic";
	}

	/**
	 * Sets the page of a list URL. A page that the URL already carries is replaced, so a URL made
	 * by getPage can be paged again.
	 */
	public static String getPage(String url, int page) {
		// Strips any existing page parameter together with its leading ? or &, then adds the new
		// one after ? if no query remains, else after &. For example, "weeklytop?page=0" becomes
		// "weeklytop" and then "weeklytop?page=1", and "search?q=love&page=1" becomes
		// "search?q=love&page=2".
		String base = url.replaceAll("[?&]page=\\d*", "");
		return base + (base.indexOf('?') < 0 ? "?" : "&") + "page=" + page;
	}

	public static String getRingtoneURL(String key) {
		return BASE_URL + "ringtone?key=" + encode(key);
	}

	public static String getThumbnailURL(String image) {
		return BASE_URL + "thumbnail/" + encode(image);
	}
}
