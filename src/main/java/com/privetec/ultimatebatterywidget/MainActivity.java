/*
 * Runs the app's main screen, which shows a battery meter and an icon grid, and builds an optional
 * ongoing status-bar notification whose large icon is a gauge drawn on a Canvas in unit
 * coordinates. onCreate sets up ads, points the meter's hand at the current battery percent, and
 * on a fresh start checks the EULA, schedules the reminder alarm and increments a launch counter;
 * after recreation it restores the EULA state from the bundle instead. onResume registers a
 * BatteryLevelReceiver for ACTION_BATTERY_CHANGED and onPause unregisters it, after broadcasting
 * BATTERY_INTENT_ACTION to the widget provider. The notification choice is stored as
 * NotificationStatus in MyUserPrefs, written by onActivityResult and read by
 * showNotificationIfEnabled.
 */
package com.privetec.ultimatebatterywidget;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import compat.FeatureGate;

import com.ads.AdController;

public class MainActivity extends Activity {
	/**
	 * Action of the explicit broadcast that onPause sends to BatteryAppWidgetProvider.
	 */
	public static final String BATTERY_INTENT_ACTION = "com.privetec.ultimatebatterywidget.BATTERY_INTENT";

	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog.
	 */
	static final int DIALOG_FEATURE_NOT_AVAILABLE = 3;
	static final int DIALOG_RATE_THE_APP = 10;

	/**
	 * Request code that onActivityResult matches to copy the notification checkbox into
	 * MyUserPrefs.
	 */
	static final int NOTIFICATIONS = 323;

	/**
	 * postBatteryNotification and cancelNotification both use this id, so each post replaces the
	 * previous notification and one cancel removes it.
	 */
	private static final int STATUSNOTIFY_ID = 9130401;	// a semi-unique ID number

	/**
	 * Joined with the package versionCode to form eulaKey, so versionCode 12 gives "eula_12" and
	 * each new version asks for acceptance again.
	 */
	private final String eulaPrefix = "eula_";
	/**
	 * Kept across recreation through onSaveInstanceState and onRestoreInstanceState.
	 */
	boolean eulaAccepted = false;

	String eulaKey = "";

	/**
	 * Created on every onCreate, but only loaded on a fresh start; both controllers are destroyed
	 * in onDestroy.
	 */
	private AdController bannerAd;
	AdController interstitialAd;

	/**
	 * Set to this activity in onCreate and used as the Context for notification posting.
	 */
	private Context appContext;
	/**
	 * Replaced with a new receiver on each onResume; unregisterBatteryReceiver removes whichever
	 * one was registered last.
	 */
	private BroadcastReceiver batteryReceiver;

	BatteryMeter batteryMeter = null;
	TextView levelText = null;
	Resources resources = null;

	/**
	 * Built by rebuildBitmaps, which recycles the old pair before replacing it.
	 */
	Bitmap faceBitmap;
	Bitmap glareBitmap;
	ButtonGridAdapter adapter;
	/**
	 * Set from the orientation in onCreate; if the orientation is neither landscape nor portrait,
	 * both keep their previous values.
	 */
	int itemWidth;
	int padding;

	/**
	 * bodyRect and these paints are created by initPaints in unit coordinates and used by
	 * drawFace, so initPaints must run before any drawFace call.
	 */
	private RectF bodyRect;
	private Paint bodyFillPaint;
	private Paint embossPaint;
	private Paint rimPaint;
	private Paint shadowPaint;
	private Paint embossDarkPaint;
	private Paint glossPaint;

