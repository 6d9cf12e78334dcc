/*
 * Tests follow the upgrade reminder. MainActivity's first start counts the launch and sets an
 * RTC_WAKEUP alarm. Firing that alarm runs ReminderReceiver, which posts a notification that opens
 * PurchaseActivity and books the next date. The date is kept under "nextAlarmNotificationDate" in
 * the default preferences. getNextAlarmDate returns a stored date that is still ahead, and
 * replaces a missing or lapsed one with a Sunday 8 to 14 days out, at 10:30:00.
 */
package com.privetec.ultimatebatterywidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ReminderReceiverTest {

	private static final long DAY = 24L * 60 * 60 * 1000;

	private final Application app = RuntimeEnvironment.getApplication();

	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	private long nextDate() {
		// 0 means no date is stored.
		return prefs.getLong("nextAlarmNotificationDate", 0);
	}

	private Notification remind(int launchCount) {
		prefs.edit().putInt("app_launch_count", launchCount).commit();
		// Calls onReceive directly, with no alarm involved.
		new ReminderReceiver().onReceive(app, new Intent(app, ReminderReceiver.class));
		// null when the receiver posted nothing.
		return shadowOf(notifications).getNotification(ReminderReceiver.NOTIFICATION_ID);
	}

	private static String text(Notification notification, String key) {
		return notification.extras.getCharSequence(key).toString();
	}

	/** The date lies on the Sunday 8 to 14 days after today, at 10:30:00. */
	private static void assertSundayInTheWeekAfterNext(long date) {
		// Calendar and LocalDate.now both use the default time zone, so the weekday, hour and day
		// count agree.
		Calendar when = Calendar.getInstance();
		when.setTimeInMillis(date);
		assertEquals(Calendar.SUNDAY, when.get(Calendar.DAY_OF_WEEK));
		assertEquals(10, when.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, when.get(Calendar.MINUTE));
		assertEquals(0, when.get(Calendar.SECOND));
		// Example: on a Monday, the Sunday 6 days on fails the check and the Sunday 13 days on
		// passes.
		long days = ChronoUnit.DAYS.between(LocalDate.now(),
				Instant.ofEpochMilli(date).atZone(ZoneId.systemDefault()).toLocalDate());
		assertTrue("days ahead: " + days, days >= 8 && days <= 14);
	}

	@Test
	public void theFirstStartArmsTheReminderWhichPostsThePurchaseNotification() {
		BatteryState.send(50, 100, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		// No EULA flag is set: the launch is counted and the alarm is set on first start even
		// while the EULA shows.
		Robolectric.setupActivity(MainActivity.class);
		assertEquals(1, prefs.getInt("app_launch_count", 0));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// The alarm time and the stored date must be the same value.
		assertEquals(nextDate(), alarm.triggerAtTime);
		assertSundayInTheWeekAfterNext(alarm.triggerAtTime);

		// Removing the stored date before firing makes the receiver book a fresh one, which the
		// last line checks.
		prefs.edit().remove("nextAlarmNotificationDate").commit();
		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();

		Notification notification = shadowOf(notifications).getNotification(ReminderReceiver.NOTIFICATION_ID);
		assertEquals("Upgrade to premium", text(notification, Notification.EXTRA_TITLE));
		// A count of 1 reads "once" in both the text and the ticker.
		assertEquals("You have used this app once so far.", text(notification, Notification.EXTRA_TEXT));
		assertEquals("You have used this app once. Upgrade to premium!", notification.tickerText.toString());
		assertEquals(PurchaseActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		assertSundayInTheWeekAfterNext(nextDate());
	}

	@Test
	public void theWordingFollowsTheLaunchCountAndACountOfZeroPostsNothing() {
		// A count of 0 posts nothing and stores no date, so nextDate stays 0.
		assertNull(remind(0));
		assertEquals(0, nextDate());

		Notification notification = remind(5);
		assertEquals("You have used this app 5 times so far.", text(notification, Notification.EXTRA_TEXT));
		assertEquals("You have used this app 5 times. Upgrade to premium!", notification.tickerText.toString());
		// A count of 9 uses the same "N times" wording as 5.
		assertEquals("You have used this app 9 times so far.", text(remind(9), Notification.EXTRA_TEXT));
	}

	@Test
	public void theNextDateIsComputedOnceAndMovedOnWhenItHasLapsed() {
		// With nothing stored, the first call computes a date and stores it.
		long first = ReminderReceiver.getNextAlarmDate(app);
		assertSundayInTheWeekAfterNext(first);
		assertEquals(first, nextDate());

		long later = System.currentTimeMillis() + 3 * DAY;
		prefs.edit().putLong("nextAlarmNotificationDate", later).commit();
		// A stored date three days ahead is returned unchanged, even though it need not be a
		// Sunday.
		assertEquals(later, ReminderReceiver.getNextAlarmDate(app));

		prefs.edit().putLong("nextAlarmNotificationDate", System.currentTimeMillis() - DAY).commit();
		// A date one day in the past is replaced by a new Sunday, and the new date is stored.
		long moved = ReminderReceiver.getNextAlarmDate(app);
		assertSundayInTheWeekAfterNext(moved);
		assertEquals(moved, nextDate());
	}
}
