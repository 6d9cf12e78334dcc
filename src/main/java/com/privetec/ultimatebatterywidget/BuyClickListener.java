package com.privetec.ultimatebatterywidget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;

/**
 * Handles the buy event
 */
class BuyClickListener implements View.OnClickListener {

	/** Reference to the parent activity */
	final PurchaseActivity activity;
	
	/** Reference to the parent context */
	private final Context context;
	
	/**
	 * Constructor
	 * 
	 * @param activity
	 *            Reference to the parent activity
	 * @param context
	 *            Reference to the parent context
	 */
	BuyClickListener(PurchaseActivity activity, Context context)
	{
		// call base class
		super();
		
		// Copy parameters
		this.activity = activity;
		this.context = context;
	}

	/**
	 * Handles the buy event
	 * 
	 * @param v
	 *            The view that was clicked on
	 */
	@Override
	public void onClick(View v) {

		// Display the store page of the premium app
		Intent myIntent = new Intent(Intent.ACTION_VIEW, 
			Uri.parse("http://market.android.com/details?id=com.privetec.ultimatebatterywidget_premium"));
		// The launch count is reset after the store page starts, and this key must match the one
		// LaterClickListener resets. commit() writes before the activity finishes.
		this.activity.startActivity(myIntent);

		// Reset the app launch count
		PreferenceManager.getDefaultSharedPreferences(this.context).edit()
			.putInt("app_launch_count", 0).commit();
		
		// Close the activity
		this.activity.finish();
	}
}
