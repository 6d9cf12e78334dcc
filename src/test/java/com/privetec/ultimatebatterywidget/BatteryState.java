/*
 * Sends the battery intent that tests use before and during launches. Because the broadcast is
 * sticky, receivers registered after it was sent still get the latest state.
 */
package com.privetec.ultimatebatterywidget;

import android.content.Intent;
import android.os.BatteryManager;

import org.robolectric.RuntimeEnvironment;

/**
 * Sets the device's battery state as Android does: a sticky ACTION_BATTERY_CHANGED broadcast.
 */
final class BatteryState {

	private BatteryState() {
	}

	static void send(int level, int scale, int status, int plugged) {
		Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
		// The app shows level/scale truncated, so 149 of 150 gives 99%.
		intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
		intent.putExtra(BatteryManager.EXTRA_SCALE, scale);
		intent.putExtra(BatteryManager.EXTRA_STATUS, status);
		intent.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
		RuntimeEnvironment.getApplication().sendStickyBroadcast(intent);
	}
}
