package compat;

import android.os.Build;

/**
 * Tells which platform features this device's Android release offers.
 */
public final class FeatureGate {

	private FeatureGate() {
	}

	/**
	 * BatteryManager reports the wireless plug type from API 17 (Jelly Bean MR1) on.
	 */
	public static boolean isWirelessChargingSupported() {
		return Build.VERSION.SDK_INT >= 17;
	}

	/**
	 * Notifications take a large icon from API 11 (Honeycomb) on.
	 */
	public static boolean supportsLargeIcon() {
		return Build.VERSION.SDK_INT >= 11;
	}
}
