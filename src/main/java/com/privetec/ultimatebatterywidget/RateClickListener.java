/*
 * Opens the app's store page using the package name AppRater saved, marks the prompt as never to
 * show again, and closes the dialog.
 */
package com.privetec.ultimatebatterywidget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

class RateClickListener implements View.OnClickListener {

	private final Context context;
	private final SharedPreferences.Editor editor;
	
	RateClickListener(Context context, SharedPreferences.Editor editor) {
		this.context = context;
		this.editor = editor;
	}
	
	@Override
	public void onClick(View v) {
		// Intent to open this app's page in the Google Play Store
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AppRater.packageName ));
		// NEW_TASK is needed when the context is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity( intent );
		
		if (editor != null) {
			editor.putBoolean("dontshowagain", true).commit();
		}
		
		AppRater.rateDialog.dismiss();
	}

}
