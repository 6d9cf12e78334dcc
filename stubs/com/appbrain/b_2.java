/*
 * Stand-in for an ad service's entry point, which the app names under its obfuscated name and no
 * registry serves. It shows nothing and fetches nothing; it only logs what it is asked. Only the
 * members that the app calls are here.
 */
package com.appbrain;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class b_2 {

	private static final Interstitial INTERSTITIAL = new Interstitial();

	private b_2() {
	}

	/** Starts the ad service. */
	public static void a(Context context) {
		Log.i("b_2", "start");
	}

	/** The ad service's interstitial offers. */
	public static Interstitial a() {
		return INTERSTITIAL;
	}

	public static final class Interstitial {

		/** Offers the exit interstitial. */
		public void a(Activity activity) {
			Log.i("b_2", "exit interstitial offered");
		}
	}
}
