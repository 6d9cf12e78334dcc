/*
 * Stand-in for the crash-reporting library that the app names under its obfuscated name and no
 * registry serves. It sends nothing anywhere: start is a no-op and handled exceptions go to the
 * log. Only the members that the app calls are here.
 */
package com.a.a;

import android.content.Context;
import android.util.Log;

public final class c {

	private c() {
	}

	/** Starts crash reporting with the given key. */
	public static void a(Context context, String key) {
	}

	/** Reports a handled exception. */
	public static void a(String tag, String message, Throwable error) {
		Log.e(tag, message, error);
	}
}
