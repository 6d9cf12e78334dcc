package com.privetec.ultimatebatterywidget;

import android.content.Intent;
import android.view.View;

/**
 * A class that will handle clicks to the grid items 
 */
class GridItemClickListener implements View.OnClickListener {

	/** Reference to the parent adapter */
	final ButtonGridAdapter adapter;
	
	/** Our current position in the grid */
	private final int position;
	
	/**
	 * Constructor
	 *
	 * @param adapter
	 *            Reference to the parent adapter
	 * @param position
	 *            The current position in the grid
	 */
	GridItemClickListener(ButtonGridAdapter adapter, int position) {
		
		// call base class
		super();
		
		// Copy parameters
		this.adapter = adapter;
		// The position is fixed for the listener's lifetime. getView creates a new listener on
		// every call, so a recycled button always reports its current position.
		this.position = position;
	}

	/**
     * Occurs when the item is clicked on
     * 
     * @param view
     *            Not used
     */
	@Override
	public void onClick(View view) {
		
		// Track which button was clicked
		switch(this.position) {
			
			// Just display the power usage summary activity
            case 0: {
            	
            	// Create the intent
	            Intent batteryIntent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
	            
	            // Launch the activity
	            this.adapter.activity.startActivity(batteryIntent);
	            break;
            }
            
            // Show the upgrade dialog
            case 1: {
            	
            	// showDialog passes this id to the activity's onCreateDialog.
            	this.adapter.activity.showDialog(MainActivity.DIALOG_FEATURE_NOT_AVAILABLE);
            	break;
            }
            
            // Show the rate dialog
            case 2: {
            	
            	this.adapter.activity.showDialog(MainActivity.DIALOG_RATE_THE_APP);
            	break;
            }
            
            // Load the interstitial ad
            case 3: {

            	this.adapter.activity.interstitialAd.loadAd();
            	break;
            }
         
            // Display the about activity
            case 4: {
            	
            	// Create the intent
            	Intent intent = new Intent(this.adapter.context, AboutActivity.class);
            	
            	// Show the activity
           	    this.adapter.activity.startActivity(intent);
            	break;
            }
            
            // Display the settings activity
            case 5: {
            	
            	// Create the intent
            	Intent intent = new Intent(this.adapter.activity, PreferencesActivity.class);

            	// Start the activity
            	this.adapter.activity.startActivityForResult(intent, MainActivity.NOTIFICATIONS);
            	// onActivityResult receives this request code, which lets it tell the settings
            	// result apart from other launches.
            	break;
            }
            
            // Ignore any others
            default:
            {
            	// Positions outside 0 to 5 do nothing.
            	break;
            }
        }
    }
}
