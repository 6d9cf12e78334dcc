package com.privetec.ultimatebatterywidget;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens this app's store page, so the user can review it, and closes the parent dialog
 */
class ReviewClickListener implements View.OnClickListener {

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
	ReviewClickListener(MainActivity activity, Dialog dialog) {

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

		// Display this app's page in the store
		this.activity.startActivity(new Intent(Intent.ACTION_VIEW,
			Uri.parse("market://details?id=" + this.activity.getPackageName())));

		// Close the dialog
		this.dialog.dismiss();
	}
}
