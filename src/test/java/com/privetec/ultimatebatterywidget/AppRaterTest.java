/*
 * Tests drive AppRater through its own "apprater" preferences. Each test writes launch_count,
 * date_firstlaunch or lastShown directly to put the rater at a chosen point, then calls
 * maybeShowRater or launches MainActivity. It then counts shown dialogs or clicks a button by
 * label. ShadowDialog's list of shown dialogs keeps every dialog shown during a test, so the
 * expected counts only rise and never drop when a dialog closes.
 */
package com.privetec.ultimatebatterywidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

	/**
	 * One day in milliseconds, 86,400,000, as a long so that products such as 4 * DAY and sums
	 * with currentTimeMillis stay long.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	/**
	 * A plain Activity hosts the rater, so the dialogs counted in the last two tests come from
	 * maybeShowRater alone.
	 */
	private final Activity activity = Robolectric.setupActivity(Activity.class);

	private static SharedPreferences rater() {
		// Rater state lives in its own private file, "apprater", apart from the default
		// preferences that hold the EULA flag.
		return RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
	}

	private static int shown() {
		// Counts every dialog shown so far in this test, including ones already dismissed.
		return ShadowDialog.getShownDialogs().size();
	}

	private static void click(String label) {
		// Looks for the label only in the most recently shown dialog, so call it right after the
		// dialog under test appears.
		Ui.button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label).performClick();
	}

	@Test
	public void mainActivityOffersTheRaterOnTheThirdLaunchThreeDaysOnAndRatingEndsIt() {
		// The sticky battery state must exist before MainActivity starts, so it has a level to
		// show.
		BatteryState.send(50, 100, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		// With "eula_1" set, MainActivity skips the EULA dialog, so the latest dialog is the
		// rater.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("eula_1", true).commit();
		// One launch short of three and four days past first launch: this launch is the third, so
		// both thresholds are met.
		rater().edit().putLong("launch_count", 2)
				.putLong("date_firstlaunch", System.currentTimeMillis() - 4 * DAY).commit();

		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The content frame holds one layout whose first child is the message text.
		ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("If you enjoy using Battery Widget, please take a moment to rate it. Thanks for your support!",
				((TextView) content.getChildAt(0)).getText().toString());
		click("Rate Battery Widget");

		assertFalse(dialog.isShowing());
		assertEquals("market://details?id=com.privetec.ultimatebatterywidget",
				shadowOf(main).getNextStartedActivity().getDataString());
		// Even three days after the last showing, a new launch adds no dialog and the count stays
		// 1, because rating ended the rater.
		rater().edit().putLong("lastShown", System.currentTimeMillis() - 3 * DAY).commit();
		Robolectric.setupActivity(MainActivity.class);
		assertEquals(1, shown());
	}

	@Test
	public void theRaterWaitsForThreeLaunchesAndThreeDaysThenOneOrTwoDaysBetweenShowings() {
		// With first launch only two days back, four calls raise the launch count to four, but the
		// day threshold is not met, so nothing shows.
		rater().edit().putLong("date_firstlaunch", System.currentTimeMillis() - 2 * DAY).commit();
		for (int launch = 1; launch <= 4; launch++) {
			AppRater.maybeShowRater(activity);
		}
		assertEquals(0, shown());

		// Back to one launch at three days: the next call makes launch two and shows nothing, and
		// the call after makes launch three and shows the rater.
		rater().edit().putLong("launch_count", 1)
				.putLong("date_firstlaunch", System.currentTimeMillis() - 3 * DAY).commit();
		AppRater.maybeShowRater(activity);
		assertEquals(0, shown());
		AppRater.maybeShowRater(activity);
		assertEquals(1, shown());

		// A call right after a showing adds nothing, because lastShown is recent.
		AppRater.maybeShowRater(activity);
		assertEquals(1, shown());
		// lastShown set to now − 172,800,000 − 1000 ms, just over two days, is enough for a second
		// showing.
		rater().edit().putLong("lastShown", System.currentTimeMillis() - 2 * DAY - 1000).commit();
		AppRater.maybeShowRater(activity);
		assertEquals(2, shown());
	}

	@Test
	public void remindLaterOnlyClosesTheRaterWhileNoThanksEndsIt() {
		rater().edit().putLong("launch_count", 2)
				.putLong("date_firstlaunch", System.currentTimeMillis() - 4 * DAY).commit();
		AppRater.maybeShowRater(activity);
		// "Remind me later" closes the dialog but leaves dontshowagain false, so the rater can
		// return.
		click("Remind me later");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(rater().getBoolean("dontshowagain", false));

		rater().edit().putLong("lastShown", System.currentTimeMillis() - 3 * DAY).commit();
		AppRater.maybeShowRater(activity);
		assertEquals(2, shown());
		// "No, thanks" ends the rater: three days later the next call still leaves the count at 2.
		click("No, thanks");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		rater().edit().putLong("lastShown", System.currentTimeMillis() - 3 * DAY).commit();
		AppRater.maybeShowRater(activity);
		assertEquals(2, shown());
	}
}
