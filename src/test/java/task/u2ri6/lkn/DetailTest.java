/*
 * Opens RingtoneDetailActivity through its own startActivity, so the key travels as the real
 * extra, and waits for the loading bar to go away. One test checks every detail field, downloads
 * the mp3, compares the saved bytes with what the service sends, and finds the name in My
 * Downloads. The other checks that an unknown key fails without closing the screen.
 */
package task.u2ri6.lkn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Ringtone details, the download into the app's folder, and My Downloads. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {
  @Before
  public void setUp() throws Exception {
    StandIn.start();
  }

  private static RingtoneDetailActivity open(String key) throws Exception {
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    RingtoneDetailActivity.startActivity(home, key);
    Intent intent = shadowOf(home).getNextStartedActivity();
    final RingtoneDetailActivity detail =
        Robolectric.buildActivity(RingtoneDetailActivity.class, intent).setup().get();
    // RDT_OnFinished hides LoadingProg in both outcomes, so this wait also ends for a key that
    // fails to load.
    StandIn.waitUntil(() -> detail.findViewById(R.id.LoadingProg).getVisibility() == View.GONE);
    return detail;
  }

  private static String text(RingtoneDetailActivity detail, int id) {
    return ((TextView) detail.findViewById(id)).getText().toString();
  }

  @Test
  public void detailsShowTheRingtoneAndDownloadSavesItsMp3() throws Exception {
    File saved = new File(Util.APP_DIR + "Lonesome Love Song.mp3");
    // Deleted first so that the file compared and listed below must come from this download.
    saved.delete();
    final RingtoneDetailActivity detail = open("r05");
    assertEquals("Lonesome Love Song", text(detail, R.id.Title));
    assertEquals("Carrie Dale", text(detail, R.id.Artist));
    assertEquals("Category: Country", text(detail, R.id.Category));
    assertEquals("Downloads: 2650", text(detail, R.id.Downloads));
    assertEquals("Size: 26932 bytes", text(detail, R.id.Size));
    assertEquals("Added: 2026/11/20 12:28:00 +0000", text(detail, R.id.Date));
    assertEquals("Author: ringcraft", text(detail, R.id.Author));
    // 3.9 stars is a service rating of 78, scaled by 78 / 100 * 5.
    assertEquals(3.9f, ((RatingBar) detail.findViewById(R.id.Rating)).getRating(), 0.01f);
    // The thumbnail comes from a separate task started after the details, so it gets its own wait,
    // until the image view's drawable is 48 pixels wide.
    StandIn.waitUntil(() -> ((ImageView) detail.findViewById(R.id.Thumbnail)).getDrawable()
        .getIntrinsicWidth() == 48);

    detail.findViewById(R.id.DownloadBtn).performClick();
    // showDialog(10000) in onPreExecute puts up the download dialog before any network work
    // starts.
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertNotNull(dialog);
    // The toast comes from onPostExecute right after the dialog is dismissed, so once the toast
    // exists the dialog must be closed.
    StandIn.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
    assertEquals("Saved to " + saved.getPath(), ShadowToast.getTextOfLatestToast());
    assertFalse(dialog.isShowing());
    // The saved file must match, byte for byte, what the service serves for this key's mp3.
    try (InputStream sent = new URL("http://api.worara.com/ringtone/mp3/r05.mp3").openStream()) {
      assertArrayEquals(sent.readAllBytes(), Files.readAllBytes(saved.toPath()));
    }

    MyDownloadActivity downloads = Robolectric.buildActivity(MyDownloadActivity.class).setup().get();
    ListAdapter names = downloads.getListAdapter();
    boolean listed = false;
    for (int i = 0; i < names.getCount(); i++) {
      // My Downloads lists names without ".mp3", so the test looks for the title alone.
      listed |= "Lonesome Love Song".equals(names.getItem(i));
    }
    assertTrue(listed);
    // Removed again so that later runs start without this file.
    saved.delete();
  }

  @Test
  public void anUnknownKeyShowsAFailure() throws Exception {
    RingtoneDetailActivity detail = open("no-such-key");
    // A failed load shows the failure toast, never enables the download button, and leaves the
    // screen open.
    assertEquals("This ringtone could not be loaded.", ShadowToast.getTextOfLatestToast());
    assertFalse(detail.findViewById(R.id.DownloadBtn).isEnabled());
    assertFalse(detail.isFinishing());
  }
}
