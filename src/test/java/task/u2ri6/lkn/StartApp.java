package task.u2ri6.lkn;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not part of the test run: the README's start command. It opens the app the way the launcher
 * does, through the manifest's launcher intent, against the stand-in server on -Dstandin.port,
 * and prints what its first screen lists.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
  @Test
  public void start() throws Exception {
    StandIn.start();
    Context app = RuntimeEnvironment.getApplication();
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Class<? extends Activity> screen =
        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    ListAdapter rows = ((ListActivity) Robolectric.buildActivity(screen, launch).setup().get())
        .getListAdapter();
    System.out.println("== " + screen.getSimpleName() + " ==");
    for (int i = 0; i < rows.getCount(); i++) {
      System.out.println(HomeTest.rowText(rows, i));
    }
  }
}
