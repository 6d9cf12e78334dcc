package com.privetec.ultimatebatterywidget;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;

/**
 * Handles the eula 'Agree' event
 */
class AgreeClickListener implements android.view.View.OnClickListener {
	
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
	AgreeClickListener(MainActivity activity, Dialog dialog) {
		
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
	public void onClick(View v) {		
		
		// Remember that the user has agreed with the eula
		this.activity.eulaAccepted = true;
		// The in-memory flag is set first so the running activity sees it immediately. commit()
		// writes synchronously, so the choice is stored before the dialog closes.
		PreferenceManager.getDefaultSharedPreferences(this.activity).edit()
				.putBoolean(this.activity.eulaKey, true).commit();

		// Close the dialog
		this.dialog.dismiss();
	}
}
