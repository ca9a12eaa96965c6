/*
 * Shows a numbered list of songs with artists that a HotMusicTask loads in the background. A tap
 * opens the Artist screen with a search URL built from the song title. HMT_OnBegin shows the
 * progress bar, HMT_OnReady appends each song as it arrives, and HMT_OnFinished hides the bar and
 * clears mTask. A null mTask marks the list as complete. Only then is the adapter passed to the
 * next instance on a configuration change, and onDestroy cancels a task still running.
 */
package task.u2ri6.lkn;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import task.u2ri6.lkn.task.HotMusic;
import task.u2ri6.lkn.task.HotMusicTask;
import task.u2ri6.lkn.task.WoraraHelper;

public class HotMusicActivity extends ListActivity implements
    HotMusicTask.Listener {

  private MyAdapter mAdapter = null;
  private View mLoadingProgBar = null;
  private HotMusicTask mTask = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.hotmusic);
    AdsView.createAdWhirl(this);
    this.mLoadingProgBar = this.findViewById(R.id.LoadingProg);
    this.mLoadingProgBar.setVisibility(View.GONE);
    // A retained adapter keeps the rows of a finished load across a configuration change, and no
    // new task starts.
    this.mAdapter = (MyAdapter) this.getLastNonConfigurationInstance();
    if (this.mAdapter == null) {
      this.mAdapter = new MyAdapter(this);
      this.setListAdapter(this.mAdapter);
      this.mTask = new HotMusicTask(this);
      this.mTask.execute(new String[] { "" });
    } else {
      // Rebinding makes rows inflate from the live instance instead of the destroyed one.
      this.mAdapter.mActivity = this;
      this.setListAdapter(this.mAdapter);
    }
    Button backBtn = (Button) this.findViewById(R.id.BackBtn);
    backBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        HotMusicActivity.this.finish();
      }
    });
  }

  @Override
  public Object onRetainNonConfigurationInstance() {
    // A list still loading is not handed on, so the new instance loads it again.
    return this.mTask == null ? this.mAdapter : null;
  }

  @Override
  public void onDestroy() {
    if (this.mTask != null) {
      this.mTask.cancel(true);
      this.mTask = null;
    }
    // With mAdapter nulled, HMT_OnReady calls that still arrive are ignored by its null check.
    this.getListView().setAdapter(null);
    this.mAdapter = null;
    super.onDestroy();
  }

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    HotMusic hm = this.mAdapter.getItem(position);
    // getItem gives null for a position outside the list, so such a tap does nothing.
    if (hm != null) {
      String reqURL = WoraraHelper.getSearchURL(hm.mSong);
      Artist.startActivity(this, hm.mSong, reqURL);
    }
  }

  @Override
  public void HMT_OnBegin() {
    this.mLoadingProgBar.setVisibility(View.VISIBLE);
  }

  @Override
  public void HMT_OnFinished(boolean bError) {
    this.mLoadingProgBar.setVisibility(View.GONE);
    // Cleared even when bError is true, so a partial list counts as finished and is retained on
    // rotation.
    this.mTask = null;
  }

  @Override
  public void HMT_OnReady(HotMusic hm) {
    if (this.mAdapter != null) {
      this.mAdapter.add(hm);
    }
  }

  private static class MyAdapter extends BaseAdapter {
    /** hot music list */
    private List<HotMusic> mHotMusics = new LinkedList<HotMusic>();

    private HotMusicActivity mActivity = null;

    public MyAdapter(HotMusicActivity activity) {
      this.mActivity = activity;
    }

    @Override
    public int getCount() {
      return this.mHotMusics.size();
    }

    @Override
    public HotMusic getItem(int position) {
      HotMusic hm = null;
      try {
        hm = this.mHotMusics.get(position);
      } catch (Exception e) {
      }
      return hm;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View view = convertView;
      if (convertView == null) {
        view = LayoutInflater.from(this.mActivity).inflate(
          R.layout.hotmusic_item, parent, false);
        ViewHolder vh = new ViewHolder();
        vh.mTVArtist = (TextView) view.findViewById(R.id.Artist);
        vh.mTVSong = (TextView) view.findViewById(R.id.Title);
        view.setTag(vh);
      }
      ViewHolder vh = (ViewHolder) view.getTag();
      HotMusic hm = this.getItem(position);
      if (hm != null) {
        // The rank is the position plus one, so row 0 reads "1. " followed by the title.
        vh.mTVSong.setText((position + 1) + ". " + hm.mSong);
        vh.mTVArtist.setText(hm.mArtist);
      }
      return view;
    }

    public void add(HotMusic hm) {
      // Each add refreshes the list at once, so songs appear one by one while loading.
      this.mHotMusics.add(hm);
      this.notifyDataSetChanged();
    }

    private class ViewHolder {
      TextView mTVArtist;
      TextView mTVSong;
    }
  }
}
