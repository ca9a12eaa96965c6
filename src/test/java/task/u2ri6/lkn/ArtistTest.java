/*
 * Drives the ringtone list screen, Artist, after StandIn.start. A category list is opened from
 * HomeActivity's intent and checked row by row. It is then paged forward past its last page and
 * back, and its item click, back button and menu items are followed to the screens they start. A
 * second test checks that getPage replaces a page already in a URL. The static helpers here are
 * also used by HomeTest and ListsTest.
 */
package task.u2ri6.lkn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import task.u2ri6.lkn.task.Ringtone;
import task.u2ri6.lkn.task.WoraraHelper;

@RunWith(RobolectricTestRunner.class)
public class ArtistTest {
  @Before
  public void setUp() throws Exception {
    StandIn.start();
  }

  /** Opens the list that an intent asks for and waits for its page and thumbnails. */
  static Artist open(Intent intent) throws Exception {
    final Artist list = Robolectric.buildActivity(Artist.class, intent).setup().get();
    waitForPage(list);
    return list;
  }

  static void waitForPage(final Artist list) throws Exception {
    // A visible BtnPanel is taken as the sign that a page has loaded, so every page change is
    // followed by this wait before rows are read.
    StandIn.waitUntil(() -> list.findViewById(R.id.BtnPanel).getVisibility() == View.VISIBLE);
  }

  static List<String> titles(Artist list) {
    List<String> titles = new ArrayList<String>();
    for (int i = 0; i < list.getListAdapter().getCount(); i++) {
      // Rows are read from the adapter's items, cast to Ringtone, rather than from views, so every
      // loaded item is seen.
      titles.add(((Ringtone) list.getListAdapter().getItem(i)).mTitle);
    }
    return titles;
  }

  static String titles(Intent intent, int most) throws Exception {
    List<String> titles = titles(open(intent));
    // Math.min keeps subList in range on short lists: a list of 4 titles asked for 10 gives all 4.
    return titles.subList(0, Math.min(most, titles.size())).toString();
  }

  @Test
  public void listShowsRowsPagesAndOpensDetails() throws Exception {
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    Artist.startActivity(home, "Country", WoraraHelper.getCategoryURL("Country"));
    Artist list = open(shadowOf(home).getNextStartedActivity());
    assertEquals("Country", ((TextView) list.findViewById(R.id.ViewTitle)).getText().toString());
    // The first page holds a full 10 rows.
    assertEquals(10, list.getListAdapter().getCount());
    View row = list.getListAdapter().getView(0, null, list.getListView());
    assertEquals("Love on the Porch", ((TextView) row.findViewById(R.id.Title)).getText());
    assertEquals("Carrie Dale", ((TextView) row.findViewById(R.id.Artist)).getText());
    assertEquals(4.6f, ((RatingBar) row.findViewById(R.id.Rating)).getRating(), 0.01f);
    assertNotNull(((ImageView) row.findViewById(R.id.Thumbnail)).getDrawable());
    assertNotNull(((Ringtone) list.getListAdapter().getItem(0)).mBmp);

    list.findViewById(R.id.NextPage).performClick();
    waitForPage(list);
    // The second page holds only two rows.
    assertEquals("[River of Love, Fiddle and Fire]", titles(list).toString());
    // A short page is the last one.
    list.findViewById(R.id.NextPage).performClick();
    waitForPage(list);
    // Pressing next on that short page stays on it, so the count is still 2.
    assertEquals(2, list.getListAdapter().getCount());
    list.findViewById(R.id.PrePage).performClick();
    waitForPage(list);
    // Going back shows the first page again, with its 10 rows.
    assertEquals("Love on the Porch", titles(list).get(0));
    assertEquals(10, list.getListAdapter().getCount());

    ShadowActivity shadow = shadowOf(list);
    // Row 1 is the second ringtone, and its key travels to the details screen under "key".
    shadowOf(list.getListView()).performItemClick(1);
    Intent details = shadow.getNextStartedActivity();
    assertEquals(RingtoneDetailActivity.class.getName(), details.getComponent().getClassName());
    assertEquals("r02", details.getStringExtra("key"));
    list.findViewById(R.id.BackBtn).performClick();
    // Back leads to HomeActivity, and the menu items lead to My Downloads and home.
    assertEquals(HomeActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    shadow.clickMenuItem(R.id.menu_downloaded);
    assertEquals(MyDownloadActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    shadow.clickMenuItem(R.id.menu_home);
    assertEquals(HomeActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void pagingAListUrlReplacesThePageItCarries() {
    String weekly = WoraraHelper.getWeeklyTopDownload();
    // Paging a URL that already carries page 0 must give the same result as paging the bare URL.
    assertEquals(WoraraHelper.getPage(weekly, 1), WoraraHelper.getPage(WoraraHelper.getPage(weekly, 0), 1));
    String search = WoraraHelper.getSearchURL("love");
    // A URL with a query keeps that query and takes the page after &, and page 1 is replaced by
    // page 2, not followed by it.
    assertEquals(search + "&page=2", WoraraHelper.getPage(WoraraHelper.getPage(search, 1), 2));
  }
}
