package com.privetec.ultimatebatterywidget;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the store page of the premium app and closes the parent dialog
 */
class UpgradeClickListener implements View.OnClickListener {

	/** Reference to the parent activity */
	final MainActivity activity;

	/** Reference to the parent dialog */
	private final Dialog dialog;

	/** The store page to open */
	private final String storePage;

	/**
	 * Constructor
	 * 
	 * @param activity
	 *            Reference to the parent activity
	 * @param dialog
	 *            Reference to the parent dialog
	 */
	UpgradeClickListener(MainActivity activity, Dialog dialog) {
		this(activity, dialog, "http://market.android.com/details?id=com.privetec.ultimatebatterywidget_premium");
	}

	/**
	 * Constructor
	 * 
	 * @param activity
	 *            Reference to the parent activity
	 * @param dialog
	 *            Reference to the parent dialog
	 * @param storePage
	 *            The store page to open
	 */
	UpgradeClickListener(MainActivity activity, Dialog dialog, String storePage) {

		// Call base class
		super();

		// Copy parameters
		this.activity = activity;
		this.dialog = dialog;
		this.storePage = storePage;
	}

	/**
	 * Handles the button click event
	 * 
	 * @param v Reference to the view that was clicked  
	 */
	@Override
	public void onClick(View v) {

		// Display the store page
		this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.storePage)));

		// Close the dialog
		this.dialog.dismiss();
	}
}
