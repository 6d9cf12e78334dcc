/*
 * Tests open PurchaseActivity with a chosen "app_launch_count" in the default preferences. They
 * check its message, the premium store link, and that Buy, Later and Back each reset the count to
 * 0 and finish the activity. Opening the activity also cancels any notification under
 * ReminderReceiver.NOTIFICATION_ID.
 */
package com.privetec.ultimatebatterywidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {

	/**
	 * BODY ends every message; a count above zero adds a thanks or wow sentence before it.
	 */
	private static final String BODY = "The premium version has no ads. Buy it to support the development.";

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static PurchaseActivity open(int launchCount) {
		// The count is written before setup, since the message is checked right after the activity
		// starts.
		prefs().edit().putInt("app_launch_count", launchCount).commit();
		return Robolectric.setupActivity(PurchaseActivity.class);
	}

	private static String message(PurchaseActivity activity) {
		return ((TextView) activity.findViewById(R.id.text)).getText().toString();
	}

	@Test
	public void openingFromTheReminderCancelsItAndBuyOpensThePremiumStorePage() {
		NotificationManager notifications = (NotificationManager)
				RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// An empty Notification under the reminder's id lets the test see that opening the
		// activity removes it.
		notifications.notify(ReminderReceiver.NOTIFICATION_ID, new Notification());

		PurchaseActivity activity = open(3);
		assertNull(shadowOf(notifications).getNotification(ReminderReceiver.NOTIFICATION_ID));
		assertEquals("Thank you! You have used this app 3 times. " + BODY, message(activity));

		// button2 is Buy. It opens the premium store page, resets the count and finishes the
		// activity.
		activity.findViewById(R.id.button2).performClick();
		assertEquals("http://market.android.com/details?id=com.privetec.ultimatebatterywidget_premium",
				shadowOf(activity).getNextStartedActivity().getDataString());
		assertEquals(0, prefs().getInt("app_launch_count", -1));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theWordingFollowsTheLaunchCount() {
		// Counts 1, 5, 6 and 0 give "once", "5 times" after "Thank you!", "6 times" after "Wow!",
		// and BODY alone.
		assertEquals("Thank you! You have used this app once. " + BODY, message(open(1)));
		assertEquals("Thank you! You have used this app 5 times. " + BODY, message(open(5)));
		assertEquals("Wow! You have used this app 6 times. " + BODY, message(open(6)));
		assertEquals(BODY, message(open(0)));
	}

	@Test
	public void laterAndBackResetTheCountAndClose() {
		PurchaseActivity later = open(4);
		// button1 is Later.
		later.findViewById(R.id.button1).performClick();
		assertEquals(0, prefs().getInt("app_launch_count", -1));
		assertTrue(later.isFinishing());

		PurchaseActivity back = open(4);
		back.onBackPressed();
		assertEquals(0, prefs().getInt("app_launch_count", -1));
		assertTrue(back.isFinishing());
	}
}
