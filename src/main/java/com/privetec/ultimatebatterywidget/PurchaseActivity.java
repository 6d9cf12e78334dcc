/*
 * Shows a purchase prompt built on a dialog layout, with wording that depends on the stored launch
 * count, and clears the reminder notification that may have opened it. It reads app_launch_count
 * from the default preferences, the same key ReminderReceiver checks before it posts. Pressing
 * back resets that count to zero, so ReminderReceiver posts nothing until the count is raised
 * again. Button clicks are handled by listener classes that are given this activity.
 */
package com.privetec.ultimatebatterywidget;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class PurchaseActivity extends Activity {

	// Called when an activity is launched.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        
        setContentView(R.layout.custom_dialog);

        Resources res = getResources();

        // How many times has the app been launched?
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences( this );
    	// Defaults to 0 when the key was never stored, and then none of the branches below sets
    	// any message text.
    	int appLaunchCount = settings.getInt("app_launch_count", 0);
        
    	TextView message = (TextView) findViewById(R.id.text);
    	
        // Display custom text depending upon how often the app has been launched
        if (appLaunchCount == 1) {
            // Exactly one launch uses the ticker3b wording with no number shown.
            message.setText(
                getText( R.string.notification_purchase_ticker1b ) + " " + getText( R.string.notification_purchase_ticker2 ) + " " +
                getText(R.string.notification_purchase_ticker3b) + getText(R.string.purchase_dialog_body) );
        } else if ( appLaunchCount > 1 && appLaunchCount <= 5 ) {
            // Two to five launches put the count into the sentence, e.g. 3 gives ticker1b,
            // ticker2, "3 ", then ticker3a.
            message.setText(
                getText( R.string.notification_purchase_ticker1b ) + " " + getText( R.string.notification_purchase_ticker2 ) + " " +
                appLaunchCount + " " + getText( R.string.notification_purchase_ticker3a ) + getText( R.string.purchase_dialog_body ) );
        } else if ( appLaunchCount > 5 ) {
    		// More than five launches switch the opening string to ticker1a; the rest matches the
    		// two-to-five case.
    		message.setText(
    			getText(R.string.notification_purchase_ticker1a) + " " + getText(R.string.notification_purchase_ticker2) + " " +
    			appLaunchCount + " "+ getText( R.string.notification_purchase_ticker3a ) + getText( R.string.purchase_dialog_body ) );
    	}

      	// Text colour and shadow
      	message.setTextColor( res.getColor( R.color.White ) );
      	message.setShadowLayer( 0.6f, 1f, 1f, res.getColor( R.color.Black ) );
	    
        // Padding
        message.setMaxWidth( 400 );
        message.setPadding( 8, 0, 8, 16 );
	    
        Button button2 = (Button) findViewById(R.id.button2);
	    button2.setText( R.string.button_purchase );
	    button2.setOnClickListener(new BuyClickListener(PurchaseActivity.this, this));
	    button2.setPadding( 8, 8, 8, 8 );
	    
	    Button button1 = (Button) findViewById(R.id.button1);
	    button1.setText( R.string.button_cancel );
	    button1.setOnClickListener(new LaterClickListener(PurchaseActivity.this, this));
	    button1.setPadding( 8, 8, 8, 8 );
        
	    // Cancel the notification that brought the user to this activity.
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Same NOTIFICATION_ID that ReminderReceiver posts with, so the reminder is removed
        // however this screen was reached.
        mNotificationManager.cancel(ReminderReceiver.NOTIFICATION_ID);
        
    }
    
    @Override
    public void onBackPressed() {
        // Called when the back button is pressed
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences( this );
        SharedPreferences.Editor editor = settings.edit();
        // Zero makes ReminderReceiver skip posting; commit writes synchronously before finish.
        editor.putInt( "app_launch_count", 0 ).commit();
        this.finish();
    }

}
