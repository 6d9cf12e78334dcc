package com.privetec.ultimatebatterywidget;

import android.app.Dialog;
import android.view.View;

/**
 * Cancels the parent dialog when clicked
 */
class CancelClickListener implements android.view.View.OnClickListener {
	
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
    CancelClickListener(MainActivity activity, Dialog dialog) {

    	// Call base class
        super();
        
        // Copy parameters
        this.activity = activity;
        // The activity reference is kept but unused here. cancel() triggers the dialog's cancel
        // listener, if one is set, as well as its dismiss listener.
        this.dialog = dialog;
    }

    /**
     * Handles the button click event
     * 
     * @param v Reference to the view that was clicked  
     */
	@Override
	public void onClick(View v) {
		
		// Close the dialog
		this.dialog.cancel();
	}
}
