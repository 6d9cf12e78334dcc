/*
 * When the charger is connected or disconnected, recomputes the widget-update period from the new
 * battery state and reschedules the repeating alarm starting now. Its PendingIntent matches the
 * one built at boot, so the new period replaces the old schedule rather than adding a second one.
 */
package com.privetec.ultimatebatterywidget;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

public class PowerConnectionReceiver extends BroadcastReceiver {

	@SuppressLint("InlinedApi")
	@Override
	public void onReceive(Context context, Intent intent) {
        Log.d("PowerConnectionReceiver", "PowerConnectionReceiver onReceive " + intent.getAction());
        // Other actions that reach this receiver leave the alarm untouched.
        if(intent.getAction().equals(Intent.ACTION_POWER_CONNECTED) == true
        || intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED) == true){

            Log.d("PowerConnectionReceiver", "Power connected or disconnected intent received");
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            Calendar now = Calendar.getInstance();
            long alarmInterval = OnBootResetAlarmBroadcastReceiver.computeAlarmInterval(context);
            Intent alarmIntent = new Intent(MainActivity.BATTERY_INTENT_ACTION);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.setRepeating(AlarmManager.RTC, now.getTimeInMillis(), alarmInterval, pendingIntent);
        }

	}

}
