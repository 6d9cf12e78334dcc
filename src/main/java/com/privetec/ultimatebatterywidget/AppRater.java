package com.privetec.ultimatebatterywidget;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Random;

/**
 * Shows a rate dialog after at least 3 launches and 3 days since the first launch. It then shows
 * again every 1 or 2 days until the user rates or declines. Its state lives in the "apprater"
 * preferences file, separate from "app_launch_count".
 */
public class AppRater {
	
	private static String appName;
	/**
	 * In this code it is assigned only in maybeShowRater. RateClickListener reads it to build the
	 * store link.
	 */
	static String packageName;
    
    /**
     * Holds only the most recently built dialog; the button listeners dismiss it through this
     * field.
     */
    static Dialog rateDialog;
   
    public static void maybeShowRater( final Context mContext ) {

        Resources resources = mContext.getResources();
        appName = resources.getString( R.string.app_name );
        packageName = mContext.getPackageName();
		
        SharedPreferences prefs = mContext.getSharedPreferences("apprater", 0);
        // Once this flag is set, the launch counter also stops increasing.
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }
        // Changes stay pending until the commit at the end, or until a button listener commits
        // this same editor.
        SharedPreferences.Editor editor = prefs.edit();
        
        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }
        
        // How many days between showing the rater dialog again?
        int randomValue = new Random().nextInt(2); // randomValue between 0 and (2-1) because nextInt(int bound) returns a value between 0 (inclusive) and the specified bound (exclusive)
        // Gives 1 or 2 days, drawn again on every call.
        randomValue = randomValue + 1;

        // Wait for at least 3 launches and at least 3 days after the first launch before opening the dialog
        if (launch_count >= 3) {
            // 3L keeps the product in long: 3 days is 259,200,000 ms.
            if (System.currentTimeMillis() >= date_firstLaunch + (3L * 24 * 60 * 60 * 1000)) {

            	long lastShown = prefs.getLong("lastShown" , 0);

            	// If the dialog has not yet been shown, show it
            	if (lastShown == 0) {
		            // show() does not block, so lastShown is saved and committed right after the
		            // dialog appears.
		            showRaterDialog(mContext, editor, true);            	
		            // Save the date the rater dialog was shown
		    	    long millis = System.currentTimeMillis();
					if (editor != null) editor.putLong( "lastShown", millis );
            	}
            	// If the dialog has been shown before, check if it's okay to show it again.
            	else if (System.currentTimeMillis() > (lastShown + (randomValue * 24 * 60 * 60 * 1000))) {
		            // The check above multiplies in int. 86,400,000 times randomValue stays below
		            // 2^31 only up to 24 days (2,073,600,000); 25 days would overflow.
		            showRaterDialog(mContext, editor, true);            	
		            // Save the date the rater dialog was shown
		    	    long millis = System.currentTimeMillis();
					if (editor != null) editor.putLong( "lastShown", millis );
            	}
            }
        }

        // Writes the counter, first-launch date and lastShown in a single commit.
        editor.commit();
    }

          
    /**
     * When showNeverButton is true, a "No thanks" button is added and the dismiss button reads
     * remind_later. When false, there is no such button and the dismiss button reads not_now. If
     * editor is null, the listeners skip saving.
     */
    public static void showRaterDialog(final Context mContext, final SharedPreferences.Editor editor, boolean showNeverButton) {
        
    	Resources resources = mContext.getResources();
    	
		rateDialog = new Dialog(mContext, R.style.UltimateFlashlightDialogStyle);
		// Must come before setContentView.
		rateDialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
    	rateDialog.setCancelable(true);
        
    	LinearLayout ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding( 12, 12, 12, 12 );
        
        // Dialog message
        TextView message = new TextView(mContext);
        message.setText( resources.getText(R.string.dialog_rater_msg1) + appName + resources.getText(R.string.dialog_rater_msg2) );
        message.setMaxWidth( 400 );
        message.setTextColor( resources.getColor(R.color.White) );
        message.setShadowLayer( 0.6f, 1f, 1f, resources.getColor( R.color.Black ) );
        message.setPadding( 8, 0, 8, 16 );
        ll.addView(message);

        // Rate button
        Button rateButton = new Button(mContext);
        rateButton.setText(resources.getText(R.string.dialog_rater_rate) + appName );
        // maybeShowRater must have run first, so that packageName is set.
        rateButton.setOnClickListener( new RateClickListener(mContext, editor) );	// Reads packageName in order to know which package to run
        rateButton.setPadding( 8, 8, 8, 8 );
        ll.addView(rateButton);

        // Dismiss button
        Button dismissRateButton = new Button(mContext);
        if (showNeverButton) {
        	dismissRateButton.setText(R.string.remind_later);
        } else {
        	dismissRateButton.setText(R.string.not_now);
        }
        dismissRateButton.setOnClickListener( new DismissClickListener() );
        dismissRateButton.setPadding( 8, 8, 8, 8 );
        ll.addView(dismissRateButton);
        
        // Never button
        if (showNeverButton) {
	        Button neverRateButton = new Button(mContext);
	        neverRateButton.setText(R.string.no_thanks);
	        neverRateButton.setOnClickListener( new NoThanksClickListener(editor) );
	        neverRateButton.setPadding( 8, 8, 8, 8 );
	        ll.addView(neverRateButton);
	    }
        
        rateDialog.setContentView(ll);        
        rateDialog.show();        
    }
    

	public static void dismissRaterDialog(Context mContext) {
		// Null until a dialog has been built.
		if (rateDialog != null) {
			rateDialog.dismiss();
		}
	}
    

}
