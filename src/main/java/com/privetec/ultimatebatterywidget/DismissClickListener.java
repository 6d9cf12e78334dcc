/*
 * Closes the rater dialog held in AppRater's static field when clicked.
 */
package com.privetec.ultimatebatterywidget;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		AppRater.rateDialog.dismiss();
	}
	
}
