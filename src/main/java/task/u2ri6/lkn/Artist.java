/*
 * Shows one page of ringtones fetched from a request URL and lets the user page through up to ten
 * pages. A QueryTask fetches the page and feeds each Ringtone into the adapter through
 * QT_OnRingtoneReady. When the query ends without error, a ThumbnailTask loads images for the same
 * rows and pushes each one into its on-screen row through TT_OnThumbnailReady. While mTask is
 * non-null a query is running, and the paging buttons do nothing until it is null again. The
 * progress bar and the button panel are switched by the two tasks' begin and finish callbacks.
 */
package task.u2ri6.lkn;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import task.u2ri6.lkn.task.QueryTask;
import task.u2ri6.lkn.task.Ringtone;
import task.u2ri6.lkn.task.ThumbnailTask;
import task.u2ri6.lkn.task.WoraraHelper;

public class Artist extends ListActivity implements QueryTask.Listener, ThumbnailTask.Listener {

	private static final String P_REQURL = "rurl";
	private static final String P_VIEWTITLE = "vtitle";

	/**
	 * Both extras are read back in onCreate: the URL starts the first query and the title fills
	 * the header text.
	 */
	public static void startActivity(Context context, String viewTitle, String reqURL) {

		Intent intent = new Intent(context, Artist.class);
		intent.putExtra(Artist.P_REQURL, reqURL);
		intent.putExtra(Artist.P_VIEWTITLE, viewTitle);
		context.startActivity(intent);
	}