	/**
	 * Draws a round gauge 64dp square, e.g. 128 px at density 2. The canvas is scaled by the icon
	 * size, so every rectangle, stroke width and text size below is a fraction of the icon. Layers
	 * are painted in order and each covers the one before. The hand is rotated by level, which is
	 * expected to be a percent from 0 to 100.
	 */
	private static Bitmap createIcon(Context context, int level) {
		final int iconSize = (int)(64*context.getResources().getDisplayMetrics().density);
		// With scale 1, u is 0, so innerRect is the whole unit square; a smaller scale would
		// shrink every ring inward by u on each side.
		final float scale = 1;
		final float u = (1-scale)/2;

		Bitmap bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.scale(iconSize, iconSize);
		RectF r = new RectF(0, 0, 1, 1);
		RectF innerRect = new RectF(0+u, 0+u, 1-u, 1-u);

		RectF rimRect = new RectF();
		// Inset 0.08 on each side, so the rim spans 0.08 to 0.92.
		rimRect.set(innerRect.left+0.08f, r.top+0.08f, innerRect.right-0.08f, r.bottom-0.08f);
		RectF accentRect = new RectF();
		accentRect.set(innerRect.left+0.1f, r.top+0.1f, innerRect.right-0.1f, r.bottom-0.1f);
		RectF faceRect = new RectF(innerRect.left+0.1f, r.top+0.1f, innerRect.right-0.1f, r.bottom-0.1f);
		RectF glassRect = new RectF(innerRect.left+0.1f, r.top+0.1f, innerRect.right-0.1f, r.bottom-0.1f);
		RectF shadowRect = new RectF(innerRect.left+0.1f-0.01f, r.top+0.1f-0.01f, innerRect.right-0.1f+0.01f, r.bottom-0.1f+0.01f);
		// arcRect spans 0.02 to 0.98. xarcRect is inset a further 0.175 (0.195 to 0.805) and
		// carries the tick ring. barsRect is inset 0.213 (0.233 to 0.767) and carries the coloured
		// arc.
		RectF arcRect = new RectF(); arcRect.set(innerRect.left+0.02f, innerRect.top+0.02f, innerRect.right-0.02f, innerRect.bottom-0.02f);
		RectF xarcRect = new RectF(); xarcRect.set(arcRect.left+0.175f, arcRect.top+0.175f, arcRect.right-0.175f, arcRect.bottom-0.175f);
		RectF barsRect = new RectF(); barsRect.set(arcRect.left+0.213f, arcRect.top+0.213f, arcRect.right-0.213f, arcRect.bottom-0.213f);


		Paint facePaint = new Paint();
		facePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		// The centre at y 0.1 lightens the top of the face; rimPaintA reverses the two colours so
		// the rim is shaded the opposite way.
		facePaint.setShader(new RadialGradient(0.5f, 0.1f, 0.9f, Color.rgb(0xFF, 0xFF, 0xFF), Color.rgb(0x33, 0x33, 0x33), Shader.TileMode.CLAMP));

		Paint rimPaintA = new Paint();
		rimPaintA.setFlags(Paint.ANTI_ALIAS_FLAG);
		rimPaintA.setShader(new RadialGradient(0.5f, 0.1f, 0.9f, Color.rgb(0x33, 0x33, 0x33), Color.rgb(0xFF, 0xFF, 0xFF), Shader.TileMode.CLAMP));

		Paint accentPaint = new Paint();
		accentPaint.setColor(Color.rgb(0x21, 0x6e, 0xda));	// Accent Blue

		Paint accentGlow = new Paint();
		accentGlow.setShader(new RadialGradient(0.5f, 0.8f, 0.55f, Color.argb(0xFF, 0x4F, 0xEE, 0xFF), Color.argb(0x00, 0x4F, 0xEE, 0xFF), Shader.TileMode.CLAMP));

		Paint glassPaint = new Paint();
		glassPaint.setShader(new RadialGradient(0.5f, 0.8f, 0.45f, Color.argb(0xCC, 0xFF, 0xFF, 0xFF), Color.argb(0x00, 0xFF, 0xFF, 0xFF), Shader.TileMode.CLAMP));

		Paint redArcPaint = new Paint();
		redArcPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		{
			// SweepGradient angles start at the positive x axis and run clockwise, so stop 0.44 is
			// 158.4°, 0.50 is 180°, 0.75 is 270° (straight up) and 1.00 is 360°. The arc drawn
			// later runs from 160° to 380°, so it starts red, turns orange at the top and ends
			// green.
			int[] colors = new int[] {
					Color.rgb(0, 0xFF, 0),		// Green
					Color.rgb(0xFF, 0, 0),		// Red
					Color.rgb(0xFF, 0, 0),		// Red
					Color.rgb(0xFF, 127, 0),	// Orange
					Color.rgb(0, 0xFF, 0),		// Green
			};
			float[] stops = new float[] {
					0.00f,
					0.44f,
					0.50f,
					0.75f,
					1.00f,
			};
			redArcPaint.setShader(new SweepGradient(0.5f, 0.5f, colors, stops));
		}
		redArcPaint.setStyle(Paint.Style.STROKE);
		// Stroke widths are in unit coordinates, so 0.075 is 7.5% of the icon's width.
		redArcPaint.setStrokeWidth(0.075f);

		Paint xarcPaint = new Paint();
		xarcPaint.setStyle(Paint.Style.STROKE);
		xarcPaint.setColor(0xCFF8F8F8);
		xarcPaint.setStrokeWidth(0.075f);
		xarcPaint.setAntiAlias(true);
		xarcPaint.setShadowLayer(0.005f, 0, 0.002f, 0x7f000000);

		Paint edgePaint = new Paint();
		edgePaint.setAntiAlias(true);
		edgePaint.setStyle(Paint.Style.STROKE);
		edgePaint.setColor(0x4f000000);
		edgePaint.setStrokeWidth(0.01f);

		Paint shadePaint = new Paint();
		shadePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		{
			int[] colors = new int[] {
					0x00000000,
					0xAA000000,
					0xEE000000,
					0xFF000000,
			};
			float[] stops = new float[] {
					0.00f,
					0.80f,
					0.90f,
					1.00f,
			};
			// Transparent up to 80% of the 0.8 radius, then darkening to opaque black, which
			// shades only the outer edge of the face.
			shadePaint.setShader(new RadialGradient(0.5f, 0.5f, 0.8f, colors, stops, Shader.TileMode.CLAMP));
		}

		Paint outlinePaint = new Paint();
		outlinePaint.setAntiAlias(true);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setColor(0x4f333633);
		outlinePaint.setStrokeWidth(0.005f);

		Paint darkTickPaint = new Paint();
		darkTickPaint.setStyle(Paint.Style.STROKE);
		darkTickPaint.setColor(0xFF151515);
		darkTickPaint.setStrokeWidth(0.005f);
		darkTickPaint.setAntiAlias(true);

		Paint tickLabelPaint = new Paint();
		tickLabelPaint.setStyle(Paint.Style.FILL);
		tickLabelPaint.setColor(0xDD111111);
		tickLabelPaint.setAntiAlias (true);
		tickLabelPaint.setTypeface(Typeface.DEFAULT_BOLD);
		tickLabelPaint.setShadowLayer (0.067f, 0, 0, 0xFFFFFFFF);
		tickLabelPaint.setTextSize(0.06f);
		tickLabelPaint.setTypeface (Typeface.DEFAULT_BOLD);
		tickLabelPaint.setTextAlign(Paint.Align.CENTER);

		Paint titlePaint = new Paint();
		titlePaint.setColor(0xFF444444);
		titlePaint.setAntiAlias(true);
		titlePaint.setDither(true);
		titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
		titlePaint.setTextAlign(Paint.Align.CENTER);
		titlePaint.setTextSize(0.053f);	
		titlePaint.setShadowLayer(0.0001f, 0.0009f, 0.0009f, 0xFFFFFFFF);
		titlePaint.setTextScaleX(0.9f);

		accentRect.set(innerRect.left+0.1f, r.top+0.1f, innerRect.right-0.1f, r.bottom-0.1f);
		Path tpath = new Path();
		RectF oval = new RectF(innerRect.left+0.13f, r.top+0.13f, innerRect.right-0.13f, r.bottom-0.13f);
		tpath.addArc(oval, -180, -180);

		final Paint eggPaint = new Paint();
		eggPaint.setColor(Color.rgb(0x66,0x66,0x66));	// Gunmetal
		eggPaint.setAntiAlias(true);
		eggPaint.setTextAlign(Paint.Align.CENTER);
		eggPaint.setTextSize(0.12f);
		eggPaint.setShader(new RadialGradient(0.5f, 0.9f, 0.22f, Color.rgb(0x33,0x33,0x33), Color.rgb(0x66,0x66,0x66), Shader.TileMode.CLAMP));
		eggPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/DS-DIGI.TTF"));

		Paint handPaint = new Paint();
		handPaint.setAntiAlias(true);
		handPaint.setColor(0xff392F2C);
		handPaint.setShadowLayer (0.01f, -0.005f, -0.005f, 0x7f000000);
		handPaint.setStyle(Paint.Style.FILL);

		Path handPath = new Path();
		// The hand points straight up before rotation. Its tail is at y 0.65, it widens to ±0.010
		// at y about 0.643, and it tapers to ±0.002 at the tip, y 0.17. A hub circle of radius
		// 0.025 at the centre is added to the same path.
		handPath.moveTo(0.5f, 0.5f+0.5f*0.30f);
		handPath.lineTo(0.5f-0.010f, 0.64299995f);
		handPath.lineTo(0.500f-0.002f, 0.5f-0.330f);
		handPath.lineTo(0.500f+0.002f, 0.5f-0.330f);
		handPath.lineTo(0.500f+0.010f, 0.64299995f);
		handPath.lineTo(0.5f, 0.5f+0.5f*0.30f);
		handPath.addCircle(0.5f, 0.5f, 0.025f, Path.Direction.CW);

		Paint centerPaint = new Paint();
		centerPaint.setAntiAlias(true);
		centerPaint.setColor(0xff493F3C);
		centerPaint.setStyle(Paint.Style.FILL);

		final Paint screenPaint = new Paint();
		screenPaint.setFilterBitmap(true);

		// Draw the background
		canvas.drawOval(r, facePaint);
		canvas.drawOval(r, outlinePaint);

		// Draw the rim
		canvas.drawOval(rimRect, rimPaintA);

		// Draw the accent
		canvas.drawOval(accentRect, accentPaint);

		// Draw the face glow
		canvas.drawOval(faceRect, accentGlow);

		// Draw the glass
		canvas.drawOval(glassRect, glassPaint);
		canvas.drawOval(glassRect, edgePaint);

		// Draw the shadow
		canvas.drawOval(shadowRect, shadePaint);

		// The start angle of -200° equals 160°, and the 220° sweep ends at +20°, leaving a 140°
		// gap at the bottom. The pale track is drawn first and the coloured gradient is stroked
		// over it.
		final float startAngle = -200;
		final float sweepAngle = 220;
		canvas.drawArc(barsRect, startAngle, sweepAngle, false, xarcPaint);
		canvas.drawArc(barsRect, startAngle, sweepAngle, false, redArcPaint);

		// Draw the tick ring, ..
		canvas.drawOval(xarcRect, darkTickPaint);

		// .. the tick marks every 10% and the labels every 25%
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		// Straight up is -90° in canvas angles, so rotating by -110 puts the first tick at -200°,
		// the same angle where the arc starts.
		canvas.rotate(-110, 0.5f, 0.5f);
		final float top = xarcRect.top;
		final float labelBase = top-0.02f;
		final float tickEnd = top-0.03f;
		final int noTicks = 100;
		// 101 steps of 2.2° cover 0 to 220°, so step i lies at -110 + 2.2·i degrees from vertical;
		// step 100 sits at +110, where the arc ends.
		for(int i = 0; i<=noTicks; i++) {
			// i = 0, 10, …, 100 gives 11 major ticks, each drawn outward from xarcRect.top by
			// 0.03.
			if(i%10==0)
				canvas.drawLine(0.5f,
						top,
						0.5f,
						tickEnd,
						darkTickPaint);
			// Labels are drawn at 0, 25, 50, 75 and 100, just outside the tick ends.
			if(i%25==0 && i>=0 && i<=noTicks)
				canvas.drawText(Integer.toString(i),
						0.5f,
						labelBase-0.015f,
						tickLabelPaint);
			// The rotation builds up inside the saved matrix, so restore below undoes all 101
			// steps at once.
			canvas.rotate(2.2f, 0.5f, 0.5f);
		}
		canvas.restore();

		// Draw the hand
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		// Matches the tick scale: level 50 gives 0° (straight up), level 0 gives -110° over the
		// "0" label, and level 100 gives +110°.
		canvas.rotate((level-50)*2.2f, 0.5f, 0.5f);
		canvas.drawPath(handPath, handPaint);
		canvas.restore();
		// Small cap drawn last, on top of the hand's hub.
		canvas.drawCircle(0.5f, 0.5f, 0.01f, centerPaint);

		return bitmap;
	}

