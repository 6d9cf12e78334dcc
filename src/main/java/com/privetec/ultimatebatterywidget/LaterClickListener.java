package com.privetec.ultimatebatterywidget;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;

/**
 * Remind me later event listener
 */
class LaterClickListener implements View.OnClickListener
{	
	/** Reference to the creating activity */
	final PurchaseActivity activity;
	
	/** Reference to the parent context */
	private final Context context;
	
	/**
	 * Constructor
	 * 
	 * @param activity
	 *            Reference to the creating activity
	 * @param context
	 *            Reference to the parent context
	 */
	LaterClickListener(PurchaseActivity activity, Context context) {
		
		// call base class
		super();
		
		// Copy parameters
		this.activity = activity;
		// Both purchase buttons reset app_launch_count to 0, so the key must stay identical in
		// both listeners and wherever the count is read.
		this.context = context;
	}

	/**
	 * Handles the remind me later event
	 * 
	 * @param v
	 *            The view that was clicked on
	 */
	@Override
	public void onClick(View v) {

		// Reset the app launch count
		PreferenceManager.getDefaultSharedPreferences(this.context).edit()
			.putInt("app_launch_count", 0).commit();
		
		// Close the activity
		this.activity.finish();
	}
}
