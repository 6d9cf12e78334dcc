package com.privetec.ultimatebatterywidget;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;

/**
 * Posts the purchase reminder once the app has been launched at least once, then pushes the stored
 * next date forward.
 */
public class ReminderReceiver extends BroadcastReceiver {

	private static final long[] vibratePattern = {0, 30};

	/** PurchaseActivity cancels this same ID when it opens. */
	static final int NOTIFICATION_ID = 321100;

	/**
	 * Returns the stored "nextAlarmNotificationDate". If it is 0 (never set) or already past, a
	 * new date is computed and saved first, so the result is never earlier than the time of the
	 * check.
	 */
	public static long getNextAlarmDate( Context context ) {
		
		long nextAlarmDate;
		
		nextAlarmDate = PreferenceManager.getDefaultSharedPreferences( context ).getLong( "nextAlarmNotificationDate", 0 );

		// Need to calculate next alarm date as first time user installed app
		if (nextAlarmDate == 0) {

			// The day offset is 15 - DAY_OF_WEEK, with Sunday = 1, so it always lands on a Sunday
			// 8 to 14 days ahead. Wednesday (4) adds 11, Sunday (1) adds 14, Saturday (7) adds 8.
			Calendar calendar = Calendar.getInstance();
			// Add (7 - [today]) + 1 to get the date of the next Sunday (Calendar.SUNDAY is 1)
			calendar.add(Calendar.DATE, (7 - calendar.get(Calendar.DAY_OF_WEEK)+1)+7); // Add even more days to "put it off another week"
			// HOUR is the 12-hour field, so AM_PM is set too, giving 10:30:00 AM. Milliseconds
			// keep the value of the current time.
			calendar.set(Calendar.HOUR, 10);		// 10am
			calendar.set(Calendar.AM_PM, Calendar.AM);
			calendar.set(Calendar.MINUTE, 30);
			calendar.set(Calendar.SECOND, 0);
			
			nextAlarmDate = calendar.getTimeInMillis();
			// Saved at once, so later calls return this date instead of computing another.
			PreferenceManager.getDefaultSharedPreferences(context).edit().putLong( "nextAlarmNotificationDate", nextAlarmDate ).commit();

		}

		// If next notification date has expired (e.g. user hasn't launched app recently), set notification for next week.
        if ( nextAlarmDate < Calendar.getInstance().getTimeInMillis() ) {
			// Uses the same Sunday rule, so a lapsed date moves to 8 to 14 days from now and is
			// not repeated at once.
			Calendar calendar = Calendar.getInstance();
			// Add (7 - [today]) + 1 to get the date of the next Sunday (Calendar.SUNDAY is 1)
			calendar.add(Calendar.DATE, (7 - calendar.get(Calendar.DAY_OF_WEEK)+1)+7); // Add even more days to "put it off another week"
			calendar.set(Calendar.AM_PM, Calendar.AM);
			calendar.set(Calendar.HOUR, 10);		// 10am
			calendar.set(Calendar.MINUTE, 30);
			calendar.set(Calendar.SECOND, 0);
			
			nextAlarmDate = calendar.getTimeInMillis();
			PreferenceManager.getDefaultSharedPreferences(context).edit().putLong( "nextAlarmNotificationDate", nextAlarmDate ).commit();
        }
		
		return nextAlarmDate;
	}
	
	
	@Override
    public void onReceive(Context context, Intent intent) {

        // How many times has the app been launched?
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences ( context );
        int appLaunchCount = settings.getInt("app_launch_count", 0);
        
        // With a count of 0, nothing is posted and the stored date is left unchanged.
        if (appLaunchCount > 0) {

        	Notification.Builder builder = new Notification.Builder(context);

	        // Set title and description depending upon how often the app has been launched
	        if (appLaunchCount == 1) {
	        	builder.setContentTitle(context.getText( R.string.notification_purchase_title ));
	        	builder.setContentText(context.getText(R.string.notification_purchase_text1 ) + " " + context.getText( R.string.notification_purchase_text2b));
	    	 	builder.setTicker(context.getText(R.string.notification_purchase_ticker2) + " " + context.getText( R.string.notification_purchase_ticker3b ) + " " + context.getText( R.string.notification_purchase_text ));
	        } else if ( appLaunchCount > 1 && appLaunchCount <= 5 ) {
	        	builder.setContentTitle(context.getText( R.string.notification_purchase_title ));
			    builder.setContentText(context.getText(R.string.notification_purchase_text1) + " " + Integer.toString( appLaunchCount ) + " " + context.getText( R.string.notification_purchase_text2a ));
			    builder.setTicker(context.getText(R.string.notification_purchase_ticker2) + " " + Integer.toString( appLaunchCount ) + " " + context.getText( R.string.notification_purchase_ticker3a ) + " " + context.getText( R.string.notification_purchase_text ));
	        } else if ( appLaunchCount > 5 ) {
	        	// Counts above 5 use the same wording as counts 2 to 5.
	        	builder.setContentTitle(context.getText( R.string.notification_purchase_title ));
			    builder.setContentText(context.getText(R.string.notification_purchase_text1) + " " + Integer.toString( appLaunchCount ) + " " + context.getText( R.string.notification_purchase_text2a ));
			    builder.setTicker(context.getText(R.string.notification_purchase_ticker2) + " " + Integer.toString( appLaunchCount ) + " " + context.getText( R.string.notification_purchase_ticker3a ) + " " + context.getText( R.string.notification_purchase_text ));
	    	}
	 	
			Intent launchIntent = new Intent(context, PurchaseActivity.class);
			// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this intent with request
			// code 203.
			PendingIntent pendingIntent = PendingIntent.getActivity( context,
																	 203,  // Request code
																	 launchIntent,
																	 PendingIntent.FLAG_CANCEL_CURRENT );
			
	    	builder.setContentIntent(pendingIntent);
			builder.setSmallIcon(R.drawable.ic_launcher);
			builder.setVibrate(ReminderReceiver.vibratePattern);
			builder.setOngoing(false);
			builder.setAutoCancel(true);
			builder.setPriority(Notification.PRIORITY_HIGH);
			
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	  		// Add the notification to the status bar
			mNotificationManager.notify( NOTIFICATION_ID, builder.build() );
			
			// Reset the date of the next notification
			Calendar calendar = Calendar.getInstance();
			// Add (7 - [today]) + 1 to get the date of the next Sunday (Calendar.SUNDAY is 1)
			calendar.add(Calendar.DATE, (7 - calendar.get(Calendar.DAY_OF_WEEK)+1)+7); // Add even more days to "put it off another week"
			calendar.set(Calendar.HOUR, 10);		// 10am
			calendar.set(Calendar.AM_PM, Calendar.AM);
			calendar.set(Calendar.MINUTE, 30);
			calendar.set(Calendar.SECOND, 0);
			
			// Stores the Sunday 8 to 14 days ahead, at 10:30 AM, as the next reminder date, using
			// the same rule as getNextAlarmDate.
			PreferenceManager.getDefaultSharedPreferences(context).edit().putLong( "nextAlarmNotificationDate", calendar.getTimeInMillis() ).commit();

        }

    }

}
