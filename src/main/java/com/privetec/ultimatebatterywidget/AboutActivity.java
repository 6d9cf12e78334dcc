/*
 * Shows an untitled about screen that reads the app's own version name from the package manager
 * and hands its close button to a CloseClickListener built with this activity.
 */
package com.privetec.ultimatebatterywidget;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

public class AboutActivity extends Activity {
    /**
     * Display information about the application, such as its version number.
     *
     * @param savedInstanceState The state from which we are re-starting the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android throws if a window feature is requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_about);

        // Starts empty, so if the package lookup fails the label still reads "Version " with
        // nothing after it.
        String versionName = "";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView versionTextView = (TextView) findViewById(R.id.about_version_text);
        versionTextView.setText("Version " + versionName);

        findViewById(R.id.about_close_button).setOnClickListener(new CloseClickListener(this));
    }
}
