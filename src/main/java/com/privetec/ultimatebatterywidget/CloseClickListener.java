package com.privetec.ultimatebatterywidget;

import android.view.View;

/**
 * Closes the about screen when clicked
 */
class CloseClickListener implements View.OnClickListener {

	/** Reference to the parent activity */
	final AboutActivity activity;

	/**
	 * Constructor
	 * 
	 * @param activity
	 *            Reference to the parent activity
	 */
	CloseClickListener(AboutActivity activity) {

		// Call base class
		super();

		// Copy parameters
		this.activity = activity;
	}

	/**
	 * Handles the button click event
	 * 
	 * @param v Reference to the view that was clicked  
	 */
	@Override
	public void onClick(View v) {

		// Close the activity
		this.activity.finish();
	}
}
