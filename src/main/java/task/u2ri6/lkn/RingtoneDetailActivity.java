/*
 * Shows one ringtone's details and lets the user save its mp3. startActivity puts the key into the
 * intent, and onCreate reads it back and starts RingtoneDetailTask. That task's callbacks fill the
 * views, start the ThumbnailTask and, on success, enable the download button. The download runs in
 * DownloadTask, which shows and dismisses the managed dialog 10000 that onCreateDialog builds.
 * onDestroy cancels whichever loading task is still held.
 */
package task.u2ri6.lkn;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import task.u2ri6.lkn.task.NetUtils;
import task.u2ri6.lkn.task.Ringtone;
import task.u2ri6.lkn.task.RingtoneDetailTask;
import task.u2ri6.lkn.task.ThumbnailTask;

/**
 * Shows one ringtone's details, loaded by its key, and downloads its mp3 into the app's folder.
 */
public class RingtoneDetailActivity extends Activity implements RingtoneDetailTask.Listener,
		ThumbnailTask.Listener {

	/**
	 * This extra name is shared by startActivity, which writes the key, and onCreate, which reads
	 * it. The tests read the same "key" extra.
	 */
	private static final String P_KEY = "key";

	public static void startActivity(Context context, String key) {
		Intent intent = new Intent(context, RingtoneDetailActivity.class);
		intent.putExtra(P_KEY, key);
		context.startActivity(intent);
	}

	/**
	 * Set by RDT_OnRingtoneReady and handed to DownloadTask by the button. It stays null until the
	 * details arrive.
	 */
	private Ringtone mRingtone = null;
	private View mLoadingProgBar = null;
	private View mDownloadBtn = null;
	/**
	 * Held so that onDestroy can cancel it. RDT_OnFinished clears it once the task has ended, so a
	 * finished task is never cancelled.
	 */
	private RingtoneDetailTask mTask = null;
	private ThumbnailTask mTaskTB = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ringtone_detail);
		AdsView.createAdWhirl(this);

		mLoadingProgBar = findViewById(R.id.LoadingProg);
		mDownloadBtn = findViewById(R.id.DownloadBtn);
		// Nothing can be downloaded before the details name the file.
		mDownloadBtn.setEnabled(false);
		mDownloadBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				new DownloadTask().execute(mRingtone);
			}
		});

		mTask = new RingtoneDetailTask(this);
		mTask.execute(getIntent().getStringExtra(P_KEY));
	}

	@Override
	public void onDestroy() {
		if (mTask != null) {
			mTask.cancel(true);
		}
		if (mTaskTB != null) {
			mTaskTB.cancel(true);
		}
		super.onDestroy();
	}

	public void RDT_OnBegin() {
		mLoadingProgBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Fills every view from the loaded ringtone. The rating is scaled from 0-100 to five stars,
	 * and the float cast comes before the division so 78 gives 78 / 100 * 5 = 3.9 rather than
	 * integer 0.
	 */
	public void RDT_OnRingtoneReady(Ringtone rt) {
		mRingtone = rt;
		((TextView) findViewById(R.id.Title)).setText(rt.mTitle);
		((TextView) findViewById(R.id.Artist)).setText(rt.mArtist);
		((TextView) findViewById(R.id.Category)).setText("Category: " + rt.mCategory);
		((RatingBar) findViewById(R.id.Rating)).setRating(((float) rt.mRating) / 100 * 5);
		((TextView) findViewById(R.id.Downloads)).setText("Downloads: " + rt.mDownloads);
		((TextView) findViewById(R.id.Size)).setText("Size: " + rt.mSize + " bytes");
		((TextView) findViewById(R.id.Date)).setText("Added: " + rt.mDate);
		((TextView) findViewById(R.id.Author)).setText("Author: " + rt.mAuthor);
		// The thumbnail is fetched only now, because its task needs the ringtone that the details
		// just returned.
		mTaskTB = new ThumbnailTask(this);
		mTaskTB.execute(rt);
	}

	/**
	 * Runs after loading ends either way. Hiding the progress bar marks the end, and the button is
	 * enabled only on success, so a failed load leaves nothing to download.
	 */
	public void RDT_OnFinished(boolean isFailed) {
		mLoadingProgBar.setVisibility(View.GONE);
		mTask = null;
		if (isFailed) {
			Toast.makeText(this, "This ringtone could not be loaded.", Toast.LENGTH_SHORT).show();
		} else {
			mDownloadBtn.setEnabled(true);
		}
	}

	public void TT_OnBegin() {
	}

	/**
	 * The position is not used, because this screen shows a single thumbnail, taken from the
	 * ringtone's bitmap.
	 */
	public void TT_OnThumbnailReady(int pos, Ringtone rt) {
		((ImageView) findViewById(R.id.Thumbnail)).setImageBitmap(rt.mBmp);
	}

	public void TT_OnFinished(boolean isFailed) {
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
		// Id 10000 is the download dialog that DownloadTask shows and dismisses; any other id gets
		// null.
		if (id == 10000) {
			d = Util.createDownloadDialog(this);
		}
		return d;
	}

	/**
	 * Saves the mp3 as "title.mp3" in the app's folder, with the download dialog shown meanwhile.
	 * The result is the saved file's path, or null on failure.
	 */
	private class DownloadTask extends AsyncTask<Ringtone, Void, String> {
		@Override
		protected void onPreExecute() {
			showDialog(10000);
		}

		@Override
		protected String doInBackground(Ringtone... params) {
			// Creates the folder first, since it may not exist before the first download. mkdirs
			// does nothing when the folder is already there.
			new File(Util.APP_DIR).mkdirs();
			// APP_DIR ends with a slash, so a title "Song" gives APP_DIR + "Song.mp3".
			String path = Util.APP_DIR + params[0].mTitle + ".mp3";
			return NetUtils.saveURL2File(params[0].mLink, path) ? path : null;
		}

		@Override
		protected void onPostExecute(String path) {
			// The dialog is dismissed before the toast on success and on failure alike, because
			// the user cannot cancel it.
			dismissDialog(10000);
			String msg = (path != null) ? "Saved to " + path : "Download failed, please try again.";
			Toast.makeText(RingtoneDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
		}
	}
}
