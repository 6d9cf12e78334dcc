/*
 * Shows the settings screen, filling a PreferenceActivity from preference definitions in an XML
 * resource.
 */
package com.privetec.ultimatebatterywidget;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class PreferencesActivity extends PreferenceActivity 
{

	  @Override
	  protected void onCreate(Bundle savedInstanceState) 
	  {
	    super.onCreate(savedInstanceState);
	    // The preference screen is defined in R.xml.prefs.
	    addPreferencesFromResource(R.xml.prefs);
	  }

}
