package com.privetec.ultimatebatterywidget;

import android.app.Dialog;

/**
 * Opens this app's store page, so the user can review it, and closes the parent dialog
 */
class ReviewClickListener extends UpgradeClickListener {

	/**
	 * Constructor
	 * 
	 * @param activity
	 *            Reference to the parent activity
	 * @param dialog
	 *            Reference to the parent dialog
	 */
	ReviewClickListener(MainActivity activity, Dialog dialog) {
		super(activity, dialog, "market://details?id=" + activity.getPackageName());
	}
}
