/*
 * Tests cover the battery notification posted under ID, switched by the "NotificationStatus" flag
 * in the "MyUserPrefs" preferences. The flag is set either directly through enable, or through the
 * Settings screen's "notificationCheckBox" and the activity result that follows. Battery states
 * are sent as sticky broadcasts and the main looper is idled, so receivers have updated the
 * notification before each check. The second test shows that repeating an unchanged battery state
 * does not repost, while a widget redraw broadcast does, but only while the flag is on.
 */
package com.privetec.ultimatebatterywidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BatteryNotificationTest {

	/**
	 * Must equal the id the app posts its battery notification under.
	 */
	private static final int ID = 9130401;

	private final Application app = RuntimeEnvironment.getApplication();

	private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	private MainActivity launch() {
		// Accepting the EULA first lets the launch reach the main screen without the EULA dialog.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("eula_1", true).commit();
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// Runs work queued during setup, such as the first battery receiver call.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private void enable(boolean enabled) {
		app.getSharedPreferences("MyUserPrefs", Context.MODE_PRIVATE).edit()
				.putBoolean("NotificationStatus", enabled).commit();
	}

	private void battery(int level, int status, int plugged) {
		BatteryState.send(level, 100, status, plugged);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text() {
		// getNotification returns null when nothing is posted, so call this only where a
		// notification is expected.
		return shadowOf(manager).getNotification(ID).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	/** Ticks or clears Settings' checkbox and returns to MainActivity, as the user does. */
	private void settings(MainActivity main, boolean checked) {
		GridView grid = (GridView) main.findViewById(R.id.gridView);
		// Position 5 in the grid is the Settings button.
		grid.getChildAt(5).findViewById(R.id.Button).performClick();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		// A real PreferencesActivity is built from the requested intent, so ticking the checkbox
		// writes its preference as the user would.
		PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class, request.intent).setup().get();
		((CheckBoxPreference) settings.findPreference("notificationCheckBox")).setChecked(checked);
		// Returning RESULT_OK lets MainActivity pick up the new setting. The asserts show the flag
		// copied into MyUserPrefs and the notification posted or cancelled to match.
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
	}

	@Test
	public void theSettingsCheckboxPostsAndCancelsTheBatteryNotification() {
		battery(64, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB);
		MainActivity main = launch();

		settings(main, true);
		assertTrue(app.getSharedPreferences("MyUserPrefs", Context.MODE_PRIVATE).getBoolean("NotificationStatus", false));
		Notification notification = shadowOf(manager).getNotification(ID);
		assertEquals("Battery Widget", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The text reads "percent% - status (plug)". Here USB charging at 64 gives "64% - Charging
		// (USB)".
		assertEquals("64% - Charging (USB)", text());
		assertEquals(R.drawable.body_android_app, notification.getSmallIcon().getResId());
		// iconLevel carries the battery percent.
		assertEquals(64, notification.iconLevel);
		assertNotNull(notification.getLargeIcon());
		assertEquals(MainActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		settings(main, false);
		assertFalse(app.getSharedPreferences("MyUserPrefs", Context.MODE_PRIVATE).getBoolean("NotificationStatus", true));
		// Clearing the checkbox removes the notification with the same ID.
		assertNull(shadowOf(manager).getNotification(ID));
	}

	@Test
	public void batteryUpdatesAndWidgetRedrawsRefreshTheNotificationOnlyWhileEnabled() {
		enable(true);
		battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		launch();
		assertEquals("50% - Discharging", text());
		battery(41, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
		assertEquals("41% - Charging (AC)", text());

		manager.cancelAll();
		// Resending the same 41%/AC state after cancelAll posts nothing, so only a changed battery
		// state reposts.
		battery(41, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
		assertEquals(0, shadowOf(manager).size());
		// A widget redraw broadcast reposts even though the battery state is unchanged.
		app.sendBroadcast(new Intent(MainActivity.BATTERY_INTENT_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("41% - Charging (AC)", text());

		manager.cancelAll();
		enable(false);
		// With the flag off, neither a new state nor a redraw posts anything.
		battery(30, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		app.sendBroadcast(new Intent(MainActivity.BATTERY_INTENT_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(manager).size());
	}
}
