package com.privetec.ultimatebatterywidget;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import compat.FeatureGate;

/**
 * Receives battery level changes and updates the user interface
 */
class BatteryLevelReceiver extends BroadcastReceiver {

	/** Reference to the parent activity */
	final MainActivity activity;
	
	/** The scale of the battery level */
	int scale = -1;
	
	/** The raw battery level, out of the total scale */
	int level = -1;
	
	/** The battery level as percent out of 100 */
	int percent = 0;
	
	/** The last displayed battery percentage value */
	int lastPercent = -1;
	
	/** Indicates whether the phone is charging or not */
	boolean charging = false;
	
	/** The battery status intent value */
	int status = -1;
	
	/** The charging plug intent value */
	int plugged = -1;
	
	/** Set when the plugged value is BATTERY_PLUGGED_AC (1) */
	boolean acPlugged = false;
	
	/** Set when the plugged value is BATTERY_PLUGGED_USB (2) */
	boolean usbPlugged = false;
	
	/** Indicates whether the phone is plugged to a wireless charger or not */
	boolean wirelessPlugged = false;
	
	/** Charging prefix text */
	String chargingText;
	
	/** Not Charging prefix text */
	String notChargingText;
	
	/** USB charging suffix text */
	String usbSuffix;
	
	/** AC charging suffix text */
	String acSuffix;
	
	/** Wireless charging suffix text */
	String wirelessSuffix;
	
	/** The current charging suffix text */
	String currentSuffix;
	
	/**
	 * Constructor
	 * 
	 * @param activity
	 *            Reference to the parent activity
	 */
	BatteryLevelReceiver(MainActivity activity) {
		
		// Call base class
		super();
		
		// Copy parameters
		this.activity = activity;
		
		// Cache the localizable strings
		this.chargingText = 
			this.activity.resources.getString(R.string.charging_prefix);
		this.notChargingText = 
			this.activity.resources.getString(R.string.notcharging_prefix);
		// Each suffix is cached with a leading space and parentheses so it can be appended
		// straight after the charging prefix, giving text like "Charging (USB)".
		this.usbSuffix = 
			" (" + this.activity.resources.getString(R.string.charging_usb_suffix) + ")";
		this.acSuffix = 
			" (" +  this.activity.resources.getString(R.string.charging_ac_suffix) + ")";
		this.wirelessSuffix = 
			" (" + this.activity.resources.getString(R.string.charging_wireless_suffix) + ")";
		// The suffix stays empty until a charging update matches a plug type. It is never cleared,
		// so later updates keep the last suffix chosen.
		this.currentSuffix = "";
	}	   
    
	/**
	 * Handles the battery level change intent
	 * 
	 * @param context
	 *            Current context
	 * @param intent
	 *            The background broadcast intent
	 */
	@SuppressLint("InlinedApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Determine if it was an expected intent that caused this handler to trigger
		if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {

			// Get the current battery level and scale
			this.level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			// Missing extras read as -1. The float division keeps the fraction until the final
			// truncation: level 45 of scale 50 gives 90, and level 1 of 3 gives 33.
			this.scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

			// Calculate the percentage
			this.percent = (int) (((float) level / scale) * 100.0f);

			// Check if the percentage, status or plug is different from the last time we were notified
			if (this.percent != this.lastPercent
					|| this.status != intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
					|| this.plugged != intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)) {
				
				// Determine if we are charging or not
				this.status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
				// Any status other than charging, including full or the -1 default, counts as not
				// charging and shows the not-charging prefix.
				this.charging = this.status == BatteryManager.BATTERY_STATUS_CHARGING;
				
				// Read the plug type
				this.plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
				this.acPlugged = this.plugged == BatteryManager.BATTERY_PLUGGED_AC;
				this.usbPlugged = this.plugged == BatteryManager.BATTERY_PLUGGED_USB;
				
				// Only check for the wireless plug value when the feature check allows it
				if (FeatureGate.isWirelessChargingSupported()) {
				
					// Yes; check if this the wireless plug value
					this.wirelessPlugged = this.plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;
				}
				
				// If we are charging, perform further tests
				if (this.charging) {
					
					// These checks run in order, and the last one that matches decides the suffix.
					// Wireless therefore takes precedence over the two checks before it.
					if (this.acPlugged) {
						
						// Use the AC suffix
						this.currentSuffix = this.acSuffix;
					}
					
					if (this.usbPlugged) {
						
						// Use the USB suffix
						this.currentSuffix = this.usbSuffix;
					}
					
					// Are we charging via Wireless?
					if (this.wirelessPlugged) {
						
						// Yes; use the Wireless suffix
						this.currentSuffix = this.wirelessSuffix;
					}
				}
				
				// Update the battery level text
				this.activity.levelText.setText(this.percent
						+ "% - "
						+ (this.charging
								? (this.chargingText + this.currentSuffix)
								: this.notChargingText));

				// Check that the meter has been initialized, as we will attempt
				// to update it below and don't want to cause a crash by calling
				// a method of something that doesn't exist.
				if (this.activity.batteryMeter != null) {
					
					// Update needle target on the meter
					this.activity.batteryMeter.setHandTarget(this.percent);
				}
				
    			// This runs only when the displayed percent or charging state changed, so the
    			// notification is refreshed at the same rate as the text. lastPercent is saved after it.
    			MainActivity.showNotificationIfEnabled(context);
							
				// Save the last displayed percent
				this.lastPercent = this.percent;
			}
		}
	}
}
