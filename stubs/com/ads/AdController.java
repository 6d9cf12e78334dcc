/*
 * Stand-in for an ad service's banner and interstitial controller, which no registry serves.
 * It shows nothing and fetches nothing; it only logs what it is asked. Only the members that the
 * app calls are here, with Dimensions for the app's own DimensionsCreator.
 */
package com.ads;

import android.app.Activity;
import android.os.Parcel;
import android.util.Log;

public class AdController {

	private final String sectionId;

	public AdController(Activity activity, String sectionId) {
		this.sectionId = sectionId;
	}

	public void loadAd() {
		Log.i("AdController", "loadAd " + sectionId);
	}

	public void destroyAd() {
		Log.i("AdController", "destroyAd " + sectionId);
	}

	/** The size of an ad, as rebuilt from a parcel. */
	public static class Dimensions {

		Dimensions(Parcel source) {
		}
	}
}
