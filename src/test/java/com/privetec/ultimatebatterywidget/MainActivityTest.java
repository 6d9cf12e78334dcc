package com.privetec.ultimatebatterywidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.BatteryManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launchShowsLevelGaugeAndSixLabelledButtons() {
		BatteryState.send(57, 100, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("57% - Not charging", ((TextView) activity.findViewById(R.id.levelText)).getText().toString());
		assertTrue(activity.findViewById(R.id.BatteryMeter).isShown());
		GridView grid = (GridView) activity.findViewById(R.id.gridView);
		assertEquals(6, grid.getChildCount());
		String[] labels = {"About", "Upgrade", "Rate", "More Apps", "My Battery", "Settings"};
		for (int i = 0; i < labels.length; i++) {
			assertEquals(labels[i], ((Button) grid.getChildAt(i).findViewById(R.id.Button)).getText().toString());
		}
	}
}
