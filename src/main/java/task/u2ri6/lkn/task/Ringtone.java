/*
 * Mutable record shared by the list and detail screens. Fields not yet filled stay null or 0, and
 * the detail screen reads mBmp once the thumbnail is ready.
 */
package task.u2ri6.lkn.task;

import android.graphics.Bitmap;

/**
 * One ringtone of the service. A list row fills key, title, artist, rating (0-100) and thumbnail
 * name; the details fill the rest.
 */
public class Ringtone {
	public String mKey;
	public String mTitle;
	public String mArtist;
	public int mRating;
	public String mThumbnail;
	public Bitmap mBmp;
	public String mCategory;
	public String mAuthor;
	public int mDownloads;
	public int mSize;
	public String mLink;
	public String mDate;
}
