package com.privetec.ultimatebatterywidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

/**
 * Receives Screen On / Screen Off intents.
 */
class ScreenStateReceiver extends BroadcastReceiver {

	/** Reference to the parent alarm receiver */
	final OnBootResetAlarmBroadcastReceiver alarmReceiver;
	
	/**
	 * Constructor
	 * 
	 * @param alarmReceiver
	 * 		Reference to the creating alarm receiver object
	 */
	ScreenStateReceiver(OnBootResetAlarmBroadcastReceiver alarmReceiver) {
		
		// call base class
		super();
		
		// Copy parameters
		this.alarmReceiver = alarmReceiver;
	}
	
	/**
	 * Handles the receiving of all screen intents. Currently, this includes:
	 * Screen_on and Screen_off
	 * 
	 * @param context
	 *            Current context
	 * @param intent
	 *            The background broadcast intent
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Get the action out of the intent
		String action = intent.getAction();
		
		// Check for screen off event
		if(action.equals(Intent.ACTION_SCREEN_OFF)) {
			
			// To cancel the alarm, this PendingIntent must match the one used to schedule it: same
			// action, request code 0, no extras. AlarmManager compares them with
			// Intent.filterEquals.
			Log.d("OnBootResetAlarmBroadcastReceiver", "Screen turned off intent received");
			
			// Obtain the alarm manager
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

			// Create the pending intent
			PendingIntent batteryPendingIntent = PendingIntent.getBroadcast(
					context, 0, new Intent(MainActivity.BATTERY_INTENT_ACTION), PendingIntent.FLAG_UPDATE_CURRENT);
			
			// Cancel the alarms that send the broadcast intent 
			alarmManager.cancel(batteryPendingIntent);
		}
		
		// Check for screen on event
		if(action.equals(Intent.ACTION_SCREEN_ON)) {
			
			// Building the PendingIntent the same way returns the same one. setRepeating then
			// replaces any alarm already set with it, so repeated screen-on events do not stack
			// alarms. The first alarm fires now, and RTC does not wake a sleeping device.
			Log.d("OnBootResetAlarmBroadcastReceiver", "Screen turned on intent received");
			
			// Obtain the alarm manager
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		   
			// Create the pending intents that will be sent on alarms
			PendingIntent batteryPendingIntent = PendingIntent.getBroadcast(
					context, 0, new Intent(MainActivity.BATTERY_INTENT_ACTION), PendingIntent.FLAG_UPDATE_CURRENT);
			
			// Establish repeating events for sending the alarms
			alarmManager.setRepeating(AlarmManager.RTC,
					Calendar.getInstance().getTimeInMillis(), 
					OnBootResetAlarmBroadcastReceiver.computeAlarmInterval(context),
					batteryPendingIntent);
		}
	}
}
