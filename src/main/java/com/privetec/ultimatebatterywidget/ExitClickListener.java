package com.privetec.ultimatebatterywidget;

import android.app.Dialog;
import android.view.View;

/**
 * Handles the eula 'Disagree' event
 */
class ExitClickListener implements android.view.View.OnClickListener
{
	/** Reference to the parent activity */
	final MainActivity activity;
	
	/** Reference to the parent dialog */
    private final Dialog dialog;

    /**
     * Constructor
     * 
     * @param activity
     *            Reference to the parent activity
     * @param dialog
     *            Reference to the parent dialog
     */
    ExitClickListener(MainActivity activity, Dialog dialog)
    {
    	// Call base class
        super();
        
        // Copy parameters
        this.activity = activity;
        this.dialog = dialog;
    }

    /**
     * Handles the button click event
     * 
     * @param v Reference to the view that was clicked  
     */
    @Override
    public void onClick(View v)
    {
        // cancel() rather than dismiss() also runs any cancel listener on the dialog. The activity
        // then finishes, so disagreeing with the eula leaves the screen.
        this.dialog.cancel();
        this.activity.finish();
    }
}
