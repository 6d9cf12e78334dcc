package com.privetec.ultimatebatterywidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.BatteryManager;
import android.util.DisplayMetrics;
import android.widget.RemoteViews;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;

/**
 * The battery widget itself.
 * <p/>
 * Extends {@link android.appwidget.AppWidgetProvider}, which is an intent receiver that captures
 * broadcasts relating to AppWidgets and calls back to the class methods of {@code BatteryAppWidgetProvider}
 * based on the intent received. It receives events from
 * {@link android.appwidget.AppWidgetManager#ACTION_APPWIDGET_UPDATE}, which occurs when every time the
 * widget is created and when the alarm intent is being produced by
 * {@link com.privetec.ultimatebatterywidget.MainActivity#BATTERY_INTENT_ACTION}.
 */
public class BatteryAppWidgetProvider extends AppWidgetProvider {
    /**
     * The cached percentage charge for the battery.
     */
    private static float batteryPercent;

    /**
     * The percentage charge for the battery the last time we checked it.
     */
    private static float lastBatteryPercent = -1;

    /**
     * A cached Uri to the last output image, in case nothing has changed.
     */
    private static Uri cachedImageUri = null;

    private Paint bezelPaint = null;
    private Paint progressPaint = null;
    private Path needlePath = null;
    private Paint needlePaint = null;
    private Paint pivotPaint = null;
    private Paint innerBezelPaint = null;
    private Paint dialPaint = null;
    private Paint highlightPaint = null;
    private Paint arcShadowPaint = null;
    private Paint rimShadowPaint = null;
    private Paint outerGlowPaint = null;
    private Paint outerRingPaint = null;
    private Paint tickPaint = null;
    private Paint tickLabelPaint = null;
    private Paint rimTextPaint = null;
    private Path rimTextPath = null;
    private Paint bitmapPaint = null;
    private Paint glowPaint = null;
    private Paint digitalTextPaint = null;
    private Paint displayBorderPaint = null;
    private Paint displayFillPaint = null;
    private RectF fullRect = null;
    private RectF arcRect = null;
    private RectF outerRect = null;
    private RectF innerBezelRect = null;
    private RectF dialRect = null;
    private RectF glowRect = null;
    private RectF highlightRect = null;
    private RectF outerGlowRect = null;
    private RectF faceRect = null;
    private RectF tickRect = null;
    private RectF displayRect = null;

    /**
     * Helper method to convert a percentage to a meter needle angle.
     *
     * @param percent The percentage to convert
     *
     * @return An angle in degrees to rotate the needle by.
     */
    private float percentToAngle(float percent) {
        // Maps 0–100% onto a 220° sweep centred on straight up: 0% gives -110°, 50% gives 0° and
        // 100% gives +110°. The arc in drawBezel and the ticks in drawTicks use the same range and
        // 2.2° per percent, so all three must change together.
        return (percent - 50f) * 2.2f;
    }

    /**
     * Obtain the battery percentage and create an appropriate image.
     *
     * @param context The context in which we are running.
     * @return A {@code Uri} pointing to a resource containing the meter image.
     */
    private Uri getBatteryImage(Context context) {
        // These static fields outlive each receiver instance, since the system may create a new
        // instance for every broadcast. The cache therefore lasts only as long as the process.
        batteryPercent = getBatteryLevel(context.getApplicationContext());
        // The image is re-rendered only when the level changes; otherwise the earlier Uri is
        // returned without building any paints. The initial -1 forces the first call to render,
        // and resetting it to -1 forces the next one (after a failed write, or onDisabled).
        if (batteryPercent != lastBatteryPercent) {
            // Paints and rects are instance fields, and a fresh instance starts with them null, so
            // they must be built here before rendering.
            initLayout(context);
            lastBatteryPercent = batteryPercent;
            cachedImageUri = renderBatteryImage(context, getIconSize(context), batteryPercent);
            if (cachedImageUri == null)
                lastBatteryPercent = -1;
            return cachedImageUri;
        } else {
            return cachedImageUri;
        }
    }

