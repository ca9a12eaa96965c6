/*
 * Checks the home screen's grouped list, its search box and where each row leads. rowText marks
 * group headers with "# ", so headers and entries can be told apart and compared as one string.
 * click performs a row click and returns the intent it started. Lists opened from home are
 * followed into the ringtone list screen with ArtistTest.titles.
 */
package task.u2ri6.lkn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import task.u2ri6.lkn.task.WoraraHelper;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
  private HomeActivity home;

  @Before
  public void setUp() throws Exception {
    StandIn.start();
    home = Robolectric.buildActivity(HomeActivity.class).setup().get();
  }

  /** What a row shows: its header's text, or its entry's text. */
  static String rowText(ListAdapter adapter, int position) {
    View row = adapter.getView(position, null, null);
    TextView header = row.findViewById(R.id.Header);
    // Every row has both a header view and a text view, and the header's visibility decides which
    // one the row shows.
    return header.getVisibility() == View.VISIBLE ? "# " + header.getText()
        : ((TextView) row.findViewById(R.id.Text)).getText().toString();
  }

  private Intent click(int position) {
    shadowOf(home.getListView()).performItemClick(position);
    return shadowOf(home).getNextStartedActivity();
  }

  @Test
  public void homeListsItsGroupsAndOnlyEntriesAreClickable() {
    ListAdapter adapter = home.getListAdapter();
    List<String> rows = new ArrayList<String>();
    for (int i = 0; i < adapter.getCount(); i++) {
      rows.add(rowText(adapter, i));
      // Headers must be disabled and entries enabled, and the row's text serves as the failure
      // message.
      assertEquals(rows.get(i), !rows.get(i).startsWith("# "), adapter.isEnabled(i));
    }
    assertEquals("[# Featured, Hot Music, Weekly Top Downloads, Latest Added, # Categories, Pop, Rock,"
        + " Country, Dance, Hip Hop, All Categories, # My Ringtones, My Downloads]", rows.toString());
    // Positions count the headers too, which sit at 0, 4 and 11, so 1 is Hot Music, 10 is All
    // Categories and 12 is My Downloads.
    assertEquals(HotMusicActivity.class.getName(), click(1).getComponent().getClassName());
    assertEquals(CategoryActivity.class.getName(), click(10).getComponent().getClassName());
    assertEquals(MyDownloadActivity.class.getName(), click(12).getComponent().getClassName());
  }

  @Test
  public void searchOpensResultsForTheKeywordAndAnEmptyFieldDoesNothing() throws Exception {
    home.findViewById(R.id.SearchBtn).performClick();
    // With the keyword field empty, the search button starts nothing.
    assertNull(shadowOf(home).getNextStartedActivity());

    ((EditText) home.findViewById(R.id.Keyword)).setText("love ");
    home.findViewById(R.id.SearchBtn).performClick();
    Intent search = shadowOf(home).getNextStartedActivity();
    assertEquals(Artist.class.getName(), search.getComponent().getClassName());
    assertEquals("Search Results", search.getStringExtra("vtitle"));
    // The keyword "love " arrives as the URL for "love", so the trailing space never reaches the
    // request.
    assertEquals(WoraraHelper.getSearchURL("love"), search.getStringExtra("rurl"));
    String found = ArtistTest.titles(search, 10);
    // Splitting the joined titles on "Love" gives one more piece than there are matches, so a
    // count of 10 means ten matches. The string ends in "]", so no match at the end is lost to
    // split dropping empty pieces.
    assertEquals(found, 10, found.split("Love").length - 1);
  }

  @Test
  public void featuredAndCategoryRowsOpenTheirRingtoneLists() throws Exception {
    // Position 2 is Weekly Top Downloads, 3 is Latest Added and 5 is Pop, and each intent carries
    // its screen title under "vtitle".
    Intent weekly = click(2);
    assertEquals("Weekly Top Downloads", weekly.getStringExtra("vtitle"));
    assertEquals("[Love Me Loud, Love on the Porch, Neon Love]", ArtistTest.titles(weekly, 3));
    Intent latest = click(3);
    assertEquals("Latest Added", latest.getStringExtra("vtitle"));
    assertEquals("[Thunder Lane, Love Grows Wild, Love Me Loud]", ArtistTest.titles(latest, 3));
    Intent pop = click(5);
    assertEquals("Pop", pop.getStringExtra("vtitle"));
    // Pop has only four ringtones, so asking for 10 returns all four.
    assertEquals("[Love Me Loud, Paper Planes, Summer Love Letter, Glitter Rain]",
        ArtistTest.titles(pop, 10));
  }

  @Test
  public void contactOpensItsListScreen() {
    ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
    assertTrue(contact.getListView().isShown());
    assertFalse(contact.isFinishing());
  }
}
