/*
 * Shows a list of category names that a CategoryTask fetches in the background, and a tap opens
 * the Artist screen with that category's URL. The task reports through the Listener callbacks:
 * CT_OnBegin shows the progress bar, CT_OnUpdate appends one name at a time, and CT_OnFinished
 * hides the bar and clears mTask. A null mTask marks the list as complete. Only a complete list's
 * adapter is handed to the next instance on a configuration change. onDestroy cancels a task that
 * is still running.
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

import task.u2ri6.lkn.task.CategoryTask;
import task.u2ri6.lkn.task.WoraraHelper;

public class CategoryActivity extends ListActivity implements
    CategoryTask.Listener {

  /**
   * Holds the names in arrival order, and the row position indexes it directly in onListItemClick.
   */
  private MyAdapter mAdapter = null;
  private CategoryTask mTask = null;
  private View mLoadingProgBar = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.category);
    AdsView.createAdWhirl(this);
    this.mLoadingProgBar = this.findViewById(R.id.LoadingProg);
    this.mLoadingProgBar.setVisibility(View.GONE);
    // After a configuration change the previous instance hands back its adapter once loading has
    // finished, so categories already loaded are kept and no new fetch starts.
    this.mAdapter = (MyAdapter) this.getLastNonConfigurationInstance();
    if (this.mAdapter == null) {
      this.mAdapter = new MyAdapter(this);
      this.getListView().setAdapter(this.mAdapter);
      this.mTask = new CategoryTask(this);
      this.mTask.execute(new String[] { WoraraHelper.getCategoryListURL() });
    } else {
      // The retained adapter still points at the destroyed instance, and it inflates rows from
      // that context unless rebound here.
      this.mAdapter.mActivity = this;
      this.getListView().setAdapter(this.mAdapter);
    }
    Button backBtn = (Button) this.findViewById(R.id.BackBtn);
    backBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        CategoryActivity.this.finish();
      }
    });
  }

  /**
   * Runs before onDestroy on a configuration change, so the adapter is captured before onDestroy
   * clears the field. A list still loading is not handed on, so the new instance fetches it again.
   */
  @Override
  public Object onRetainNonConfigurationInstance() {
    return this.mTask == null ? this.mAdapter : null;
  }

  @Override
  public void onDestroy() {
    if (this.mTask != null) {
      this.mTask.cancel(true);
      this.mTask = null;
    }
    // With mAdapter nulled, any CT_OnUpdate that still arrives is dropped by its null check.
    this.getListView().setAdapter(null);
    this.mAdapter = null;
    super.onDestroy();
  }

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    String categoryName = this.mAdapter.getItem(position);
    String reqURL = WoraraHelper.getCategoryURL(categoryName);
    Artist.startActivity(this, categoryName, reqURL);
  }

  @Override
  public void CT_OnBegin() {
    this.mLoadingProgBar.setVisibility(View.VISIBLE);
  }

  @Override
  public void CT_OnFinished(boolean bError) {
    this.mLoadingProgBar.setVisibility(View.GONE);
    // bError is not read, so the task is cleared on success or failure alike. Whatever rows
    // arrived then count as the finished list and are retained on rotation.
    this.mTask = null;
  }

  @Override
  public void CT_OnUpdate(String category) {
    if (this.mAdapter != null) {
      this.mAdapter.add(category);
    }
  }

  protected static class MyAdapter extends BaseAdapter {
    /** category name list */
    private List<String> mCategoryList = new LinkedList<String>();
    private CategoryActivity mActivity = null;

    public MyAdapter(CategoryActivity activity) {
      this.mActivity = activity;
    }

    @Override
    public int getCount() {
      return this.mCategoryList.size();
    }

    @Override
    public String getItem(int pos) {
      String s = null;
      // A position outside the list is caught and gives null, and callers receive that null as is.
      try {
        s = this.mCategoryList.get(pos);
      } catch (Exception e) {
      }
      return s;
    }

    @Override
    public long getItemId(int pos) {
      return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
      View view = convertView;
      if (convertView == null) {
        view = LayoutInflater.from(this.mActivity).inflate(
          R.layout.category_item, parent, false);
        ViewHolder vh = new ViewHolder();
        vh.mTVText = (TextView) view.findViewById(R.id.Text);
        view.setTag(vh);
      }
      ViewHolder vh = (ViewHolder) view.getTag();
      String categoryName = this.getItem(pos);
      // For a null item the row keeps the text it was inflated or recycled with.
      if (categoryName != null) {
        vh.mTVText.setText(categoryName);
      }
      return view;
    }

    public void add(String category) {
      // Each add notifies at once, so the list grows row by row while the task is running.
      this.mCategoryList.add(category);
      this.notifyDataSetChanged();
    }

    /**
     * Stored in the row's tag, so findViewById runs once per inflated row rather than on every
     * bind.
     */
    class ViewHolder {
      TextView mTVText;
    }
  }
}
