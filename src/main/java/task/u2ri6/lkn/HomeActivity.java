/*
 * Builds the home screen: a keyword search box and one list that mixes section headers with rows
 * from three string-array resources. MyAdapter lays out the sections in a fixed order, and
 * onListItemClick decodes a tapped position with the same offsets. The two must stay in step when
 * a section changes. Search, category, weekly and latest rows lead to the Artist screen with a URL
 * from WoraraHelper. The other handled rows open the hot music, full category or download screens.
 */
package task.u2ri6.lkn;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import task.u2ri6.lkn.task.WoraraHelper;

public class HomeActivity extends ListActivity {
  private MyAdapter mAdapter = null;
  private EditText mKeywords = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.home);
    AdsView.createAdWhirl(this);
    mAdapter = new MyAdapter(this);
    this.setListAdapter(mAdapter);
    ImageButton searchBtn = (ImageButton) this.findViewById(R.id.SearchBtn);
    mKeywords = (EditText) this.findViewById(R.id.Keyword);
    searchBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String kw = HomeActivity.this.mKeywords.getText().toString();
        // The length is checked before trimming, and the trimmed keyword goes into the search URL.
        if (kw.length() > 0) {
          kw = kw.trim();
          // The soft keyboard is hidden before the results screen starts.
          InputMethodManager im = (InputMethodManager) HomeActivity.this.getSystemService(
            Context.INPUT_METHOD_SERVICE);
          im.hideSoftInputFromWindow(HomeActivity.this.mKeywords.getWindowToken(),
            InputMethodManager.HIDE_NOT_ALWAYS);
          String reqURL = WoraraHelper.getSearchURL(kw);
          Artist.startActivity(HomeActivity.this, "Search Results",
            reqURL);
        }
      }
    });
  }

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    // Example with 3 featured and 5 category entries: Featured header 0, featured 1-3, Categories
    // header 4, categories 5-9, All Categories 10, My Ringtones header 11, my items from 12.
    // Header positions never reach here because isEnabled rejects them.
    if (position < mAdapter.mFeatureList.length + 1) { // featured list
      // Featured rows match by fixed position, so only positions 1 to 3 open a screen. The array
      // supplies the titles, and these branches supply the targets.
      if (position == 1) {
        this.startActivity(new Intent(this, HotMusicActivity.class));
      } else if (position == 2) { // weekly top downloads
        String reqURL = WoraraHelper.getPage(WoraraHelper.getWeeklyTopDownload(), 0);
        Artist.startActivity(this, "Weekly Top Downloads", reqURL);
      } else if (position == 3) { // latest added
        String reqURL = WoraraHelper.getPage(WoraraHelper.getLatestAdded(), 0);
        Artist.startActivity(this, "Latest Added", reqURL);
      }
    } else if (position < mAdapter.mCategoryList.length + 2
        + mAdapter.mFeatureList.length) { // category list
      // Categories start two rows after the featured block, past both headers. With 3 featured
      // entries, position 5 gives pos 0.
      int pos = position - (mAdapter.mFeatureList.length + 2);
      String categoryName = mAdapter.mCategoryList[pos];
      String reqURL = WoraraHelper.getCategoryURL(categoryName);
      Artist.startActivity(this, categoryName, reqURL);
    } else if (position == mAdapter.mCategoryList.length + 2
        + mAdapter.mFeatureList.length) { // view all
      // Position F+C+2 is the All Categories row, which opens the full list that CategoryActivity
      // loads.
      Intent intent = new Intent(this, CategoryActivity.class);
      this.startActivity(intent);
    } else if (position == mAdapter.mCategoryList.length + 4
        + mAdapter.mFeatureList.length) { // my download
      // Position F+C+4 is the first row after the My Ringtones header. Other rows in that section
      // match no branch, so tapping them does nothing.
      this.startActivity(new Intent(this, MyDownloadActivity.class));
    }
  }

  /**
   * Row kinds are chosen only from the position, not from stored items, so getItem simply echoes
   * the position.
   */
  private static class MyAdapter extends BaseAdapter {
    private String[] mFeatureList = null;
    private String[] mCategoryList = null;
    private String[] mMyList = null;

    /**
     * A one-entry array, so its length enters getCount the same way as the other sections.
     */
    private String[] mAllCategoryItem = { "All Categories" };

    private HomeActivity mActivity = null;

    public MyAdapter(HomeActivity activity) {
      this.mActivity = activity;
      this.mFeatureList = this.mActivity.getResources().getStringArray(
        R.array.FEATURE_LIST);
      this.mCategoryList = this.mActivity.getResources().getStringArray(
        R.array.CATEGORY_SHORT_LIST);
      this.mMyList = this.mActivity.getResources().getStringArray(R.array.MY_LIST);
    }

    @Override
    public int getCount() {
      // Four fixed rows (three headers and All Categories) plus the three arrays. With 3 featured,
      // 5 categories and 2 my items this gives 14.
      return 1 + 1 // two group separators
          + this.mFeatureList.length + this.mCategoryList.length + this.mAllCategoryItem.length
          + 1 + this.mMyList.length;
    }

    @Override
    public Object getItem(int position) {
      return position;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View view = convertView;
      if (convertView == null) {
        view = LayoutInflater.from(this.mActivity).inflate(R.layout.home_list_item,
          parent, false);
        ViewHolder vh = new ViewHolder();
        vh.mTVHeader = (TextView) view.findViewById(R.id.Header);
        vh.mContentView = view.findViewById(R.id.ContentView);
        vh.mIconView = (ImageView) view.findViewById(R.id.Icon);
        vh.mTVText = (TextView) view.findViewById(R.id.Text);
        view.setTag(vh);
      }
      ViewHolder vh = (ViewHolder) view.getTag();
      // One layout serves every row, and a recycled view may come from any row kind. Each branch
      // therefore sets header, content and icon visibility itself.
      if (position == 0) { // featured
        vh.mTVHeader.setVisibility(View.VISIBLE);
        vh.mContentView.setVisibility(View.GONE);
        vh.mTVHeader.setText("Featured");
      } else if (position == (1 + mFeatureList.length)) { // categories
        vh.mTVHeader.setVisibility(View.VISIBLE);
        vh.mContentView.setVisibility(View.GONE);
        vh.mTVHeader.setText("Categories");
      } else if (position == (1 + mFeatureList.length + 1 +
          mCategoryList.length)) { // all categories
        vh.mTVHeader.setVisibility(View.GONE);
        vh.mContentView.setVisibility(View.VISIBLE);
        vh.mIconView.setVisibility(View.GONE);
        vh.mTVText.setText("All Categories");
        // The link style set here is reset to ListSimpleItem in the else branch, because a
        // recycled view may still carry it.
        vh.mTVText.setTextAppearance(this.mActivity, R.style.ListLinkItem);
      } else if (position == (1 + 1 + mFeatureList.length + mCategoryList.length + 1)) { // my
                                                                                         // ringtone
        vh.mTVHeader.setVisibility(View.VISIBLE);
        vh.mContentView.setVisibility(View.GONE);
        vh.mTVHeader.setText("My Ringtones");
      } else {
        vh.mTVHeader.setVisibility(View.GONE);
        vh.mContentView.setVisibility(View.VISIBLE);
        vh.mIconView.setVisibility(View.VISIBLE);
        vh.mTVText.setTextAppearance(this.mActivity, R.style.ListSimpleItem);
        // Headers and All Categories are already excluded, so upper bounds alone separate the
        // sections. With 3 featured and 5 categories, position 7 shows category index 2 and
        // position 12 shows my item 0.
        if (position < (1 + mFeatureList.length)) { // featured
          vh.mTVText.setText(mFeatureList[position - 1]);
        } else if (position < ((1 + mFeatureList.length) + 1 +
            mCategoryList.length + 1)) { // categories
          vh.mTVText.setText(mCategoryList[position - 1 - 1 - mFeatureList.length]);
        } else { // my ringtone
          vh.mTVText.setText(
            mMyList[position - 1 - 1 - 1 - 1 - mFeatureList.length - mCategoryList.length]);
        }
      }
      return view;
    }

    @Override
    public boolean areAllItemsEnabled() {
      // Returning false makes the ListView ask isEnabled for each row, which keeps header rows
      // from being clicked or highlighted.
      return false;
    }

    @Override
    public boolean isEnabled(int position) {
      // Only the three header rows are disabled. With 3 featured and 5 categories these are 0, 4
      // and 11, and All Categories at 10 stays enabled.
      return !(position == 0 || // featured separator
          position == (mFeatureList.length + 1) || // category separator
      position == (1 + mFeatureList.length + 1 + mCategoryList.length + 1));
      // my ringtone separator
    }

    class ViewHolder {
      TextView mTVHeader;
      View mContentView;
      ImageView mIconView;
      TextView mTVText;
    }
  }
}
