/*
 * Marks the rate prompt as never to show again, then closes AppRater's shared dialog.
 */
package com.privetec.ultimatebatterywidget;

import android.content.SharedPreferences;
import android.view.View;

class NoThanksClickListener implements View.OnClickListener {

	private final SharedPreferences.Editor editor;
	
	NoThanksClickListener(SharedPreferences.Editor editor) {
		this.editor = editor;
	}

	@Override
	public void onClick(View v) {

		if (editor != null) {
			// maybeShowRater returns early once this flag is true.
			editor.putBoolean( "dontshowagain", true ).commit();
		}
		
		AppRater.rateDialog.dismiss();
	}
	
}
