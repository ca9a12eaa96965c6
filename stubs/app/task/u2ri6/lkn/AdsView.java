package task.u2ri6.lkn;

import android.app.Activity;

/**
 * Stand-in for the ad banner: there is no ad service here, so no ad view is created and the
 * screen is left as its layout made it.
 */
public class AdsView {
	public static void createAdWhirl(Activity activity) {
	}
}
