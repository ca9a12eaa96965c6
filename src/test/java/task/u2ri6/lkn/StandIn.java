package task.u2ri6.lkn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Test helper: starts stubs/StandInServer once for the JVM and points the JVM's proxy at it. */
final class StandIn {
  static String port;

  static void start() throws Exception {
    if (port == null) {
      port = System.getProperty("standin.port");
    }
    if (port == null) {
      Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
          "stubs/StandInServer.java", "0").redirectErrorStream(true).start();
      Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
      BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
      String line;
      do {
        line = out.readLine();
      } while (line != null && !line.startsWith("StandInServer listening on "));
      port = line.substring(line.lastIndexOf(' ') + 1);
      System.setProperty("standin.port", port);
    }
    useProxyPort(port);
  }

  /** Points the app's requests at a port; a closed one stands for "no server". */
  static void useProxyPort(String proxyPort) {
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", proxyPort);
  }

  /** Opens the screen and rotates it before its first task has run; then the tasks run. */
  static <T extends Activity> T rotatedWhileLoading(ActivityController<T> controller) {
    List<Runnable> held = new ArrayList<Runnable>();
    ShadowPausedAsyncTask.overrideExecutor(held::add);
    controller.setup().recreate();
    ShadowPausedAsyncTask.reset();
    held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
    return controller.get();
  }

  /** Runs the main looper until the background work that the screen waits for has shown. */
  static void waitUntil(BooleanSupplier done) throws InterruptedException {
    long end = System.currentTimeMillis() + 30000;
    while (true) {
      shadowOf(Looper.getMainLooper()).idle();
      if (done.getAsBoolean()) {
        return;
      }
      if (System.currentTimeMillis() > end) {
        fail("timed out");
      }
      Thread.sleep(20);
    }
  }
}
