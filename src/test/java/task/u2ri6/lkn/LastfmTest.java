/*
 * Tests the Last.fm chart screens after StandIn.start. setUp empties the two cache folders under
 * APP_DIR so every test begins uncached. artistList builds ArtistListActivity from the intent home
 * started, passes it through StandIn.rotatedWhileLoading and waits for the expected row count.
 * chart does the same for LastfmChart and also taps the last row. Passing closedPort to
 * StandIn.useProxyPort leaves no server to answer, which shows that the artist chart reads its
 * cache and that LastfmChart toasts when its fetch fails.
 */
package task.u2ri6.lkn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import task.u2ri6.lkn.task.WoraraHelper;

/** The Last.fm screens: ArtistListActivity's cached artist charts and LastfmChart. */
@RunWith(RobolectricTestRunner.class)
public class LastfmTest {
  private HomeActivity home;

  @Before
  public void setUp() throws Exception {
    StandIn.start();
    home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    for (String cache : new String[] { "atag", "atb" }) {
      // listFiles gives null when the folder is missing, as on a first run, and the loop condition
      // checks for that before indexing.
      File[] files = new File(Util.APP_DIR + cache).listFiles();
      for (int i = 0; files != null && i < files.length; i++) {
        files[i].delete();
      }
    }
  }

  @After
  public void tearDown() throws Exception {
    // Runs StandIn.start again after each test, including the tests that called useProxyPort.
    StandIn.start();
  }

  private static String closedPort() throws Exception {
    // Port 0 lets the system pick a free port. The socket closes when the try block ends, so
    // nothing listens there afterwards and connections to it are refused.
    try (ServerSocket socket = new ServerSocket(0)) {
      return String.valueOf(socket.getLocalPort());
    }
  }

  private ActivityController<ArtistListActivity> artistList(int rows) throws Exception {
    ActivityController<ArtistListActivity> controller =
        Robolectric.buildActivity(ArtistListActivity.class, shadowOf(home).getNextStartedActivity());
    final ListView list = StandIn.rotatedWhileLoading(controller).getListView();
    // Waits for the exact count the caller expects rather than for any rows, so the checks run on
    // the full chart.
    StandIn.waitUntil(() -> list.getAdapter().getCount() == rows);
    return controller;
  }

  @Test
  public void artistChartListsTopArtistsCachesThemAndATapSearchesRingtones() throws Exception {
    ArtistListActivity.startArtistListActivity(home);
    ArtistListActivity chart = artistList(9).get();
    List<String> rows = ListsTest.rows(chart, R.id.Name);
    // Rows are numbered from 1 in chart order.
    assertEquals("[1. Mira Vale, 2. Carrie Dale, 3. Lil Cipher]", rows.subList(0, 3).toString());
    View first = chart.getListView().getAdapter().getView(0, null, chart.getListView());
    assertEquals(View.VISIBLE, first.findViewById(R.id.Thumbnail).getVisibility());
    // The first load leaves one file in atag and 9 in atb, as many as there are rows.
    assertEquals(1, new File(Util.APP_DIR + "atag").list().length);
    assertEquals(9, new File(Util.APP_DIR + "atb").list().length);

    shadowOf(chart.getListView()).performItemClick(1);
    Intent search = shadowOf(chart).getNextStartedActivity();
    // The tap searches ringtones by the artist's plain name, without the "2. " rank prefix.
    assertEquals(WoraraHelper.getSearchURL("Carrie Dale"), search.getStringExtra("rurl"));

    // The next open reads the cache, so the chart shows with no server at all.
    StandIn.useProxyPort(closedPort());
    ArtistListActivity.startArtistListActivity(home);
    ActivityController<ArtistListActivity> cached = artistList(9);
    assertEquals(rows, ListsTest.rows(cached.get(), R.id.Name));
    // With no server answering, the chart still shows the same rows, both on a new open and after
    // the screen is recreated.
    assertEquals(rows, ListsTest.rows(cached.recreate().get(), R.id.Name));
  }

  @Test
  public void tagChartListsTheArtistsOfThatTag() throws Exception {
    ArtistListActivity.startArtistListActivity(home, "rock");
    ArtistListActivity chart = artistList(2).get();
    assertEquals("[1. Stone Avenue, 2. Rosa & The Rivets]", ListsTest.rows(chart, R.id.Name).toString());
  }

  private static List<String> chart(String type, String name) throws Exception {
    Intent intent = new Intent().putExtra("type", type).putExtra("name", name);
    final LastfmChart chart = Robolectric.buildActivity(LastfmChart.class, intent).setup().get();
    final ListView list = chart.findViewById(R.id.popular);
    // Stops waiting once center_text is gone or any toast has appeared, so a failed load also ends
    // the wait.
    StandIn.waitUntil(() -> chart.findViewById(R.id.center_text).getVisibility() == View.GONE
        || ShadowToast.getTextOfLatestToast() != null);
    List<String> rows = new ArrayList<String>();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      rows.add((String) list.getAdapter().getItem(i));
    }
    // Only a chart with rows can be tapped, so an empty result is returned untouched.
    if (!rows.isEmpty()) {
      shadowOf(list).performItemClick(rows.size() - 1);
      Intent tapped = shadowOf(chart).getNextStartedActivity();
      assertTrue(chart.isFinishing());
      // The regex strips the leading rank, so "5. Neon Love" searches for "Neon Love". Starting
      // the search also finishes the chart screen.
      assertEquals(WoraraHelper.getSearchURL(rows.get(rows.size() - 1).replaceFirst("^\\d+\\. ", "")),
          tapped.getStringExtra("rurl"));
    }
    return rows;
  }

  @Test
  public void lastfmChartListsNumberedNamesForEachTypeAndATapOpensTheirRingtones()
      throws Exception {
    // Each type and name pair yields its own numbered list. "topartist" with a name and without
    // one lead with different artists.
    assertEquals("[1. Stone Avenue, 2. Lil Cipher, 3. Rosa & The Rivets]",
        chart("topartist", "Stone Avenue").toString());
    assertEquals("1. Mira Vale", chart("topartist", null).get(0));
    assertEquals("[1. Love on the Porch, 2. Love Me Loud, 3. Thunder Lane, 4. Block Party,"
        + " 5. Neon Love]", chart("toptrack", null).toString());
    assertEquals("[1. Carrie Dale, 2. The Wheat Kings]", chart("tagartist", "country").toString());
  }

  @Test
  public void lastfmChartWithNoServerShowsTheToast() throws Exception {
    StandIn.useProxyPort(closedPort());
    // With nothing listening, the chart stays empty and the helper skips the tap.
    assertTrue(chart("toptrack", null).isEmpty());
    assertEquals("Network service is not available, please try again.",
        ShadowToast.getTextOfLatestToast());
  }
}
