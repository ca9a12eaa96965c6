/*
 * Holds the folder path shared by the download and My Downloads screens, and builds the progress
 * dialog shown while a ringtone downloads.
 */
package task.u2ri6.lkn;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

public class Util {
	/** The app's folder: downloaded ringtones are saved here, beside the Last.fm caches. */
	public static final String APP_DIR = "/sdcard/CarrieUnderwoodRingtones/";

	/**
	 * The dialog shown, as dialog id 10000, while a ringtone downloads. It can't be cancelled, so
	 * it stays until the download ends.
	 */
	public static Dialog createDownloadDialog(Activity activity) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage("Downloading...");
		// The dialog is indeterminate because DownloadTask publishes no progress; its progress
		// type is Void.
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		return dialog;
	}
}