	private MyAdapter mAdapter = null;
	private View mLoadingProgBar = null;
	/**
	 * Non-null only while a page query runs. QT_OnFinished resets it, and the paging buttons test
	 * it so a second query never starts alongside the first.
	 */
	private QueryTask mTask = null;
	private ThumbnailTask mTaskTB = null;
	private View mBtnPanel = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.artist);
		
    	AdsView.createAdWhirl(Artist.this);

		mLoadingProgBar = findViewById(R.id.LoadingProg);
		// Both views stay hidden until a task begins. The button panel reappears only after
		// thumbnails finish without error.
		mLoadingProgBar.setVisibility(View.GONE);
		mBtnPanel = findViewById(R.id.BtnPanel);
		mBtnPanel.setVisibility(View.GONE);

		mAdapter = new MyAdapter(this);

		setListAdapter(mAdapter);


		// get request url
		mAdapter.mReqURL = getIntent().getStringExtra(P_REQURL);
		mTask = new QueryTask(this);

		// The first query uses the bare URL as page index 0. Later pages are built by
		// WoraraHelper.getPage from the same URL and nPage.
		mTask.execute(mAdapter.mReqURL);

		// load view title
		((TextView) findViewById(R.id.ViewTitle)).setText(getIntent().getStringExtra(P_VIEWTITLE));

		// back btn
		Button homeBtn = (Button) findViewById(R.id.BackBtn);
		homeBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intenth = new Intent().setClass(Artist.this, HomeActivity.class);
				startActivity(intenth); 
			}
		});

		Button prevBtn = (Button) findViewById(R.id.PrePage);
		prevBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// previousPage has already decremented nPage when the URL is built, so the request
				// targets the new page. A running thumbnail load is cancelled because it works on
				// the rows just cleared.
				if (mTask == null && mAdapter.previousPage()) {
					mAdapter.clear();
					if (mTaskTB != null) {
						if (mTaskTB.getStatus() != AsyncTask.Status.FINISHED) {
							mTaskTB.cancel(true);
						}
					}
					mTask = new QueryTask(Artist.this);
					mTask.execute(WoraraHelper.getPage(mAdapter.mReqURL, mAdapter.nPage));
				}
			}
		});

		Button nextBtn = (Button) findViewById(R.id.NextPage);
		nextBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// nextPage refuses when the current page's row count is not a multiple of ten or
				// the index is already 9. For example, a page of 7 rows is treated as the last
				// page.
				if (mTask == null && mAdapter.nextPage()) {
					mAdapter.clear();
					if (mTaskTB != null) {
						if (mTaskTB.getStatus() != AsyncTask.Status.FINISHED) {
							mTaskTB.cancel(true);
						}
					}
					mTask = new QueryTask(Artist.this);
					mTask.execute(WoraraHelper.getPage(mAdapter.mReqURL, mAdapter.nPage));
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		// Detaching and dropping the adapter makes the task callbacks, which check mAdapter for
		// null, skip results that arrive after destruction.
		getListView().setAdapter(null);
		mAdapter = null;
		super.onDestroy();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// getItem returns null for a position outside the list, so a click on a stale row does
		// nothing.
		Ringtone rt = mAdapter.getItem(position);
		if (rt != null) {
			RingtoneDetailActivity.startActivity(this, rt.mKey);
		}
	}

	public void QT_OnBegin() {
		mBtnPanel.setVisibility(View.GONE);
		mLoadingProgBar.setVisibility(View.VISIBLE);
	}

	public void QT_OnFinished(boolean bError) {
		mLoadingProgBar.setVisibility(View.GONE);
		// Clearing the task here is what re-enables the paging buttons, even when the query
		// failed.
		mTask = null;
		if (!bError) {
			if (mAdapter != null) {
				mTaskTB = new ThumbnailTask(this);
				// Thumbnails are requested only after the whole page of rows has arrived. They are
				// requested for the same Ringtone objects the adapter shows.
				mTaskTB.execute(mAdapter.mRingtones.toArray(new Ringtone[10]));
			}
		}
	}

	public void QT_OnRingtoneReady(Ringtone rt) {
		if (mAdapter != null) {
			mAdapter.add(rt);
		}
	}

	public void TT_OnBegin() {
		if (mAdapter != null) {
			mAdapter.bFinished = false;
		}
		mLoadingProgBar.setVisibility(View.VISIBLE);
	}

	public void TT_OnFinished(boolean bError) {
		if (!bError) {
			if (mAdapter != null) {
				mAdapter.bFinished = true;
			}
			mBtnPanel.setVisibility(View.VISIBLE);
		}
		mLoadingProgBar.setVisibility(View.GONE);
	}

	public void TT_OnThumbnailReady(int pos, Ringtone rt) {
		ListView listView = getListView();
		int firstPos = listView.getFirstVisiblePosition();
		int count = listView.getChildCount();
		// Only rows on screen have child views, and a position maps to a child index by
		// subtracting the first visible position. For example, with first 5 and 4 children, pos 7
		// updates child 2. Off-screen rows pick up rt.mBmp later, when getView binds them.
		if (pos >= firstPos && pos < firstPos + count) {
			MyAdapter.ViewHolder vh = (MyAdapter.ViewHolder) listView.getChildAt(pos - firstPos).getTag();
			vh.mIVThumbnail.setImageBitmap(rt.mBmp);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.artist, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
	    Intent intent = null;
	    
	    switch (item.getItemId()) {
	    case R.id.menu_home:
	    	// home screen
	    	intent = new Intent().setClass(this, HomeActivity.class);
	    	startActivity(intent);
	    	handled = true;
	    	break;
	    case R.id.menu_downloaded:
	    	// downloaded list
	    	intent = new Intent().setClass(this, MyDownloadActivity.class);
	    	startActivity(intent);
	    	handled = true;
	    	break;
	    }
		return handled;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
		// Only this id builds a dialog; any other id returns null, so no dialog is shown.
		if (id == 10000) {
			d = Util.createDownloadDialog(this);
		}
		return d;
	}

	private static class MyAdapter extends BaseAdapter {

		/**
		 * False while thumbnails are loading, and set true only after a load ends without error.
		 */
		boolean bFinished = false;

		List<Ringtone> mRingtones = new LinkedList<Ringtone>();

		private String mReqURL = null;
		/**
		 * Zero-based page index, kept between 0 and 9 by nextPage and previousPage.
		 */
		private int nPage = 0;

		private Artist mActivity = null;

		public MyAdapter(Artist activity) {
			mActivity = activity;
		}

		public int getCount() {
			return mRingtones.size();
		}

		public Ringtone getItem(int position) {
			Ringtone ringtone = null;
			try {
				// An out-of-range position throws inside get, and the exception is swallowed so
				// the method returns null.
				ringtone = mRingtones.get(position);
			} catch (Exception e) {
				
			}
			return ringtone;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row already carries its ViewHolder in the tag, so the findViewById
			// lookups run once per inflated row.
			if (convertView == null) {
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.ringtone_list_item, parent, false);
				ViewHolder vh = new ViewHolder();
				vh.mTVTitle = (TextView) convertView.findViewById(R.id.Title);
				vh.mIVThumbnail = (ImageView) convertView.findViewById(R.id.Thumbnail);
				vh.mArtist = (TextView) convertView.findViewById(R.id.Artist);
				vh.mRating = (RatingBar) convertView.findViewById(R.id.Rating);
				convertView.setTag(vh);
			}
			ViewHolder vh = (ViewHolder) convertView.getTag();

			Ringtone rt = getItem(position);
			if (rt != null) {
				vh.mTVTitle.setText(rt.mTitle);
				if (rt.mBmp != null) {
					vh.mIVThumbnail.setImageBitmap(rt.mBmp);
				} else {
					// The default image is needed because a recycled row may still show another
					// ringtone's bitmap.
					vh.mIVThumbnail.setImageResource(R.drawable.default_thumbnail);
				}
				vh.mArtist.setText(rt.mArtist);
				// mRating is scaled from 0 to 100 onto five stars. For example, 80 gives 80 / 100
				// * 5 = 4.0.
				vh.mRating.setRating(((float) rt.mRating) / 100 * 5);
			}

			return convertView;
		}

		private class ViewHolder {
			TextView mTVTitle;
			ImageView mIVThumbnail;
			TextView mArtist;
			RatingBar mRating;
		}

		public void add(Ringtone rt) {
			mRingtones.add(rt);
			notifyDataSetChanged();
		}

		public void clear() {
			mRingtones.clear();
			notifyDataSetChanged();
		}

		public boolean nextPage() {
			if (mRingtones.size() % 10 != 0) {
				return false;
			} else if (nPage == 9) {
				return false;
			}
			nPage++;
			return true;
		}

		public boolean previousPage() {
			if (nPage == 0) {
				return false;
			}
			nPage--;
			return true;
		}
	}
}
