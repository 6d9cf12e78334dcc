/*
 * Tests that boot, screen and power broadcasts set the app's alarms, and how the widget's refresh
 * interval follows the battery. Each test sets a battery state through BatteryState.send, sends a
 * system broadcast, runs the main looper until idle, then reads the alarms that Robolectric's
 * alarm manager shadow recorded.
 */
package com.privetec.ultimatebatterywidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class UpdateAlarmsTest {

	private static final long SECOND = 1000;

	private final Application app = RuntimeEnvironment.getApplication();

	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	/**
	 * Receivers run on the main looper, so without idle() the alarms would not yet be set when the
	 * asserts read them.
	 */
	private void broadcast(String action) {
		app.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Picks the widget alarm from the reminder alarm by its intent action, and requires exactly
	 * one, of type RTC so it never wakes the device.
	 */
	private ShadowAlarmManager.ScheduledAlarm repeating() {
		List<ShadowAlarmManager.ScheduledAlarm> widgetAlarms = alarms.getScheduledAlarms().stream()
				.filter(alarm -> MainActivity.BATTERY_INTENT_ACTION.equals(shadowOf(alarm.operation).getSavedIntent().getAction()))
				.collect(Collectors.toList());
		assertEquals(1, widgetAlarms.size());
		assertEquals(AlarmManager.RTC, widgetAlarms.get(0).type);
		return widgetAlarms.get(0);
	}

	/**
	 * Scale 100 makes the level a percentage; the interval is computed directly, with no broadcast
	 * and no alarm set.
	 */
	private static long interval(int level, int status, int plugged) {
		BatteryState.send(level, 100, status, plugged);
		return OnBootResetAlarmBroadcastReceiver.computeAlarmInterval(RuntimeEnvironment.getApplication());
	}

	@Test
	public void bootSchedulesTheReminderAndTheWidgetAlarmAndFollowsTheScreen() {
		BatteryState.send(80, 100, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);

		broadcast(Intent.ACTION_BOOT_COMPLETED);

		// Boot sets two alarms: the RTC_WAKEUP reminder, due at the time kept in preferences, and
		// the widget's repeating alarm, 120 seconds at 80% while discharging.
		assertEquals(2, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm reminder = alarms.getScheduledAlarms().stream()
				.filter(alarm -> alarm.type == AlarmManager.RTC_WAKEUP).findFirst().get();
		assertEquals(ReminderReceiver.class.getName(),
				shadowOf(reminder.operation).getSavedIntent().getComponent().getClassName());
		assertEquals(PreferenceManager.getDefaultSharedPreferences(app).getLong("nextAlarmNotificationDate", 0),
				reminder.triggerAtTime);
		assertEquals(120 * SECOND, repeating().interval);

		// Screen off cancels the widget alarm and leaves only the reminder; screen on sets it
		// again.
		broadcast(Intent.ACTION_SCREEN_OFF);
		assertEquals(1, alarms.getScheduledAlarms().size());
		broadcast(Intent.ACTION_SCREEN_ON);
		assertEquals(120 * SECOND, repeating().interval);
	}

	@Test
	public void powerChangesReArmTheWidgetAlarmForTheNewChargeState() {
		BatteryState.send(50, 100, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB);
		broadcast(Intent.ACTION_POWER_CONNECTED);
		assertEquals(90 * SECOND, repeating().interval);

		BatteryState.send(10, 100, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		broadcast(Intent.ACTION_POWER_DISCONNECTED);
		// At 10% while discharging, the interval slows to 300 seconds.
		assertEquals(300 * SECOND, repeating().interval);
	}

	@Test
	public void theIntervalFollowsThePlugAndTheLevel() {
		assertEquals(60 * SECOND, interval(50, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC));
		assertEquals(90 * SECOND, interval(50, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB));
		assertEquals(90 * SECOND, interval(50, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_WIRELESS));
		// Charging with no plug reported gets the AC rate of 60 seconds.
		assertEquals(60 * SECOND, interval(50, BatteryManager.BATTERY_STATUS_CHARGING, 0));
		// The limit lies between these two lines: 21% keeps 120 seconds, while 20% already drops
		// to 300.
		assertEquals(120 * SECOND, interval(21, BatteryManager.BATTERY_STATUS_DISCHARGING, 0));
		assertEquals(300 * SECOND, interval(20, BatteryManager.BATTERY_STATUS_DISCHARGING, 0));
		// A full battery on the charger is not charging.
		assertEquals(120 * SECOND, interval(100, BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_AC));
	}
}
