/*
 * Tests drive BatteryAppWidgetProvider through Robolectric's AppWidgetManager shadow and real
 * broadcasts, then inspect the gauge PNGs it writes to the external cache directory. Renders
 * alternate between battery_image1.png and battery_image2.png, and the other file is deleted, so
 * whichever file exists shows which render came last. Sending a level equal to the last rendered
 * one writes nothing. The enable test reads the repeating alarm from ShadowAlarmManager, and the
 * disable test checks that the alarm is gone and both images are deleted.
 */
package com.privetec.ultimatebatterywidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;

/**
 * The provider keeps the last rendered level in static fields for the life of the process, so
 * each test here uses levels of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryAppWidgetProviderTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private final AppWidgetManager widgets = AppWidgetManager.getInstance(app);

	/**
	 * The two alternating image paths. Tests mostly check only whether each file exists.
	 */
	private final File image1 = new File(app.getExternalCacheDir(), "battery_image1.png");

	private final File image2 = new File(app.getExternalCacheDir(), "battery_image2.png");

	private void broadcast(Intent intent) {
		// sendBroadcast only queues delivery. Idling the main looper runs the receivers before the
		// asserts that follow.
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void level(int percent) {
		// Only the percent varies. The battery is always discharging and unplugged here.
		BatteryState.send(percent, 100, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
	}

	@Test
	public void placedWidgetsShowTheRenderedGaugeAndATapOpensTheApp() {
		level(23);
		// Placing widgets triggers a render of the 23% gauge. In these tests the first render
		// lands in image2.
		int[] ids = shadowOf(widgets).createWidgets(BatteryAppWidgetProvider.class, R.layout.widget_layout, 2);

		assertTrue(image2.isFile());
		assertEquals(411, BitmapFactory.decodeFile(image2.getPath()).getWidth());
		for (int id : ids) {
			ImageView view = (ImageView) shadowOf(widgets).getViewFor(id).findViewById(R.id.image);
			assertNotNull(view.getDrawable());
			// Each widget image carries a click intent that starts MainActivity.
			// getNextStartedActivity removes one intent per call, so the loop checks each widget
			// separately.
			view.performClick();
			assertEquals(MainActivity.class.getName(),
					shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void redrawBroadcastsRenderANewLevelToTheOtherFileName() {
		level(31);
		shadowOf(widgets).createWidget(BatteryAppWidgetProvider.class, R.layout.widget_layout);
		assertTrue(image2.isFile());

		level(32);
		// The app's own redraw action with a new level renders to image1 and deletes image2.
		broadcast(new Intent(MainActivity.BATTERY_INTENT_ACTION));
		assertTrue(image1.isFile());
		assertFalse(image2.exists());

		level(33);
		// Battery-low and battery-okay broadcasts also redraw, and each flips the file again.
		broadcast(new Intent(Intent.ACTION_BATTERY_LOW));
		assertTrue(image2.isFile());
		assertFalse(image1.exists());

		level(34);
		broadcast(new Intent(Intent.ACTION_BATTERY_OKAY));
		assertTrue(image1.isFile());

		// The same level again renders nothing.
		image1.delete();
		// image1 was deleted first so that a skipped render shows up: a redraw would have made one
		// of the files reappear.
		broadcast(new Intent(MainActivity.BATTERY_INTENT_ACTION));
		assertFalse(image1.exists());
		assertFalse(image2.exists());
	}

	@Test
	public void enablingSetsTheRepeatingAlarmAndDisablingCancelsItAndDeletesTheImages() throws Exception {
		level(15);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

		// setClass makes the enable broadcast explicit to the provider, as the system sends it.
		broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setClass(app, BatteryAppWidgetProvider.class));
		// Exactly one alarm: RTC, so it does not wake the device, repeating every 300,000 ms (five
		// minutes), and its PendingIntent carries the redraw action.
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
		assertEquals(AlarmManager.RTC, alarm.type);
		assertEquals(5 * 60 * 1000, alarm.interval);
		assertEquals(MainActivity.BATTERY_INTENT_ACTION, shadowOf(alarm.operation).getSavedIntent().getAction());

		shadowOf(widgets).createWidget(BatteryAppWidgetProvider.class, R.layout.widget_layout);
		// An image created by hand shows that disabling deletes files already on disk, not only
		// those rendered in this test.
		assertTrue(image1.createNewFile());
		broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(app, BatteryAppWidgetProvider.class));
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertFalse(image1.exists());
		assertFalse(image2.exists());
	}

	@Test
	public void leavingMainActivityRedrawsTheWidget() {
		level(51);
		shadowOf(widgets).createWidget(BatteryAppWidgetProvider.class, R.layout.widget_layout);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("eula_1", true).commit();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

		level(52);
		// Pausing MainActivity leads to a widget redraw. The level moved from 51 to 52, so the
		// render flips to image1.
		main.pause();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(image1.isFile());
		assertFalse(image2.exists());
	}
}
