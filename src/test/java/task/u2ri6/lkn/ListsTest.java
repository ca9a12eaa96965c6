/*
 * Checks the Hot Music and All Categories screens. Each is built with an ActivityController so it
 * can be rotated while loading and recreated afterwards. loaded passes the controller through
 * StandIn.rotatedWhileLoading and waits until loading is done and rows exist. rows reads each
 * row's views by id into one string per row, and LastfmTest uses it too. Each test taps a row,
 * follows the intent it starts, and checks that the back button finishes the screen.
 */
package task.u2ri6.lkn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import task.u2ri6.lkn.task.WoraraHelper;

/** Hot Music and All Categories: lists that fill as the service answers and survive a rotation. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
  @Before
  public void setUp() throws Exception {
    StandIn.start();
  }

  /** The text of each row's views with the given ids, joined by " / ". */
  static List<String> rows(ListActivity screen, int... ids) {
    List<String> rows = new ArrayList<String>();
    for (int i = 0; i < screen.getListView().getAdapter().getCount(); i++) {
      // Each row is built fresh from the adapter with no recycled view, so the text read is that
      // of position i.
      View row = screen.getListView().getAdapter().getView(i, null, screen.getListView());
      StringBuilder text = new StringBuilder();
      for (int id : ids) {
        // The separator goes only between texts, so the ids Title and Artist give "1. Song /
        // Artist".
        text.append(text.length() > 0 ? " / " : "").append(((TextView) row.findViewById(id)).getText());
      }
      rows.add(text.toString());
    }
    return rows;
  }

  private static <T extends ListActivity> T loaded(ActivityController<T> controller)
      throws Exception {
    final T screen = StandIn.rotatedWhileLoading(controller);
    // Requires both that the progress bar is gone and that at least one row exists, so no check
    // runs on an empty list.
    StandIn.waitUntil(() -> screen.findViewById(R.id.LoadingProg).getVisibility() == View.GONE
        && screen.getListView().getAdapter().getCount() > 0);
    return screen;
  }

  @Test
  public void hotMusicListsRankedSongsAndATapSearchesTheSong() throws Exception {
    ActivityController<HotMusicActivity> controller = Robolectric.buildActivity(HotMusicActivity.class);
    HotMusicActivity hot = loaded(controller);
    List<String> songs = rows(hot, R.id.Title, R.id.Artist);
    assertEquals(10, songs.size());
    // Song rows carry their rank before the title.
    assertEquals("[1. Love Me Loud / Mira Vale, 2. Love on the Porch / Carrie Dale]",
        songs.subList(0, 2).toString());

    shadowOf(hot.getListView()).performItemClick(1);
    Intent list = shadowOf(hot).getNextStartedActivity();
    assertEquals("Love on the Porch", list.getStringExtra("vtitle"));
    // The tapped song opens a search for its title, and the new screen is titled with it.
    assertEquals(WoraraHelper.getSearchURL("Love on the Porch"), list.getStringExtra("rurl"));

    hot = controller.recreate().get();
    // Recreating the screen keeps the same ten rows in the same order.
    assertEquals(songs, rows(hot, R.id.Title, R.id.Artist));
    hot.findViewById(R.id.BackBtn).performClick();
    assertTrue(hot.isFinishing());
  }

  @Test
  public void allCategoriesListsTheServiceCategoriesAndATapOpensOne() throws Exception {
    ActivityController<CategoryActivity> controller = Robolectric.buildActivity(CategoryActivity.class);
    CategoryActivity categories = loaded(controller);
    // The names come in the service's order, which is alphabetical here, so the tap at 4 picks
    // Jazz: Classical 0, Country 1, Dance 2, Hip Hop 3, Jazz 4.
    assertEquals("[Classical, Country, Dance, Hip Hop, Jazz, Pop, Rock]",
        rows(categories, R.id.Text).toString());

    categories = controller.recreate().get();
    assertEquals(7, categories.getListView().getAdapter().getCount());
    shadowOf(categories.getListView()).performItemClick(4);
    Intent jazz = shadowOf(categories).getNextStartedActivity();
    assertEquals("Jazz", jazz.getStringExtra("vtitle"));
    // The Jazz list holds a single ringtone, so asking for 10 titles gives one.
    assertEquals("[Blue Hour]", ArtistTest.titles(jazz, 10));
    categories.findViewById(R.id.BackBtn).performClick();
    assertTrue(categories.isFinishing());
  }
}
