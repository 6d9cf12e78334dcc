package com.privetec.ultimatebatterywidget;

import android.app.Dialog;
import android.view.View;

/**
 * Dismisses the parent dialog when clicked
 */
class DismissDialogClickListener implements android.view.View.OnClickListener {
	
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
    DismissDialogClickListener(MainActivity activity, Dialog dialog) {

    	// Call base class
        super();
        
        // Copy parameters
        this.activity = activity;
        // dismiss() closes the dialog without running a cancel listener. This is the difference
        // from CancelClickListener, which otherwise behaves the same.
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
		this.dialog.dismiss();
	}
}