    /**
     * Method to render a bitmap using {@link android.graphics}, save it to the disk and return a {@code Uri} to it.
     *
     * @param context                 The application context of the app.
     * @param dimension               The size of the meter image in pixels
     * @param batteryPercent          The battery percentage charge.
     * @return A {@code Uri} containing the bitmap data.
     */
    private Uri renderBatteryImage(Context context, int dimension, float batteryPercent) {
        Bitmap bitmap = Bitmap.createBitmap(dimension, dimension, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // From here on every coordinate, radius, stroke width and text size is in units of the
        // bitmap side. At 480 px, 0.5 lands at 240 px and a 0.075 stroke is 36 px wide.
        canvas.scale(dimension, dimension);

        // Draw order is paint order: bezel, ticks and rim text come first, and the needle is drawn
        // last so it lies on top.
        drawBezel(canvas);
        drawTicks(canvas);
        drawRimText(canvas);
        drawNeedle(canvas, batteryPercent);

        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);

        // We need write the image to a file. Alternate between two file names, deleting the other one,
        // so that the widget is given a new URI each time. We can refer to them by a URI in the widget layout.
        File imageFile1 = new File(context.getExternalCacheDir().toString(), "battery_image1.png");
        File outputFile;
        // Whichever file exists is deleted and the other name is written; if neither exists,
        // battery_image2.png is written. Successive renders therefore alternate names, so each Uri
        // differs from the one before.
        if (imageFile1.exists() && imageFile1.isFile()) {
            imageFile1.delete();
            outputFile = new File(context.getExternalCacheDir().toString(), "battery_image2.png");
        } else {
            outputFile = new File(context.getExternalCacheDir().toString(), "battery_image2.png");
            if (outputFile.exists() && outputFile.isFile()) {
                outputFile.delete();
                outputFile = new File(context.getExternalCacheDir().toString(), "battery_image1.png");
            }
        }
        OutputStream outputStream = null;
        try {
            outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // A Uri is returned only when the stream was opened and then closed without error. If
            // the file cannot be opened, the method returns null.
            if (outputStream != null) try {
                outputStream.close();
                // Parsing a bare path gives a Uri with no scheme that holds the file path.
                return Uri.parse(outputFile.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Return the text to go on the rim of the meter.
     * @return The text.
     */
    private String getRimText() {
        return "Battery Level Indicator";
    }

    private void drawBezel(Canvas canvas) {
        canvas.drawOval(outerRect, bezelPaint);
        canvas.drawOval(outerRect, outerRingPaint);
        canvas.drawOval(innerBezelRect, innerBezelPaint);
        canvas.drawOval(dialRect, dialPaint);
        canvas.drawOval(glowRect, glowPaint);
        canvas.drawOval(highlightRect, highlightPaint);
        canvas.drawOval(highlightRect, rimShadowPaint);
        canvas.drawOval(outerGlowRect, outerGlowPaint);
        // Angles run clockwise from 3 o'clock. Starting at -200° (110° left of straight up) and
        // sweeping 220° ends at +20°, the same span the needle covers.
        canvas.drawArc(arcRect, -200, 220, false, arcShadowPaint);
        // The coloured arc is drawn over a shadow stroke of equal width, so only the shadow's
        // 0.002 downward offset shows beneath it.
        canvas.drawArc(arcRect, -200, 220, false, progressPaint);
        // The read-out box is drawn after the arc and dial so it covers them. Its 0.02 corner
        // radius is in unit coordinates.
        canvas.drawRoundRect(displayRect, 0.02f, 0.02f, displayFillPaint);
        canvas.drawRoundRect(displayRect, 0.02f, 0.02f, displayBorderPaint);
    }

    private void drawNeedle(Canvas canvas, float batteryPercent) {
        float needleAngle = percentToAngle(batteryPercent);
        // Draw the needle at the specified rotation about the centre point (relative).
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        // The rotation is about the centre (0.5, 0.5), where the needle's pivot disc sits.
        // Restoring afterwards keeps the pivot cap and read-out upright.
        canvas.rotate(needleAngle, 0.5f, 0.5f);
        canvas.drawPath(needlePath, needlePaint);
        canvas.restore();
        // The read-out below rounds, so 99.6% shows "100". Its baseline at 0.75 lies inside the
        // read-out box (0.65–0.77).
        canvas.drawCircle(0.5f, 0.5f, 0.01f, pivotPaint);
        // Draw the digital read-out.
        canvas.drawText(Integer.toString(Math.round(batteryPercent)), 0.5f, 0.75f, digitalTextPaint);
    }

    /**
     * Builds every rect and paint in the unit coordinates set by the canvas scale in
     * renderBatteryImage. It must run before any draw method, since every field starts null.
     */
    private void initLayout(Context context) {
        // Work out the dimensions of everything. I like relative dimensions and the base
        // coordinate system is 0.0 to 1.0 so stick with that as much as possible.
        outerRect = new RectF(0f, 0f, 1f, 1f);
        fullRect = new RectF(0, 0, 1, 1);
        float gaugeBezelThickness = 0.08f;
        innerBezelRect = new RectF();
        // With a 0.08 bezel, the inner oval spans 0.08 to 0.92.
        innerBezelRect.set(fullRect.left + gaugeBezelThickness, outerRect.top + gaugeBezelThickness, fullRect.right -
            gaugeBezelThickness, outerRect.bottom - gaugeBezelThickness);
        float dialMargin = 0.1f;
        dialRect = new RectF();
        dialRect.set(fullRect.left + dialMargin, outerRect.top + dialMargin, fullRect.right -
            dialMargin, outerRect.bottom - dialMargin);
        glowRect = new RectF(fullRect.left + dialMargin, outerRect.top + dialMargin, fullRect.right -
            dialMargin, outerRect.bottom - dialMargin);
        float highlightMargin = 0.1f;
        highlightRect = new RectF(fullRect.left + highlightMargin, outerRect.top + highlightMargin,
            fullRect.right - highlightMargin, outerRect.bottom - highlightMargin);
        float outerGlowInset = 0.01f;
        outerGlowRect = new RectF(fullRect.left + highlightMargin - outerGlowInset,
            outerRect.top + highlightMargin - outerGlowInset,
            fullRect.right - highlightMargin + outerGlowInset,
            outerRect.bottom - highlightMargin + outerGlowInset);
        faceRect = new RectF();

        faceRect.set(fullRect.left + 0.02f, fullRect.top + 0.02f, fullRect.right - 0.02f, fullRect.bottom - 0.02f);
        tickRect = new RectF();
        // faceRect spans 0.02–0.98, so the tick circle spans 0.195–0.805, a radius of 0.305. Ticks
        // are drawn outward from its top edge.
        tickRect.set(faceRect.left + 0.175f, faceRect.top + 0.175f, faceRect.right - 0.175f, faceRect.bottom - 0.175f);
        arcRect = new RectF();
        // The scale arc spans 0.233–0.767, a radius of about 0.267, inside the tick circle.
        arcRect.set(faceRect.left + 0.213f, faceRect.top + 0.213f, faceRect.right - 0.213f, faceRect.bottom - 0.213f);
        float displayHalfWidth = 0.1f;
        float displayTop = 0.65f;
        float displayBottom = 0.77f;
        displayRect = new RectF();
        // The read-out box spans x 0.4–0.6 and y 0.65–0.77, below the centre.
        displayRect.set(0.5f - displayHalfWidth, displayTop, 0.5f + displayHalfWidth, displayBottom);

        bezelPaint = new Paint();
        bezelPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        bezelPaint.setShader(new RadialGradient(0.5f, 0.1f, 0.9f, Color.rgb(255, 255, 255),
            Color.rgb(51, 51, 51), Shader.TileMode.CLAMP));

        innerBezelPaint = new Paint();
        innerBezelPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        innerBezelPaint.setShader(new RadialGradient(0.5f, 0.1f, 0.9f, Color.rgb(51, 51, 51),
            Color.rgb(255, 255, 255), Shader.TileMode.CLAMP));

        dialPaint = new Paint();
        dialPaint.setColor(Color.rgb(33, 110, 218));

        glowPaint = new Paint();
        glowPaint.setShader(new RadialGradient(0.5f, 0.8f, 0.55f, Color.argb(255, 79, 238, 255),
            Color.argb(0, 79, 238, 255), Shader.TileMode.CLAMP));

        // A white highlight that fades out, done with a radial gradient.
        highlightPaint = new Paint();
        highlightPaint.setShader(new RadialGradient(0.5f, 0.8f, 0.45f, Color.argb(204, 255, 255, 255),
            Color.argb(0, 255, 255, 255), Shader.TileMode.CLAMP));

        // A coloured scale arc around the inside of the dial.
        progressPaint = new Paint();
        progressPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        // Sweep positions count clockwise from 3 o'clock. The arc starts at 160° (about 0.44), so
        // 0% sits in red; 50% falls at 270° (0.75), in orange; and 100% falls at 20° (about 0.06),
        // close to green.
        progressPaint.setShader(new SweepGradient(0.5f, 0.5f,
            new int[]{Color.rgb(0, 255, 0), Color.rgb(255, 0, 0), Color.rgb(255, 0, 0), Color.rgb(255, 127, 0), Color.rgb(0, 255, 0)},
            new float[]{0f, 0.44f, 0.5f, 0.75f, 1f}));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(0.075f);

        arcShadowPaint = new Paint();
        arcShadowPaint.setStyle(Paint.Style.STROKE);
        arcShadowPaint.setColor(0xcff8f8f8);
        arcShadowPaint.setStrokeWidth(0.075f);
        arcShadowPaint.setAntiAlias(true);
        // 127 << 24 is 0x7F000000, a half-opaque black.
        arcShadowPaint.setShadowLayer(0.005f, 0f, 0.002f, 127 << 24);

        rimShadowPaint = new Paint();
        rimShadowPaint.setAntiAlias(true);
        rimShadowPaint.setStyle(Paint.Style.STROKE);
        rimShadowPaint.setColor(Color.argb(79, 0, 0, 0));
        rimShadowPaint.setStrokeWidth(0.01f);

        // Add a black circle outside the rim so that the outside is black, not transparent.
        outerGlowPaint = new Paint();
        outerGlowPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        outerGlowPaint.setShader(new RadialGradient(0.5f, 0.5f, 0.8f,
            new int[]{Color.argb(0, 0, 0, 0), Color.argb(0, 0, 0, 0), 0xaa000000, Color.argb(255, 0, 0, 0)},
            new float[]{0f, 0.8f, 0.9f, 1f}, Shader.TileMode.CLAMP));

        // Draw an outer meter ring
        outerRingPaint = new Paint();
        outerRingPaint.setAntiAlias(true);
        outerRingPaint.setStyle(Paint.Style.STROKE);
        outerRingPaint.setColor(Color.argb(79, 51, 54, 51));
        outerRingPaint.setStrokeWidth(0.005f);

        // Paint for the meter ticks and numbering
        tickPaint = new Paint();
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setColor(0xff151515);
        tickPaint.setStrokeWidth(0.005f);
        tickPaint.setAntiAlias(true);

        tickLabelPaint = new Paint();
        tickLabelPaint.setStyle(Paint.Style.FILL);
        tickLabelPaint.setColor(0xdd111111);
        tickLabelPaint.setAntiAlias(true);
        tickLabelPaint.setTypeface(Typeface.DEFAULT_BOLD);
        tickLabelPaint.setShadowLayer(0.067f, 0, 0, 0xffffffff);
        tickLabelPaint.setTextSize(0.06f);
        tickLabelPaint.setTypeface(Typeface.DEFAULT_BOLD);
        tickLabelPaint.setTextAlign(Paint.Align.CENTER);

        // Paint for the name of the app in the top of the meter.
        rimTextPaint = new Paint();
        rimTextPaint.setColor(0xff444444);
        rimTextPaint.setAntiAlias(true);
        rimTextPaint.setDither(true);
        rimTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        rimTextPaint.setTextAlign(Paint.Align.CENTER);
        rimTextPaint.setTextSize(0.053f);
        rimTextPaint.setShadowLayer(0.0001f, 0.0009f, 0.0009f, 0xffffffff);
        rimTextPaint.setTextScaleX(0.9f);

        dialRect.set(
            fullRect.left + dialMargin,
            outerRect.top + dialMargin,
            fullRect.right - dialMargin,
            outerRect.bottom - dialMargin);
        rimTextPath = new Path();
        // This is a half circle of radius 0.37 that starts at 9 o'clock with a negative,
        // counter-clockwise sweep. The rim text follows this direction.
        rimTextPath.addArc(new RectF(
            fullRect.left + 0.13f,
            outerRect.top + 0.13f,
            fullRect.right - 0.13f,
            outerRect.bottom - 0.13f), -180, -180);

        // Paints for the digital read-out.
        displayBorderPaint = new Paint();
        displayBorderPaint.setColor(0xffdddddd);
        displayBorderPaint.setAntiAlias(true);
        displayBorderPaint.setDither(true);
        displayBorderPaint.setStyle(Paint.Style.STROKE);
        displayBorderPaint.setStrokeWidth(0.005f);
        displayBorderPaint.setShader(new RadialGradient(0.5f, 0.5f, 0.32f, Color.rgb(187, 187, 187), Color.rgb(51, 51, 51),
            Shader.TileMode.CLAMP));

        displayFillPaint = new Paint();
        displayFillPaint.setColor(Color.rgb(221, 221, 221));
        displayFillPaint.setShader(new RadialGradient(0.5f, 0.5f, 0.22f, Color.rgb(170, 170, 170), Color.rgb(221, 221, 221),
            Shader.TileMode.CLAMP));

        digitalTextPaint = new Paint();
        digitalTextPaint.setColor(0xff666666);
        digitalTextPaint.setAntiAlias(true);
        digitalTextPaint.setTextAlign(Paint.Align.CENTER);
        digitalTextPaint.setTextSize(0.12f);
        digitalTextPaint.setShader(new RadialGradient(0.5f, 0.9f, 0.22f, Color.rgb(51, 51, 51), Color.rgb(102, 102, 102),
            Shader.TileMode.CLAMP));
        digitalTextPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/DS-DIGI.TTF"));

        needlePaint = new Paint();
        needlePaint.setAntiAlias(true);
        needlePaint.setColor(0xff392f2c);
        needlePaint.setShadowLayer(0.01f, -0.005f, -0.005f, 0x7f000000);
        needlePaint.setStyle(Paint.Style.FILL);
        needlePath = new Path();

        // At 0° rotation the needle points straight up, with its tip near y 0.17 and its tail at
        // 0.65 below the pivot at 0.5. That is why percentToAngle returns 0° for 50%.
        needlePath.moveTo(0.5f, 0.65f);
        needlePath.lineTo(0.49f, 0.64299995f);
        needlePath.lineTo(0.498f, 0.16999999f);
        needlePath.lineTo(0.502f, 0.16999999f);
        needlePath.lineTo(0.51f, 0.64299995f);
        needlePath.lineTo(0.5f, 0.65f);

        // Adds a pivot disc of radius 0.025 to the same filled path.
        needlePath.addCircle(0.5f, 0.5f, 0.025f, Path.Direction.CW);

        pivotPaint = new Paint();
        pivotPaint.setAntiAlias(true);
        pivotPaint.setColor(0xff493f3c);
        pivotPaint.setStyle(Paint.Style.FILL);

        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);
    }

    /**
     * Draw major and minor tick marks around the perimeter of the meter.
     *
     * @param canvas The {@link android.graphics.Canvas} to draw the tick marks upon.
     */
    private void drawTicks(Canvas canvas) {
        // -110° matches percentToAngle(0). Each of the 101 steps rotates 2.2°, so i equals the
        // percent under that tick and the last tick lands at +110°.
        int startAngle = -110;
        float majorTickLength = 0.03f;
        float mediumTickLength = 0.02f;
        float minorTickLength = 0.01f;
        canvas.drawOval(tickRect, tickPaint);
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.rotate(startAngle, 0.5f, 0.5f);
        // Tick lines overlap: every step draws a minor line, multiples of 5 redraw it longer, and
        // multiples of 10 draw it longer still with a label.
        for (int i = 0; i <= 100; i++) {
            canvas.drawLine(0.5f, tickRect.top, 0.5f, tickRect.top - minorTickLength, tickPaint);
            if (i % 5 == 0)
                canvas.drawLine(0.5f, tickRect.top, 0.5f, tickRect.top - mediumTickLength, tickPaint);
            if (i % 10 == 0)
                canvas.drawLine(0.5f, tickRect.top, 0.5f, tickRect.top - majorTickLength, tickPaint);
            if (i % 10 == 0 && i >= 0 && i <= 100) {
                // The label baseline sits 0.035 above the circle, just beyond the medium ticks.
                // Centre alignment keeps the label on the radius.
                canvas.drawText(Integer.toString(i), 0.5f, (tickRect.top - mediumTickLength) - 0.015f, tickLabelPaint);
            }
            canvas.rotate(2.2f, 0.5f, 0.5f);
        }
        canvas.restore();
    }

    /**
     * Method to obtain the appropriate icon size for the widget
     * on the current device based on value of the {@link android.util.DisplayMetrics}
     *
     * @param context The application context of the app.
     * @return {int} The pixel width and height for the icon
     */
    private int getIconSize(Context context) {
        // A zero metric falls back to 480 px. The image is square and sized to the shorter screen
        // side, so 1080×1920 gives 1080.
        int defaultSize = 480;
        final Resources resources = context.getResources();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        int width = metrics.widthPixels;
        if (width == 0)
            width = defaultSize;
        int height = metrics.heightPixels;
        if (height == 0)
            height = defaultSize;
        return Math.min(width, height);
    }

    /**
     * Draw text which follows the circle of the rim of the meter in an arc.
     *
     * @param canvas The {@link android.graphics.Canvas} to draw the text upon.
     */
    private void drawRimText(Canvas canvas) {
        canvas.drawTextOnPath(getRimText(), rimTextPath, 0, 0, rimTextPaint);
    }

    /**
     * Query the device battery stage to work out how much charge is currently available. This is passed as a sticky
     * broadcast intent from the OS, so that it can be accessed at any time as a cached value.
     *
     * @param context The application context of the app.
     * @return The current charge level, as a percentage of the total.
     */
    private float getBatteryLevel(Context context) {
        // With a null receiver this only returns the current sticky ACTION_BATTERY_CHANGED intent;
        // nothing stays registered.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // The level is divided by EXTRA_SCALE, so level 90 with scale 200 gives 45.0. The result
        // can be fractional.
        return ((float) level / (float) scale) * 100.0f;
    }

    /**
     * Update the actual widget.
     *
     * @param context          The application context of the app.
     * @param appWidgetManager The AppWidgetManager that handles the widget.
     * @param appWidgetIds     The IDs which reference the widgets we are updating.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        final int N = appWidgetIds.length;
        // The image is rendered once and shared by every widget id. The Uri changes only when the
        // level has moved.
        Uri imageUri = getBatteryImage(context);

        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            RemoteViews remoteViews = new RemoteViews(context.getApplicationContext().getPackageName(),
                R.layout.widget_layout);

            // Create an intent to launch Main Activity.
            PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0,
                new Intent(context.getApplicationContext(),
                    MainActivity.class), 0);
            // Request code 0 and no flags give every widget the same PendingIntent for opening
            // MainActivity.
            remoteViews.setOnClickPendingIntent(R.id.image, pendingIntent);
            // On a null Uri the image is left unset in these RemoteViews, but the click intent
            // still applies.
            if (imageUri != null)
                remoteViews.setImageViewUri(R.id.image, imageUri);
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

    /**
     * Method called when the last instance of this widget is removed. Cancel our alarm and delete the
     * cached meter images.
     *
     * @param context The application context of the app.
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // Cancel the alarm that updates the image.
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(MainActivity.BATTERY_INTENT_ACTION);
        am.cancel(PendingIntent.getBroadcast(
            context,                      // The context to compose the intent from.
            0,                            // An identifier, but we have only one at the moment, so just use the default.
            intent,                       // The intent that is pending.
            PendingIntent.FLAG_UPDATE_CURRENT // Reuse any existing pending intent, updating its extras.
        ));
        // The cached Uri points at a file deleted below, so the next update renders afresh.
        lastBatteryPercent = -1;
        // Both alternating names are removed, because either one may hold the current image.
        File imageFile1 = new File(context.getExternalCacheDir().toString(), "battery_image1.png");
        if (imageFile1.exists() && imageFile1.isFile()) {
            imageFile1.delete();
        }
        File imageFile2 = new File(context.getExternalCacheDir().toString(), "battery_image2.png");
        if (imageFile2.exists() && imageFile2.isFile()) {
            imageFile2.delete();
        }
    }

    /**
     * Method called when the first instance of this widget is added.
     *
     * @param context The application context of the app.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Create a repeating alarm that broadcasts the battery intent action to update the image.
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long now = Calendar.getInstance().getTimeInMillis();
        Intent intent = new Intent(MainActivity.BATTERY_INTENT_ACTION);
        // RTC does not wake the device. A trigger time of now fires the first update at once, and
        // later updates repeat at the computed interval.
        am.setRepeating(
            AlarmManager.RTC,           // Match the time source with that used.
            now,                        // Trigger the alarm after "now" time.
            OnBootResetAlarmBroadcastReceiver.computeAlarmInterval(context),
            PendingIntent.getBroadcast( // For triggering broadcasts with the intent.
                context,                // The context to compose the intent from.
                0,                      // An identifier, but we have only one at the moment, so just use the default.
                intent,                 // The intent that is pending, in this case, to alert with.
                PendingIntent.FLAG_UPDATE_CURRENT // Reuse any existing pending intent, updating its extras.
            ));
    }

    /**
     * Respond to various system broadcasts such as the battery alarm and the battery low and okay
     * broadcasts.
     *
     * @param context The application context of the app.
     * @param intent  The intent which represents the system broadcast.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        // The custom alarm action and the battery low and okay broadcasts redraw every placed
        // widget. Anything else, including the standard widget update, goes to super, which
        // dispatches to onUpdate and the lifecycle methods.
        if ((action.equals(MainActivity.BATTERY_INTENT_ACTION)) ||
            (action.equals(Intent.ACTION_BATTERY_LOW)) ||
            (action.equals(Intent.ACTION_BATTERY_OKAY))) {
            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

            final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, BatteryAppWidgetProvider.class.getName()));
            this.onUpdate(context, appWidgetManager, appWidgetIds);

            MainActivity.showNotificationIfEnabled(context);
        } else {
            super.onReceive(context, intent);
        }
    }
}
