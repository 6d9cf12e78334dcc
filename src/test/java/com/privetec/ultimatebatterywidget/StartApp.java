package com.privetec.ultimatebatterywidget;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * The start: runs the app in Robolectric as Android would (not a test; surefire's default includes
 * leave it out). The battery state comes from the command line as a sticky ACTION_BATTERY_CHANGED,
 * MainActivity is launched and what its screen shows is written to a PNG; the widget is placed as
 * a home screen would place it and its image is kept.
 *
 * mvn test -Dtest=StartApp [-Dlevel=75] [-Dscale=100] [-Dstatus=discharging|charging|full|not_charging]
 *          [-Dplug=none|ac|usb|wireless] [-Dscreen=target/screen.png] [-Dwidget=target/widget.png]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	private static final List<String> STATUS = Arrays.asList("", "unknown", "charging", "discharging", "not_charging", "full");
	private static final List<String> PLUG = Arrays.asList("none", "ac", "usb", "", "wireless");

	@Test
	public void start() throws Exception {
		BatteryState.send(Integer.getInteger("level", 75), Integer.getInteger("scale", 100),
				STATUS.indexOf(System.getProperty("status", "discharging")),
				PLUG.indexOf(System.getProperty("plug", "none")));

		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Frames at 60 per second for five seconds, so the gauge's needle swings to its target.
		for (int frame = 0; frame < 300; frame++) {
			screen.draw(canvas);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
		File screenFile = new File(System.getProperty("screen", "target/screen.png"));
		try (FileOutputStream out = new FileOutputStream(screenFile)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Level text: " + ((TextView) activity.findViewById(R.id.levelText)).getText());
		System.out.println("EULA accepted: " + activity.eulaAccepted);
		System.out.println("Screen: " + screenFile.getAbsolutePath());

		AppWidgetManager widgets = AppWidgetManager.getInstance(activity);
		shadowOf(widgets).createWidget(BatteryAppWidgetProvider.class, R.layout.widget_layout);
		File image = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "battery_image2.png");
		File widgetFile = new File(System.getProperty("widget", "target/widget.png"));
		Files.copy(image.toPath(), widgetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		System.out.println("Widget: " + widgetFile.getAbsolutePath());
	}
}
