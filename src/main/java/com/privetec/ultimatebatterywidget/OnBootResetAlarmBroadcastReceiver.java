/*
 * On boot completion, restores the app's scheduled work. It sets a one-shot wake-up alarm for
 * ReminderReceiver at the time ReminderReceiver.getNextAlarmDate returns. It starts a repeating
 * alarm, beginning immediately, that broadcasts MainActivity.BATTERY_INTENT_ACTION, and it
 * registers a ScreenStateReceiver for screen on and off. computeAlarmInterval reads the current
 * battery state to pick the repeat period.
 */
package com.privetec.ultimatebatterywidget;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

import compat.FeatureGate;

import java.util.Calendar;

/**
 * Static method computeAlarmInterval() shared by PowerConnectionReceiver and OnBootResetAlarmBroadcastReceiver is used to
 * determine how long the timer for repeating alarms should be;
 * the more accurate the reading needs to be, the shorter the interval should be.
 */
public class OnBootResetAlarmBroadcastReceiver extends BroadcastReceiver {

	private BroadcastReceiver screenReceiver = null;

	@SuppressLint("InlinedApi")
	public static long computeAlarmInterval(Context context) {
		// Passing a null receiver returns the last sticky battery broadcast without registering
		// anything.
		Intent batteryIntent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		// Float division keeps the fraction, so level 45 of scale 100 gives 45; the cast then
		// truncates.
		int percentage = (int) ((float) level / scale * 100.0f);

		// Only STATUS_CHARGING counts, so a full battery that is still plugged in takes the
		// not-charging branch.
		boolean isCharging = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1) == BatteryManager.BATTERY_STATUS_CHARGING;

		boolean usbCharge = false;
		boolean acCharge = false;
		boolean wirelessCharge = false;

		//Determine the type of charging if the battery is charging
		if (isCharging) {
			int chargePlug = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
			usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
			acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
            // Unless the gate reports support, wirelessCharge stays false and wireless charging
            // takes the 60-second default below.
            if(FeatureGate.isWirelessChargingSupported() == true){
                wirelessCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS;
            }

		}

		final long THIRTY_SECONDS = 30 * 1000;
		final long ONE_MINUTE = 2 * THIRTY_SECONDS;
		final long FIVE_MINUTES = 5 * ONE_MINUTE;

		// Resulting periods: AC 60 s, USB or wireless 90 s, any other charging 60 s. On battery it
		// is 120 s above 20% and 300 s at 20% or below.
		if (isCharging) {
			if (acCharge) {
				return ONE_MINUTE;
			} else if (usbCharge) {
				return ONE_MINUTE + THIRTY_SECONDS;
			} else if (wirelessCharge) {
				return ONE_MINUTE + THIRTY_SECONDS;
			} else {//all other forms of charging
				return ONE_MINUTE;
			}
		} else {

			if (percentage > 20) {
				return 2 * ONE_MINUTE;
			} else {
				return FIVE_MINUTES;
			}
		}
	}

	private void scheduleNotificationAlarm(Context context) {

		long date = ReminderReceiver.getNextAlarmDate(context);
		Log.d("OnBootResetAlarmBroadcastReceiver", "Next Notification Date: " + Long.toString(date));

		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, ReminderReceiver.class);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses a matching PendingIntent, so set replaces
		// an earlier reminder instead of adding another.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

		alarm.set(AlarmManager.RTC_WAKEUP, date, pendingIntent);
	}

	private void scheduleRepeatingAlarm(Context context) {

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		Calendar now = Calendar.getInstance();

		// Getting the alarm interval
		long alarmInterval = computeAlarmInterval(context);

		Intent intent = new Intent(MainActivity.BATTERY_INTENT_ACTION);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// RTC alarms do not wake the device. This PendingIntent matches the one
		// PowerConnectionReceiver builds, so whichever schedules last sets the repeat period.
		alarmManager.setRepeating(AlarmManager.RTC, now.getTimeInMillis(), alarmInterval, pendingIntent);
	}

	//register the screen on/off receiver on receiving the BOOT_COMPLETED intent
	private void registerScreenReceiver(Context context) {
		IntentFilter screenIntentFilter = new IntentFilter();
		screenIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
		screenIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);

		screenReceiver = new ScreenStateReceiver(this);
		// Screen on/off broadcasts reach only receivers registered in code. The application
		// context is used because a manifest receiver's own context cannot register receivers.
		context.getApplicationContext().registerReceiver(screenReceiver, screenIntentFilter);

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action, or a missing one, is ignored.
		if (intent.getAction() != null) {
			if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
				//rescheduling notification
				scheduleNotificationAlarm(context);

				//Schedule repeating widget-update
				scheduleRepeatingAlarm(context);

				//register screen receiver
				registerScreenReceiver(context);
			}
		}
	}
}
