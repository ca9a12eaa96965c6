/*
 * Fetches a chart of names from the chart web service in the background and shows them as a
 * numbered list. A tap opens the Artist screen with a search URL for the tapped name. The intent's
 * "type" extra picks the request: top tracks, top artists, an artist given by the "name" extra, or
 * top artists for a tag. FetchLastFMListTask reads the whole response and pulls names into mNames
 * with a regular expression. On the UI thread it copies them into the adapter with rank numbers,
 * and the click handler indexes mNames by the same row position.
 */
package task.u2ri6.lkn;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;

import task.u2ri6.lkn.task.WoraraHelper;

public class LastfmChart extends Activity {

  ListView mTypesList;
  ArrayAdapter<String> mAdapter;
  JSONArray mFeedentries;
  /**
   * Backs mAdapter and is filled only through mAdapter.add in onPostExecute.
   */
  ArrayList<String> mStrings = new ArrayList<String>();
  /**
   * Raw names in response order; row i shows mNames.get(i) behind its rank prefix.
   */
  ArrayList<String> mNames = new ArrayList<String>();
  /**
   * Set in onCreate before the task starts, and read by searchFromNetwork to choose the pattern.
   */
  int mFeedType = 0;
  final static String LASTFM_KEY = "YOUR_LASTFM_API_KEY";
  final static int FEED_TOPTRACK = 1;

  FetchLastFMListTask mTask = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.popular);
    mTypesList = (ListView) findViewById(R.id.popular);
    AdsView.createAdWhirl(this);

    mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
      mStrings);
    mTypesList.setAdapter(mAdapter);
    Bundle extras = this.getIntent().getExtras();
    final String hottype = extras.getString("type");
    final String shouldClose = extras.getString("finish");
    String artistname = extras.getString("name");
    Log.e("OnlineMusic", "getString name: " + artistname);
    mTypesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        try {
          // Without a "finish" extra this screen is finished on any tap. The ringtone list still
          // starts afterwards.
          if (shouldClose == null)
            LastfmChart.this.finish();
          if (hottype.equals("toptrack") || hottype.equals("topartist")
              || hottype.equals("tagartist")) {
            String name = mNames.get(position);
            Artist.startActivity(LastfmChart.this, name, WoraraHelper.getSearchURL(name));
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
    String requestUrl = "";
    // If no type matches, requestUrl stays empty and the task receives only the key string
    // appended to it.
    if (hottype.equals("topartist")) {
      // Without a name, the top-artists chart for one country is requested instead of the artist
      // lookup.
      if (artistname != null && artistname.length() > 0) {
        try {
          this.setTitle(artistname + " - Similar Artists");
          requestUrl = "http://ws.audioscrobbler.com/2.0/?method=artist.getinfo&artist=" +
              URLEncoder.encode(artistname, "UTF-8") + "&api_key=";
        } catch (UnsupportedEncodingException e) {
        }
      } else {
        requestUrl = "http://ws.audioscrobbler.com/2.0/?method=geo.gettopartists&country=united+states&api_key=";
      }
    } else if (hottype.equals("toptrack")) {
      mFeedType = FEED_TOPTRACK;
      requestUrl = "http://ws.audioscrobbler.com/2.0/?method=geo.gettoptracks&country=united+states&api_key=";
    } else if (hottype.equals("tagartist")) {
      try {
        this.setTitle("Top Artists - " + artistname);
        requestUrl = "http://ws.audioscrobbler.com/2.0/?method=tag.gettopartists&tag=" +
            URLEncoder.encode(artistname, "UTF-8") + "&api_key=";
      } catch (UnsupportedEncodingException e) {
      }
    }
    mTask = new FetchLastFMListTask();
    mTask.execute(new String[] { requestUrl + LASTFM_KEY });
  }

  public class FetchLastFMListTask extends AsyncTask<String, Integer, Integer> {

    @Override
    public Integer doInBackground(String... urls) {
      // 1 means the response was read in full and 0 means there was no URL or an I/O failure. A
      // response with no matching names still gives 1.
      return urls.length <= 0 ? 0 : (searchFromNetwork(urls[0]) ? 1 : 0);
    }

    @Override
    public void onPostExecute(Integer result) {
      // The adapter is filled only here, on the UI thread, after every name is in mNames, so all
      // rows appear together.
      if (result != null && result == 1) {
        try {
          // Hides the centred placeholder text once results are in.
          findViewById(R.id.center_text).setVisibility(View.GONE);
          for (int i = 0; i < mNames.size(); i++) {
            String name = mNames.get(i);
            mAdapter.add((i + 1) + ". " + name);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        Toast.makeText(LastfmChart.this,
          "Network service is not available, please try again.", Toast.LENGTH_SHORT).show();
      }
    }

    private boolean searchFromNetwork(String rurl) {
      boolean fetched = false;
      try {
        // the request URL carries the API key, so mask it before logging
        Log.e("OnlineMusic", "searchFromNetwork mRequestUrl: "
            + String.valueOf(rurl).replace(LASTFM_KEY, "***"));
        HttpURLConnection urlConn = (HttpURLConnection) (new URL(rurl)).openConnection();
        urlConn
            .setRequestProperty("User-Agent",
              "Mozilla/5.0 (Linux; U; Android 0.5; en-us) AppleWebKit/522+ (KHTML, like Gecko) Safari/419.3 -Java");
        urlConn.connect();
        InputStream stream = urlConn.getInputStream();
        StringBuilder builder = new StringBuilder(8192);
        char[] buff = new char[4096];
        int len;
        // No charset is given, so the platform default decodes the response.
        InputStreamReader is = new InputStreamReader(stream);
        // read the whole response into a string
        while ((len = is.read(buff, 0, 4096)) > 0) {
          builder.append(buff, 0, len);
        }
        urlConn.disconnect();
        String httpresponse = builder.toString();
        Pattern p;
        // The track pattern takes only the first name after each track's opening tag and skips any
        // later names inside that track. The other pattern takes every name element.
        if (mFeedType == FEED_TOPTRACK)
          p = Pattern.compile("<track rank=[\\s\\S]*?<name>([\\s\\S]*?)</name>");
        else
          p = Pattern.compile("<name>([\\s\\S]*?)</name>");
        Matcher m = p.matcher(httpresponse);
        // Each match adds one name in order, so the rank numbers follow the response's order.
        while (m.find()) {
          String nameStr = m.group(1);
          // Names arrive HTML-escaped, so &amp; becomes &.
          mNames.add(StringEscapeUtils.unescapeHtml(nameStr));
        }
        // Set after parsing whether or not any name matched.
        fetched = true;
      } catch (IOException ioe) {
        ioe.printStackTrace();
      }
      return fetched;
    }
  }

  public void onDestroy() {
    // A running task is cancelled, so its onPostExecute does not run on the finished screen. A
    // finished task is left alone.
    if (mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED) {
      mTask.cancel(true);
    }
    super.onDestroy();
  }
}
