/*
 * Tests start MainActivity after a sticky battery broadcast and check the level text, the gauge,
 * the six-button grid, and the dialogs and activities those buttons open. Without "eula_1" a
 * launch shows the EULA dialog first; launchWithEulaAccepted sets that flag so the grid can be
 * used directly. Battery changes after launch go through battery(), which idles the main looper so
 * MainActivity's receiver has run before the text is read. The needle position is read from the
 * meter's saved instance state.
 */
package com.privetec.ultimatebatterywidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static MainActivity launch() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// Runs work queued during setup, such as the first battery update, before the caller
		// inspects views.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static MainActivity launchWithEulaAccepted() {
		// The EULA flag is stored under the versioned key "eula_1", as the EULA tests confirm.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("eula_1", true).commit();
		return launch();
	}

	private static void battery(int level, int scale, int status, int plugged) {
		BatteryState.send(level, scale, status, plugged);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String levelText(MainActivity activity) {
		return ((TextView) activity.findViewById(R.id.levelText)).getText().toString();
	}

	private static float handTarget(MainActivity activity) {
		// Reads the needle target the meter saves in its state Bundle under "handTarget". It
		// follows the last battery percent.
		return ((Bundle) activity.batteryMeter.onSaveInstanceState()).getFloat("handTarget");
	}

	private static Button gridButton(MainActivity activity, int position) {
		GridView grid = (GridView) activity.findViewById(R.id.gridView);
		// Each grid cell is a layout whose Button has id R.id.Button. Positions follow the label
		// order checked in the first test.
		return (Button) grid.getChildAt(position).findViewById(R.id.Button);
	}

	@Test
	public void launchShowsLevelGaugeAndSixLabelledButtons() {
		BatteryState.send(57, 100, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		MainActivity activity = launch();

		// Discharging and unplugged reads "Not charging", with no plug in parentheses.
		assertEquals("57% - Not charging", levelText(activity));
		assertTrue(activity.findViewById(R.id.BatteryMeter).isShown());
		GridView grid = (GridView) activity.findViewById(R.id.gridView);
		assertEquals(6, grid.getChildCount());
		String[] labels = {"My Battery", "Upgrade", "Rate", "More Apps", "About", "Settings"};
		for (int i = 0; i < labels.length; i++) {
			assertEquals(labels[i], gridButton(activity, i).getText().toString());
		}
	}

	@Test
	@Config(qualifiers = "+land")
	public void inLandscapeTheSixButtonsStandInTwoRowsBesideTheGauge() {
		BatteryState.send(57, 100, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		MainActivity activity = launch();

		GridView grid = (GridView) activity.findViewById(R.id.gridView);
		assertEquals(6, grid.getChildCount());
		// In landscape, cells 0 and 2 share a top edge, so the first three cells form one row and
		// cell 3 starts a lower one. The cell height equals the gauge face bitmap's height.
		assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(2).getTop());
		assertTrue(grid.getChildAt(3).getTop() > grid.getChildAt(2).getTop());
		assertEquals(grid.getChildAt(0).getHeight(), activity.faceBitmap.getHeight());
	}

	@Test
	public void batteryUpdatesRewriteTheLevelTextWithThePlugAndMoveTheNeedle() {
		BatteryState.send(50, 100, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		MainActivity activity = launchWithEulaAccepted();

		battery(61, 100, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
		assertEquals("61% - Charging (AC)", levelText(activity));
		// The needle target is the percent as a float, 61 → 61f.
		assertEquals(61f, handTarget(activity), 0f);

		battery(62, 100, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB);
		assertEquals("62% - Charging (USB)", levelText(activity));

		battery(63, 100, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_WIRELESS);
		assertEquals("63% - Charging (Wireless)", levelText(activity));

		// A full battery on the charger is not charging; the percent is truncated from level/scale.
		battery(149, 150, BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_AC);
		// 149 * 100 / 150 = 99.33, which truncates to 99. FULL status reads "Not charging" even on
		// AC, and the needle target is also 99.
		assertEquals("99% - Not charging", levelText(activity));
		assertEquals(99f, handTarget(activity), 0f);
	}

	@Test
	public void pluggingOrUnpluggingAtAnUnchangedPercentRewritesTheLevelText() {
		BatteryState.send(40, 100, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		MainActivity activity = launchWithEulaAccepted();

		// 80 of 200 is still 40%, so the percent is unchanged, yet the text is rewritten for the
		// new charging state and plug.
		battery(80, 200, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
		assertEquals("40% - Charging (AC)", levelText(activity));

		// Same percent and same charging status, but a different plug still rewrites the text.
		battery(40, 100, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB);
		assertEquals("40% - Charging (USB)", levelText(activity));

		battery(40, 100, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		assertEquals("40% - Not charging", levelText(activity));
	}

	@Test
	public void agreeingToTheEulaStoresItUnderTheVersionedKeySoTheNextLaunchSkipsIt() {
		BatteryState.send(50, 100, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		launch();
		Dialog eula = ShadowDialog.getLatestDialog();
		assertTrue(eula.isShowing());

		// OK stores the flag and dismisses the dialog.
		eula.findViewById(R.id.buttonOK).performClick();

		assertFalse(eula.isShowing());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getBoolean("eula_1", false));
		launch();
		// The relaunch shows no new dialog, so the latest dialog is still the same EULA object.
		assertSame(eula, ShadowDialog.getLatestDialog());
	}

	@Test
	public void cancellingTheEulaClosesTheApp() {
		BatteryState.send(50, 100, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		MainActivity activity = launch();

		// Cancel finishes the activity rather than only closing the dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonCancel).performClick();

		assertTrue(activity.isFinishing());
	}

	@Test
	public void theEulaStateSurvivesARotation() {
		BatteryState.send(50, 100, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonOK).performClick();

		// recreate destroys and rebuilds the activity through saved state. eulaAccepted and
		// eulaKey must come back intact.
		controller.recreate();

		assertTrue(controller.get().eulaAccepted);
		assertEquals("eula_1", controller.get().eulaKey);
	}

	@Test
	public void gridButtonsOpenBatteryUsageTheAdAboutAndSettings() {
		BatteryState.send(50, 100, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		MainActivity activity = launchWithEulaAccepted();
		ShadowActivity shadow = shadowOf(activity);

		gridButton(activity, 0).performClick();
		// Position 0, "My Battery", starts the system battery usage screen.
		assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadow.getNextStartedActivity().getAction());

		gridButton(activity, 3).performClick();
		// Position 3 starts no activity, so its effect is checked through the AdController log
		// line.
		assertTrue(ShadowLog.getLogsForTag("AdController").stream()
				.anyMatch(log -> log.msg.equals("loadAd YOUR_INTERSTITIAL_SECTION_ID")));

		gridButton(activity, 4).performClick();
		assertEquals(AboutActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

		gridButton(activity, 5).performClick();
		ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
		assertEquals(PreferencesActivity.class.getName(), settings.intent.getComponent().getClassName());
		// Settings is started for a result with request code 323.
		assertEquals(323, settings.requestCode);
	}

	/** Opens the grid button's dialog twice: its first button opens the store page, the second only closes. */
	private static void assertDialogOpensStorePageOrCloses(MainActivity activity, int position,
			String open, String storePage, String close) {
		ShadowActivity shadow = shadowOf(activity);
		// First opening: the open button starts the store page and dismisses the dialog.
		gridButton(activity, position).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		Ui.button(dialog.getWindow().getDecorView(), open).performClick();
		assertEquals(storePage, shadow.getNextStartedActivity().getDataString());
		assertFalse(dialog.isShowing());

		// The second click looks for its button in the dialog captured on the first opening, so
		// this relies on the grid button showing that same Dialog again.
		gridButton(activity, position).performClick();
		Ui.button(dialog.getWindow().getDecorView(), close).performClick();
		assertFalse(dialog.isShowing());
		// The close button starts nothing. The store intent was already taken by the earlier
		// getNextStartedActivity, so the queue is empty.
		assertNull(shadow.getNextStartedActivity());
	}

	@Test
	public void upgradeAndRateDialogsOpenTheirStorePagesOrClose() {
		BatteryState.send(50, 100, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		MainActivity activity = launchWithEulaAccepted();

		assertDialogOpensStorePageOrCloses(activity, 1, "Upgrade Battery Widget",
				"http://market.android.com/details?id=com.privetec.ultimatebatterywidget_premium", "Maybe later");
		assertDialogOpensStorePageOrCloses(activity, 2, "Rate now",
				"market://details?id=com.privetec.ultimatebatterywidget", "No, thanks");
	}

	@Test
	public void aboutShowsTheVersionNameAndCloses() {
		// AboutActivity needs no battery state or EULA flag.
		AboutActivity about = Robolectric.setupActivity(AboutActivity.class);

		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_version_text)).getText().toString());
		// The close button's listener finishes the activity.
		about.findViewById(R.id.about_close_button).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void backOffersTheExitInterstitialAndFinishes() {
		BatteryState.send(50, 100, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		MainActivity activity = launchWithEulaAccepted();

		// Back logs the exit interstitial offer under tag "b_2" and then finishes the activity.
		activity.onBackPressed();

		assertTrue(ShadowLog.getLogsForTag("b_2").stream()
				.anyMatch(log -> log.msg.equals("exit interstitial offered")));
		assertTrue(activity.isFinishing());
	}
}