	/**
	 * Returns a description of the battery characteristics, which
	 * appear in notification bar.
	 */
	private static String describeBattery(Context context, Intent batteryIntent) {
		// A null intent produces an empty string.
		String status = "";
		if (batteryIntent == null) {
			status = "";

		} else {
			int level = batteryIntent.getIntExtra("level", -1);
			int scale = batteryIntent.getIntExtra("scale", -1);
			// The result is truncated toward zero, e.g. level 37 with scale 100 gives 37, and
			// level 1 with scale 3 gives 33.
			int percent = (int) ((level / (float) scale) * 100f);
			Resources resources = context.getResources();
			String batteryStr = resources.getString(R.string.battery);
			int batteryStatus = batteryIntent.getIntExtra("status", -1);
			boolean isCharging = batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING;

			if (isCharging) {
				int plugged = batteryIntent.getIntExtra("plugged", -1);
				boolean isPoweredAC = plugged == BatteryManager.BATTERY_PLUGGED_AC;
				boolean isPoweredUSB = plugged == BatteryManager.BATTERY_PLUGGED_USB;
				boolean isPoweredWireless = plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;
				// Wireless charging is only reported when FeatureGate allows it; otherwise the
				// check below falls through to an empty status.
				if(!FeatureGate.isWirelessChargingSupported()) isPoweredWireless = false;

				// USB is checked before AC and wireless. A charging intent whose plug type matches
				// none of them yields "".
				if (isPoweredUSB)
					status = Integer.toString(percent)+"% - "+batteryStr+" ("+resources.getString(R.string.usb)+")";
				else if (isPoweredAC)
					status = Integer.toString(percent)+"% - "+batteryStr+" ("+resources.getString(R.string.ac)+")";
				else if (isPoweredWireless)
					status = Integer.toString(percent)+"% - "+batteryStr+" ("+resources.getString(R.string.wireless)+")";
				else
					status = "";
			} else {
				// Any status other than charging takes this branch.
				status = Integer.toString(percent)+"% - "+resources.getString(R.string.discharging);
			}
		}
		return status;
	}

	/**
	 * Renders the battery body twice at the given pixel size: the plain face into faceBitmap and
	 * the decal layer into glareBitmap.
	 */
	void rebuildBitmaps(int width, int height) {
		// The old bitmaps are recycled before the size check, so a zero or negative size still
		// releases them and builds nothing new.
		if (faceBitmap != null) faceBitmap.recycle();
		if (glareBitmap != null) glareBitmap.recycle();

		if (width <= 0 || height <= 0) return;

		faceBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(faceBitmap);
		// Scaling lets drawFace's unit coordinates fill the bitmap. For 200×100 px, bodyRect (0.02
		// to 0.98) maps to 4–196 px horizontally and 2–98 px vertically.
		canvas.scale(width, height);
		drawFace(canvas, false);

		glareBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(glareBitmap);
		canvas.scale(width, height);
		drawFace(canvas, true);
	}

	/**
	 * Static, so any component holding a Context can call it. The preference defaults to false, so
	 * nothing is posted until the user turns it on.
	 */
	public static void showNotificationIfEnabled(Context context) {
		// Show notification, if enabled ..
		SharedPreferences userPrefs = context.getSharedPreferences("MyUserPrefs", Context.MODE_PRIVATE);
		boolean enableNotification = userPrefs.getBoolean("NotificationStatus", false);
		if(enableNotification) {
			postBatteryNotification(context);
		}
	}

	/**
	 * Every layer is a rounded rectangle with radius 0.12 on bodyRect. The order matters because
	 * each paint composites over the previous one, and rimPaint's inner-blurred sweep is drawn
	 * last in both variants.
	 */
	private void drawFace(Canvas canvas, boolean doDecals) {
		if(doDecals) {
			canvas.drawRoundRect(bodyRect, 0.12f, 0.12f, shadowPaint);
			canvas.drawRoundRect(bodyRect, 0.12f, 0.12f, embossDarkPaint);
			canvas.drawRoundRect(bodyRect, 0.12f, 0.12f, glossPaint);
			canvas.drawRoundRect(bodyRect, 0.12f, 0.12f, rimPaint);
		} else {					
			canvas.drawRoundRect(bodyRect, 0.12f, 0.12f, bodyFillPaint);
			canvas.drawRoundRect(bodyRect, 0.12f, 0.12f, embossPaint);
			canvas.drawRoundRect(bodyRect, 0.12f, 0.12f, rimPaint);
		}
	}

	private void registerBatteryReceiver() {
		// A fresh receiver is created each time; it is paired with unregisterBatteryReceiver in
		// onPause.
		batteryReceiver = new BatteryLevelReceiver(this);
		registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	/**
	 * Post a notification to the status bar displaying the
	 * current battery state. Does not cancel its own 
	 * notification. You must call cancelNotification for that.
	 */
	public static void postBatteryNotification(Context context) {
		// Read the current battery state
		final Intent batteryBroadcast = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// Registering a null receiver for ACTION_BATTERY_CHANGED returns the current sticky
		// battery intent. The percent is truncated as in describeBattery.
		final int level = (int)((batteryBroadcast.getIntExtra("level", -1) / (float) batteryBroadcast.getIntExtra("scale", -1)) * 100f);
		// When large icons are not supported, a 1×1 bitmap takes the place of the gauge, so
		// setLargeIcon still gets a bitmap.
		final Bitmap iconLarge = FeatureGate.supportsLargeIcon()? createIcon(context, level) : Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		final int iconSmall = R.drawable.body_android_app;
		final String statusShort = context.getString(R.string.app_name);
		final String statusLong = describeBattery(context, batteryBroadcast);

		// Create the notification.
		Notification.Builder notBuilder = new Notification.Builder(context)
				.setContentTitle(statusShort)
				.setContentText(statusLong)
				.setSmallIcon(iconSmall, level)
				.setOngoing(true)
				.setLargeIcon(iconLarge)
				.setAutoCancel(true);

		// Tapping the notification opens this activity. FLAG_UPDATE_CURRENT with request code 0
		// reuses the same PendingIntent on every post.
		Intent intent1 = new Intent(context, MainActivity.class);
		PendingIntent pendIntent = PendingIntent.getActivity(context, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
		notBuilder.setContentIntent(pendIntent);

		// Post the notification through the NotificationManager service.
		NotificationManager notManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting under the fixed id updates the existing notification instead of adding another
		// one.
		notManager.notify(STATUSNOTIFY_ID, notBuilder.build());
	}

	/**
	 * Unlike postBatteryNotification, this keeps the fraction, e.g. 37/100 gives 37.0f, and hands
	 * it to the meter as the hand target.
	 */
	private float getBatteryLevel(Context context) {
		final Intent batteryBroadcast = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		return ((batteryBroadcast.getIntExtra("level", -1) / (float) batteryBroadcast.getIntExtra("scale", -1)) * 100f);
	}

	/**
	 * Returns null after logging if the package lookup fails.
	 */
	private PackageInfo getPackageInfo() {
		PackageInfo pi = null;
		try {
			pi = getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			com.a.a.c.a("MainActivity", "Get Package Info: Exception", e);
		}
		return pi;
	}

	/**
	 * All geometry is in 0..1 units; rebuildBitmaps scales the canvas to pixels.
	 */
	private void initPaints() {
		// These are scaled to match dimensions of view (px) later
		bodyRect = new RectF(0.02f, 0.02f, 0.98f, 0.98f);

		// bodyFillPaint is used for drawing the body
		bodyFillPaint = new Paint();
		bodyFillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		bodyFillPaint.setStyle(Paint.Style.FILL);
		bodyFillPaint.setColor(0xffe4e4e4);
		// The shadow sits 0.010 units below the body, so it is cast downward.
		bodyFillPaint.setShadowLayer(0.020f, 0, 0.010f, 0xFF000000);

		// embossPaint is used for embossing the body
		embossPaint = new Paint();
		embossPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		embossPaint.setStyle(Paint.Style.FILL);
		embossPaint.setColor(0x4fb4b4b4);
		// The EmbossMaskFilter arguments are the light direction {0, 10, 3}, ambient 0.3, specular
		// 8 and blur 0.01. embossDarkPaint below uses {0, -10, 3}, which flips the light's
		// vertical direction.
		embossPaint.setMaskFilter(new EmbossMaskFilter(new float[]{0, 10, 3}, 0.3f, 8, 0.01f));

		// rimPaint is used for drawing the rim
		rimPaint = new Paint();
		rimPaint.setFlags(Paint.ANTI_ALIAS_FLAG|Paint.DITHER_FLAG);
		rimPaint.setStyle(Paint.Style.FILL);
		// INNER blur softens the fill only inside its edge, giving the rim its bevel.
		rimPaint.setMaskFilter(new BlurMaskFilter(0.020f, BlurMaskFilter.Blur.INNER));
		// Eleven colours match eleven stops, alternating black and silver at 0x40 alpha, so the
		// rim shows five soft bands around the sweep.
		rimPaint.setShader(new SweepGradient(0.5f, 0.5f, new int[] {
				0x40000000, 0x40afafaf, // Black, Silver
				0x40000000, 0x40afafaf, // Black, Silver
				0x40000000, 0x40afafaf, // Black, Silver
				0x40000000, 0x40afafaf, // Black, Silver
				0x40000000, 0x40afafaf, // Black, Silver
				0x40000000,             // Black
		}, new float[] {
				0.00f, 0.13f,
				0.22f, 0.28f,
				0.40f, 0.55f,
				0.68f, 0.79f,
				0.86f, 0.93f,
				1.00f,
		}));

		shadowPaint = new Paint();
		shadowPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		shadowPaint.setStyle(Paint.Style.FILL);
		shadowPaint.setColor(0xff7f7f7f);	// Gray
		// The negative dy offsets this shadow upward, the opposite of bodyFillPaint's.
		shadowPaint.setShadowLayer(0.030f, 0, -0.010f, 0xFF000000);

		glossPaint = new Paint();
		glossPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		glossPaint.setStyle(Paint.Style.FILL);
		glossPaint.setColor(0xff7f7f7f);	// Gray
		// The gradient runs from light at y 1 (bottom) to dark at y 0 (top).
		glossPaint.setShader(new LinearGradient(0.5f, 1, 0.5f, 0, 0xFFeeeeee, 0xFF666666, Shader.TileMode.CLAMP));

		embossDarkPaint = new Paint();
		embossDarkPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		embossDarkPaint.setStyle(Paint.Style.FILL);
		embossDarkPaint.setColor(0x4fb4b4b4);	// Silver
		embossDarkPaint.setMaskFilter(new EmbossMaskFilter(new float[]{0, -10, 3}, 0.3f, 8, 0.01f));		
	}

	private void cancelNotification() {
		final NotificationManager notManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Uses the same id as postBatteryNotification, so only this app's battery notification is
		// removed.
		notManager.cancel(STATUSNOTIFY_ID);
	}

	/**
	 * Unregister the BatteryLevelReceiver when activity is paused. Called
	 * from activity onPause.
	 * @see android.app.Activity#onPause()
	 */
	public void unregisterBatteryReceiver() {
		// Must follow a registerBatteryReceiver call; Android throws IllegalArgumentException when
		// unregistering a receiver that is not registered. The onResume/onPause pairing keeps the
		// two balanced.
		unregisterReceiver(batteryReceiver);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// resultCode is ignored. The default-preferences checkbox is copied into MyUserPrefs with
		// a synchronous commit, then the notification is posted or cancelled to match.
		switch(requestCode) {
		case NOTIFICATIONS: {
			SharedPreferences settings =
					PreferenceManager.getDefaultSharedPreferences(this);
			final boolean notification = settings.getBoolean("notificationCheckBox", false);
			if(notification) {
				getSharedPreferences("MyUserPrefs", MODE_PRIVATE).edit()
				.putBoolean("NotificationStatus", true).commit();
				postBatteryNotification(appContext);
			} else {
				getSharedPreferences("MyUserPrefs", MODE_PRIVATE).edit()
				.putBoolean("NotificationStatus", false).commit();
				cancelNotification();
			}
		}
		break;
		}
	}

	/**
	 * Run when the user presses the back button.
	 */
	@Override public void onBackPressed() {     
		com.appbrain.b_2.a().a(this);
		// Finishes instead of calling super, so the activity closes rather than using the default
		// back handling.
		this.finish();
	}

	/** 
	 * Called when the activity is first created.  
	 * Sets up the ads, the battery meter, the EULA dialog,
	 * the reminder alarm and the grid of icons.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = this;
		resources = getResources();

		com.a.a.c.a(appContext, "YOUR_API_KEY");
		// Both controllers are created on every creation, while the banner is loaded only on a
		// fresh start below.
		bannerAd = new AdController(this, "YOUR_BANNER_SECTION_ID");
		interstitialAd = new AdController(this, "YOUR_INTERSTITIAL_SECTION_ID");
		com.appbrain.b_2.a(this);

		setContentView(R.layout.activity_main);
		levelText = (TextView)findViewById(R.id.levelText);
		batteryMeter = (BatteryMeter)findViewById(R.id.BatteryMeter);
		batteryMeter.setAdjustViewBounds(true);

		// Reads the sticky battery intent so the hand starts at the current level before any
		// broadcast arrives.
		final float level = getBatteryLevel(this);
		batteryMeter.setHandTarget(level);

		// On recreation the EULA key and flag come from the bundle, and the one-time start-up
		// steps below are skipped.
		if(savedInstanceState!=null) {
			eulaKey = savedInstanceState.getString("eulaKey");
			eulaAccepted = savedInstanceState.getBoolean("eulaHasBeenAccepted");
		} else {
			// Show banner ad
			bannerAd.loadAd();

			// Display EULA if not yet accepted ..
			eulaKey = eulaPrefix + getPackageInfo().versionCode;
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(appContext);
			eulaAccepted = settings.getBoolean(eulaKey, false);
			if (!eulaAccepted) {
				// showDialog with DIALOG_EULA is served by onCreateDialog.
				showDialog(MainActivity.DIALOG_EULA);
			}

			// Show rate this app screen ..
			AppRater.maybeShowRater(this);

			// Set the notification alarm ..
			long when = ReminderReceiver.getNextAlarmDate(this);
			AlarmManager alarms = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
			Intent i = new Intent(this, ReminderReceiver.class);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
			alarms.set(AlarmManager.RTC_WAKEUP, when, pendingIntent);

			// Increment app launch counter ..
			PreferenceManager.getDefaultSharedPreferences(this)
					.edit().putInt("app_launch_count",
							PreferenceManager.getDefaultSharedPreferences(this)
							  .getInt("app_launch_count", 0)+1).commit();
		}

		// Creates bodyRect and the body paints that drawFace relies on.
		initPaints();

		// Get resource dimensions
		switch(resources.getConfiguration().orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			itemWidth = resources.getDimensionPixelSize(R.dimen.grid_column_width_land);
			padding = resources.getDimensionPixelSize(R.dimen.grid_padding);
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			itemWidth = resources.getDimensionPixelSize(R.dimen.grid_column_width_port);
			padding = resources.getDimensionPixelSize(R.dimen.grid_padding);
			break;
		}

		// Add a grid view of icons
		GridView gridview = (GridView) findViewById(R.id.gridView);
		adapter = new ButtonGridAdapter(this, this);
		gridview.setAdapter(adapter);
		// Sizing the grid is left to a global-layout listener, which gets this activity and the
		// grid, because the grid's size is known only after layout.
		gridview.getViewTreeObserver().addOnGlobalLayoutListener(new GridLayoutListener(this, gridview));
	}

	/**
	 * Value 1, separate from the other dialog ids 3 and 10.
	 */
	static final int DIALOG_EULA = 1;
	/**
	 * Called when a dialog is created.
	 * 
	 * @param id		whichever dialog is being requested
	 * @return object	a configured {@link Dialog}
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		// Stays null for an id that no case handles.
		Dialog dialog = null;

		switch (id) {
		case DIALOG_EULA:
			// The EULA dialog is not cancelable, so the back key cannot dismiss it; only the agree
			// and exit buttons close it.
			dialog = new Dialog(this, R.style.UltimateFlashlightDialogStyle);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.dialog_about, null);

			TextView textView = (TextView)layout.findViewById(R.id.textViewAbout);
			textView.setText(resources.getText(R.string.about_dialog_text));
			// The dimension is read in pixels and applied with COMPLEX_UNIT_PX, so it is not
			// scaled again.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.default_size));
			textView.setTextColor(resources.getColor(R.color.light_blue));
			textView.setShadowLayer(0.6f, 1, 1, resources.getColor(R.color.text_shadow));
			textView.setMaxWidth(400);
			textView.setPadding(8, 0, 8, 16);

			dialog.setCancelable(false);
			dialog.setContentView(layout);

			Button button = (Button)layout.findViewById(R.id.buttonOK);
			button.setText(android.R.string.ok);
			button.setOnClickListener(new AgreeClickListener(this, dialog));

			button = (Button)layout.findViewById(R.id.buttonCancel);
			button.setText(android.R.string.cancel);
			button.setOnClickListener(new ExitClickListener(this, dialog));
			break;

		case DIALOG_FEATURE_NOT_AVAILABLE:
			final String appTitle = resources.getString(R.string.app_name);
			LinearLayout ll;
			Button upgradeButton, cancelButton;

			dialog = new Dialog(this, R.style.UltimateFlashlightDialogStyle);
			// Unlike the EULA dialog, this one can be dismissed with back.
			dialog.setCancelable(true);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			ll = new LinearLayout(this);
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setPadding(12, 12, 12, 12);

			textView = new TextView(this);
			textView.setText(resources.getText(R.string.effect_upgrade_1)+" "+appTitle+
					resources.getText(R.string.effect_upgrade_2));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.default_size));
			textView.setTextColor(resources.getColor(R.color.light_blue));
			textView.setShadowLayer(0.6f, 1, 1, resources.getColor(R.color.text_shadow));
			textView.setMaxWidth(400);
			textView.setPadding(8, 0, 8, 16);
			ll.addView(textView);

			upgradeButton = new Button(this);
			upgradeButton.setText(resources.getString(R.string.upgrade_now)+" "+appTitle);
			upgradeButton.setOnClickListener(new UpgradeClickListener(this, dialog));
			upgradeButton.setPadding(8,  8,  8,  8);
			ll.addView(upgradeButton);

			cancelButton = new Button(this);
			cancelButton.setText(resources.getString(R.string.maybe_later));
			cancelButton.setOnClickListener(new DismissDialogClickListener(this, dialog));
			cancelButton.setPadding(8,  8,  8,  8);
			ll.addView(cancelButton);

			dialog.setContentView(ll);
			break;

		case DIALOG_RATE_THE_APP:
			ScrollView sv;
			Button reviewButton;
			Button neverButton;

			dialog = new Dialog(this, R.style.UltimateFlashlightDialogStyle);
			dialog.setCancelable(true);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			// The ScrollView wraps the layout so long rating text can scroll on small screens.
			sv = new ScrollView(this);
			sv.setPadding(12, 12, 12, 12);
			ll = new LinearLayout(this);
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setPadding(12, 12, 12, 12);
			sv.addView(ll);

			textView = new TextView(this);
			textView.setText(R.string.try_rating);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.default_size));
			textView.setTextColor(resources.getColor(R.color.light_blue));
			textView.setShadowLayer(0.6f, 1, 1, resources.getColor(R.color.text_shadow));
			textView.setMaxWidth(400);
			textView.setPadding(8, 0, 8, 16);
			ll.addView(textView);

			reviewButton = new Button(this);
			reviewButton.setText(resources.getString(R.string.rate_now));
			reviewButton.setOnClickListener(new ReviewClickListener(this, dialog));
			reviewButton.setPadding(8,  8,  8,  8);
			ll.addView(reviewButton);

			neverButton = new Button(this);
			neverButton.setText(resources.getString(R.string.no_thanks));
			neverButton.setOnClickListener(new CancelClickListener(this, dialog));
			neverButton.setPadding(8,  8,  8,  8);
			ll.addView(neverButton);

			dialog.setContentView(sv);
			break;

		default:
			break;
		}

		return dialog;
	}

	/**
	 * On destroy release the ads and dismiss the rater dialog.
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() { 
		bannerAd.destroyAd();
		interstitialAd.destroyAd();
		// Dismisses the rater dialog before the activity is torn down.
		AppRater.dismissRaterDialog(this);
		super.onDestroy();
	}

	/**
	 * Called when the activity is moved into the background
	 * (eg. if the home button is pushed).
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();

		// The component is set, so only BatteryAppWidgetProvider receives this broadcast; it is
		// sent before the receiver is unregistered.
		Intent intent = new Intent(BATTERY_INTENT_ACTION, null, appContext, BatteryAppWidgetProvider.class);
		sendBroadcast(intent);
		unregisterBatteryReceiver();
	}

	/**
	 * Restore instance state i.e. whether the user accepted the EULA
	 * 
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Reads the same keys that onSaveInstanceState writes; onCreate also restores them from
		// the bundle it receives.
		eulaAccepted = savedInstanceState.getBoolean("eulaHasBeenAccepted");
		eulaKey = savedInstanceState.getString("eulaKey");
	}

	/**
	 * On resume register the BatteryLevelReceiver
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Balanced by unregisterBatteryReceiver in onPause.
		registerBatteryReceiver();
	}

	/**
	 * Save the EULA status (whether it has been accepted)
	 * 
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// These keys must match the ones read in onCreate and onRestoreInstanceState.
		savedInstanceState.putBoolean("eulaHasBeenAccepted", eulaAccepted);
		savedInstanceState.putString("eulaKey", eulaKey);
	}
}
