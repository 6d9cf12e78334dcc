/*
 * Draws a round analog gauge whose needle shows a value from 0 to 100. All shapes are defined in
 * unit coordinates (0 to 1) and mapped to pixels by scaling the canvas by the bitmap side.
 * onSizeChanged renders the static face once into a square bitmap: bezel, coloured scale arc,
 * ticks with labels, and curved title. onDraw centres that bitmap, draws the needle, hub and
 * readout, then calls animateHand, which invalidates until the needle reaches the clamped target
 * set by setHandTarget. Hand state passes through a Bundle on save and restore, and onDraw needs
 * onSizeChanged to have built the bitmap first.
 */
package com.privetec.ultimatebatterywidget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

public final class BatteryMeter extends ImageView {

    private static final String LOG_TAG = BatteryMeter.class.getSimpleName();

    /**
     * Filled from the default display's width in each constructor.
     */
    private int displayWidth = 0;


    private RectF boundsRect;

    private Paint casingPaint;
    private Paint outlineStrokePaint;
    private Paint facePaint;
    private Paint outerPaint;
    private Paint innerCapPaint;
    private Paint outerCapPaint;

    private RectF capRect;
    private RectF contentRect;

    private RectF outerRect;
    private Paint outerRimPaint;

    private RectF glassRect;
    private Paint glowPaint;
    private Paint glossPaint;
    private Paint rimGlossPaint;
    private Paint dialStrokePaint;
    private RectF dialRect;
    private RectF shadowRect;
    private Paint shadePaint;


    private Paint accentPaint;
    private RectF bezelRect;

    private RectF innerBezelRect;
    private Paint highlightPaint;

    private Paint tickPaint;
    private RectF tickRect;
    private Paint labelPaint;

    private Paint titlePaint;
    private Path titlePath;

    private Paint needlePaint;
    private Path needlePath;

    private Paint pivotPaint;

    private Paint valuePaint;

    /**
     * Each constructor builds the paints and shapes first, then records the default display width.
     */
    public BatteryMeter(Context context) {
        super(context);

        initView();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        displayWidth = display.getWidth();
    }

    public BatteryMeter(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        displayWidth = display.getWidth();
    }

    public BatteryMeter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


        initView();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        displayWidth = display.getWidth();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initView() {
        // On many releases hardware rendering ignores shadow layers on shapes, and the needle and
        // arc paints rely on them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        initShapes();
    }

    /**
     * Builds every rect, paint and path once in unit space, so a canvas scaled by the bitmap side
     * draws them at any size. Most rects are the unit square shrunk equally on all sides; an inset
     * of 0.08, for example, gives bezelRect (0.08, 0.08, 0.92, 0.92). boundsRect and outerRect are
     * both the unit square, so mixing their edges gives the same result.
     */
    private void initShapes() {
        outerRect = new RectF(0.0f, 0.0f, 1.0f, 1.0f);


        float bezelInset = 0.08f;
        boundsRect = new RectF(0.0f, 0.0f, 1.0f, 1.0f);
        bezelRect = new RectF();
        this.bezelRect.set(this.boundsRect.left + bezelInset, this.outerRect.top + bezelInset, this.boundsRect.right - bezelInset, this.outerRect.bottom - bezelInset);

        float innerBezelInset = 0.1f;
        innerBezelRect = new RectF();
        this.innerBezelRect.set(this.boundsRect.left + innerBezelInset, this.outerRect.top + innerBezelInset, this.boundsRect.right - innerBezelInset, this.outerRect.bottom - innerBezelInset);


        float dialInset = 0.1f;
        // glassRect and dialRect get the same 0.1 inset as innerBezelRect, spanning 0.1 to 0.9.
        glassRect = new RectF(this.boundsRect.left + dialInset, this.outerRect.top + dialInset, this.boundsRect.right - dialInset, this.outerRect.bottom - dialInset);

        dialRect = new RectF(this.boundsRect.left + dialInset, this.outerRect.top + dialInset, this.boundsRect.right - dialInset, this.outerRect.bottom - dialInset);

        float shadowOutset = 0.01f;
        // Grows the dial oval by 0.01 on each side, spanning 0.09 to 0.91.
        shadowRect = new RectF(this.boundsRect.left + dialInset - shadowOutset, this.outerRect.top + dialInset - shadowOutset, this.boundsRect.right - dialInset + shadowOutset, this.outerRect.bottom - dialInset + shadowOutset);


        float contentInset = 0.02f;
        contentRect = new RectF();
        this.contentRect.set(this.boundsRect.left + contentInset, this.boundsRect.top + contentInset, this.boundsRect.right - contentInset, this.boundsRect.bottom - contentInset);

        float tickInset = .175f;
        tickRect = new RectF();
        // Insets here are taken from contentRect (0.02 to 0.98), so the tick circle spans 0.195 to
        // 0.805, radius 0.305.
        this.tickRect.set(this.contentRect.left + tickInset, this.contentRect.top + tickInset, this.contentRect.right - tickInset, this.contentRect.bottom - tickInset);


        float scaleArcInset = .213f;
        scaleArcRect = new RectF();
        // The scale arc circle spans 0.233 to 0.767, radius 0.267, inside the tick circle.
        this.scaleArcRect.set(this.contentRect.left + scaleArcInset, this.contentRect.top + scaleArcInset, this.contentRect.right - scaleArcInset, this.contentRect.bottom - scaleArcInset);

        capRect = new RectF();
        // Rounded box below the centre; the numeric readout drawn at y = 0.75 in drawHand falls
        // inside it.
        this.capRect.set(0.4f, 0.65f, 0.6f, 0.77f);

        this.outerPaint = new Paint();
        // Gradient centres and radii are in unit coordinates, like the rects.
        this.outerPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.outerPaint.setShader(new RadialGradient(0.5f, 0.1f, 0.9f, Color.rgb(255, 255, 255), Color.rgb(51, 51, 51), Shader.TileMode.CLAMP));

        this.highlightPaint = new Paint();
        this.highlightPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.highlightPaint.setShader(new RadialGradient(0.5f, 0.1f, 0.9f, Color.rgb(51, 51, 51), Color.rgb(255, 255, 255), Shader.TileMode.CLAMP));


        accentPaint = new Paint();
        this.accentPaint.setColor(Color.rgb(33, 110, 218));

        glowPaint = new Paint();
        this.glowPaint.setShader(new RadialGradient(0.5f, 0.8f, 0.55f, Color.argb(255, 79, 238, 255), Color.argb(0, 79, 238, 255), Shader.TileMode.CLAMP));


        this.glossPaint = new Paint();
        this.glossPaint.setShader(new RadialGradient(0.5f, 0.8f, 0.45f, Color.argb(204, 255, 255, 255), Color.argb(0, 255, 255, 255), Shader.TileMode.CLAMP));

        this.sweepPaint = new Paint();
        this.sweepPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        // Sweep gradient stops are fractions of a full turn clockwise from 3 o'clock: 0.44 is
        // 158.4°, 0.5 is 180° and 0.75 is 270° (top). Over the arc drawn from 160° to 20°, this
        // gives red at the low end, orange at the top and mostly green at the high end.
        SweepGradient sweepGradient = new SweepGradient(0.5f, 0.5f, new int[]{Color.rgb(0, 255, 0), Color.rgb(255, 0, 0), Color.rgb(255, 0, 0), Color.rgb(255, 127, 0), Color.rgb(0, 255, 0)}, new float[]{0.0f, 0.44f, 0.5f, 0.75f, 1.0f});

        this.sweepPaint.setShader(sweepGradient);
        this.sweepPaint.setStyle(Paint.Style.STROKE);
        this.sweepPaint.setStrokeWidth(0.075f);


        this.arcShadowPaint = new Paint();
        this.arcShadowPaint.setStyle(Paint.Style.STROKE);
        // Translucent near-white stroke of the same width as the coloured arc, drawn first so its
        // offset shadow shows beneath it.
        this.arcShadowPaint.setColor(0xCFF8F8F8);
        this.arcShadowPaint.setStrokeWidth(0.075f);
        this.arcShadowPaint.setAntiAlias(true);
        this.arcShadowPaint.setShadowLayer(0.005f, 0.0f, 0.002f, 0x7F000000);

        dialStrokePaint = new Paint();
        dialStrokePaint.setAntiAlias(true);
        dialStrokePaint.setStyle(Paint.Style.STROKE);
        dialStrokePaint.setColor(Color.argb(79, 0, 0, 0));


        dialStrokePaint.setStrokeWidth(0.01f);


        this.shadePaint = new Paint();
        this.shadePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // The gradient radius of 0.8 is wider than shadowRect's radius of 0.41. The oval therefore
        // only covers part of the way from the clear centre toward the first dark stop, darkening
        // gradually toward its edge.
        this.shadePaint.setShader(new RadialGradient(0.5f, 0.5f, 0.8f, new int[]{0x00000000, 0xAA000000, 0xEE000000, 0xFF000000}, new float[]{0.0f, 0.8f, 0.9f, 1.0f}, Shader.TileMode.CLAMP));


        this.rimGlossPaint = new Paint();
        this.rimGlossPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.rimGlossPaint.setShader(new RadialGradient(0.5f, 0.5f, 0.75f, new int[]{0x00FFFFFF, 0xAAFFFFFF, 0xAAFFFFFF}, new float[]{0.0f, 0.8f, 1.0f}, Shader.TileMode.CLAMP));


        outerRimPaint = new Paint();
        outerRimPaint.setAntiAlias(true);
        outerRimPaint.setStyle(Style.STROKE);
        outerRimPaint.setColor(Color.argb(79, 51, 54, 51));


        outerRimPaint.setStrokeWidth(.005f);


        this.casingPaint = new Paint();
        this.casingPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        this.casingPaint.setShader(new LinearGradient(0.4f, 0.0f, 0.6f, 1.0f, Color.rgb(240, 245, 240), Color.rgb(48, 49, 48), Shader.TileMode.CLAMP));


        this.outlineStrokePaint = new Paint();
        outlineStrokePaint.setAntiAlias(true);
        outlineStrokePaint.setStyle(Style.STROKE);
        outlineStrokePaint.setColor(Color.argb(79, 51, 54, 51));


        outlineStrokePaint.setStrokeWidth(.005f);


        this.facePaint = new Paint();
        this.facePaint.setShader(new RadialGradient(0.5f, 0.5f, contentRect.width() / 2.0f, new int[]{0x00000000, 0x00000500, 0x50000500}, new float[]{0.96f, 0.96f, 0.99f}, Shader.TileMode.MIRROR));
        this.facePaint.setStyle(Style.FILL);


        this.tickPaint = new Paint();
        tickPaint.setStyle(Style.STROKE);
        tickPaint.setColor(0xFF151515);
        tickPaint.setStrokeWidth(.005f);
        tickPaint.setAntiAlias(true);


        this.labelPaint = new Paint();
        labelPaint.setStyle(Style.FILL);
        labelPaint.setColor(0xDD111111);
        labelPaint.setAntiAlias(true);
        labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // A white blur around the bold labels keeps them readable over the dial. Sizes are in unit
        // coordinates, so 0.06 is 6% of the bitmap side.
        labelPaint.setShadowLayer(0.067f, 0.0f, 0.0f, Color.WHITE);
        labelPaint.setTextSize(0.06f);
        labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
        labelPaint.setTextAlign(Align.CENTER);

        this.titlePaint = new Paint();
        titlePaint.setColor(Color.DKGRAY);
        titlePaint.setAntiAlias(true);
        titlePaint.setDither(true);
        titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setTextSize(0.053f);
        titlePaint.setShadowLayer(0.0001f, 0.0009f, 0.0009f, Color.WHITE);
        titlePaint.setTextScaleX(.9f);


        titlePath = new Path();
        float titleInset = 0.13f;
        // Circle of radius 0.37 centred on the dial, just inside the glass edge at 0.1.
        RectF titleRect = new RectF(this.boundsRect.left + titleInset, this.outerRect.top + titleInset, this.boundsRect.right - titleInset, this.outerRect.bottom - titleInset);

        // Starts at the left point (180°) and sweeps 180° counterclockwise through the bottom to
        // the right. The title therefore runs left to right along the lower rim and reads upright.
        titlePath.addArc(titleRect, -180.0f, -180.0f);


        this.outerCapPaint = new Paint();
        outerCapPaint.setColor(Color.rgb(221, 221, 221));
        outerCapPaint.setAntiAlias(true);
        outerCapPaint.setDither(true);
        outerCapPaint.setStyle(Style.STROKE);
        outerCapPaint.setStrokeWidth(.005f);
        outerCapPaint.setShader(new RadialGradient(.5f, .5f, .32f, Color.rgb(187, 187, 187), Color.rgb(51, 51, 51), Shader.TileMode.CLAMP));


        this.innerCapPaint = new Paint();
        innerCapPaint.setColor(Color.rgb(221, 221, 221));
        innerCapPaint.setShader(new RadialGradient(.5f, .5f, .22f, Color.rgb(170, 170, 170), Color.rgb(221, 221, 221), Shader.TileMode.CLAMP));

        this.valuePaint = new Paint();
        valuePaint.setColor(Color.rgb(102, 102, 102));
        valuePaint.setAntiAlias(true);
        valuePaint.setTextAlign(Align.CENTER);
        valuePaint.setTextSize(0.12f);
        valuePaint.setShader(new RadialGradient(.5f, .9f, .22f, Color.rgb(51, 51, 51), Color.rgb(102, 102, 102), Shader.TileMode.CLAMP));
        // The readout typeface is loaded from the app's assets each time a meter is built.
        valuePaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/DS-DIGI.TTF"));


        this.needlePaint = new Paint();
        needlePaint.setAntiAlias(true);
        needlePaint.setColor(0xFF392F2C);
        // Initial shadow only; drawHand replaces it on every frame with offsets that follow the
        // needle angle.
        needlePaint.setShadowLayer(0.01f, -.005f, -.005f, 0x7F000000);
        needlePaint.setStyle(Style.FILL);


        this.needlePath = new Path();
        // The needle is drawn pointing straight up: a tapered spike from its base at y 0.65, 0.02
        // wide near the base, to a 0.004-wide tip at y 0.17. A hub circle of radius 0.025 sits on
        // the pivot (0.5, 0.5), and rotating by valueToAngle turns the needle onto the scale.
        needlePath.moveTo(.5f, 0.65f);
        needlePath.lineTo(0.49f, 0.64299995f);
        needlePath.lineTo(0.498f, 0.16999999f);
        needlePath.lineTo(0.502f, 0.16999999f);
        needlePath.lineTo(0.51f, 0.64299995f);
        needlePath.lineTo(0.5f, 0.65f);
        needlePath.addCircle(0.5f, 0.5f, 0.025f, Path.Direction.CW);


        pivotPaint = new Paint();
        pivotPaint.setAntiAlias(true);
        pivotPaint.setColor(0xFF493F3C);
        pivotPaint.setStyle(Style.FILL);


        this.bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);
    }

    /**
     * Holds the pre-rendered static face; it is recycled and rebuilt on each size change.
     */
    private Bitmap backgroundBitmap;

    /**
     * Layer order matters, because each shape paints over the previous ones. The order is: outer
     * disc, rim stroke, inverted-gradient bezel, blue disc, glow, gloss, dial outline and edge
     * shade. After these come the arc shadow, strictly before the coloured arc, and then the
     * readout box.
     */
    private void drawBezel(Canvas canvas) {
        canvas.drawOval(this.outerRect, this.outerPaint);
        canvas.drawOval(this.outerRect, this.outerRimPaint);
        canvas.drawOval(this.bezelRect, this.highlightPaint);
        canvas.drawOval(this.innerBezelRect, this.accentPaint);
        canvas.drawOval(this.glassRect, this.glowPaint);
        canvas.drawOval(this.dialRect, this.glossPaint);
        canvas.drawOval(this.dialRect, this.dialStrokePaint);
        canvas.drawOval(this.shadowRect, this.shadePaint);

        // Starting at -200° (160°, lower left) and sweeping 220° clockwise ends at 20° (lower
        // right), the same span the needle covers from value 0 to 100.
        canvas.drawArc(this.scaleArcRect, -200.0f, 220.0f, false, this.arcShadowPaint);
        canvas.drawArc(this.scaleArcRect, -200.0f, 220.0f, false, this.sweepPaint);
        canvas.drawRoundRect(this.capRect, 0.02f, 0.02f, this.innerCapPaint);
        canvas.drawRoundRect(this.capRect, 0.02f, 0.02f, this.outerCapPaint);
    }


    /**
     * Draws 101 ticks, one per unit, across 220°. The canvas starts rotated to -110° (value 0) and
     * turns 2.2° after each tick, so every tick is the same vertical line at the top of the tick
     * circle. Ticks extend outward from tickTop by 0.01 for every unit, 0.02 for every 5th and
     * 0.03 for every 10th, where a label (0, 10, … 100) is also written.
     */
    private void drawTicks(Canvas canvas) {
        canvas.drawOval(this.tickRect, this.tickPaint);

        // Saving the matrix lets restore undo the rotations made in the loop.
        canvas.save(Canvas.MATRIX_SAVE_FLAG);

        float startAngle = -110;

        canvas.rotate(startAngle, 0.5f, 0.5f);

        float tickTop = this.tickRect.top;

        float minorTickEnd = tickTop - 0.01F;
        float mediumTickEnd = tickTop - 0.02F;
        float majorTickEnd = tickTop - 0.03F;

        for (int i = 0; i <= 100; i++) {
            canvas.drawLine(0.5f, tickTop, 0.5f, minorTickEnd, tickPaint);
            if (i % 5 == 0) {
                canvas.drawLine(0.5f, tickTop, 0.5f, mediumTickEnd, tickPaint);
            }
            if (i % 10 == 0) {
                canvas.drawLine(0.5f, tickTop, 0.5f, majorTickEnd, tickPaint);
            }
            if ((i % 10 == 0) && (i >= 0) && (i <= 100)) {
                // Labels sit 0.015 beyond the medium tick end, further from the centre. Centre
                // alignment keeps them on the rotated vertical axis.
                canvas.drawText(Integer.toString(i), 0.5f, mediumTickEnd - 0.015f, labelPaint);
            }
            // The extra rotation after the last pass is discarded by the restore below.
            canvas.rotate(2.2f, 0.5f, 0.5f);
        }

        canvas.restore();
    }

    private void drawTitle(Canvas canvas) {
        // The title follows titlePath from the left end and is centred along it by titlePaint's
        // CENTER alignment.
        canvas.drawTextOnPath(getTitle(), this.titlePath, 0.0f, 0.0f, this.titlePaint);
    }

    /**
     * Maps 0..100 to -110..110 degrees from vertical: 0 gives -110, 50 gives 0 (straight up) and
     * 100 gives 110. This matches the 2.2° tick spacing and the 220° arc.
     */
    private float valueToAngle(float value) {
        return (value - 50.0f) * 2.2F;
    }

    /**
     * Stays false until a target is set or restored, which keeps the needle and readout hidden.
     */
    private boolean handInitialized = false;
    private float handPosition = 0.0f;
    private float handTarget = 0.0f;
    private float handVelocity = 0.0f;
    private float handAcceleration = 0.0f;
    /**
     * -1 marks that no animation step has been timed yet.
     */
    private long lastHandMoveTime = -1L;


    private RectF scaleArcRect;
    private Paint arcShadowPaint;
    private Paint sweepPaint;


    private float shadowDx;
    private float shadowDy;

    /**
     * Within 0.01 of the target the needle counts as settled, which also ends the redraw loop in
     * onDraw.
     */
    private boolean isHandMoving() {
        return Math.abs(this.handPosition - this.handTarget) > 0.01F;
    }

    /**
     * Advances the needle one step, using the wall-clock time since the last step. The first call
     * only records a timestamp and recurses, so that step's delta is near zero. While speed is
     * under 90 units per second, acceleration is 5 times the remaining distance; at 90 or above it
     * drops to 0 and the needle coasts. Position moves by the old velocity before velocity is
     * updated. Example: from rest at 0 toward 80 with 0.02 s frames, the first timed step leaves
     * position at 0 and sets velocity to 8.
     */
    private void animateHand() {
        if (isHandMoving()) {
            if (lastHandMoveTime != -1L) {
                float deltaSeconds = (System.currentTimeMillis() - lastHandMoveTime) / 1000.0f;
                float handDirection = Math.signum(this.handVelocity);
                if (Math.abs(this.handVelocity) < 90.0F) {
                    this.handAcceleration = 5.0f * (this.handTarget - this.handPosition);
                } else {
                    this.handAcceleration = 0.0F;
                }
                this.handPosition += this.handVelocity * deltaSeconds;
                this.handVelocity += this.handAcceleration * deltaSeconds;
                // The snap test uses the direction before this step. Moving up, it snaps once less
                // than 0.01 remains or the target is passed; moving down, only once the needle is
                // more than 0.01 below the target. With zero velocity it never snaps here, and
                // snapping clears motion and the timestamp.
                if ((handTarget - handPosition) * handDirection < handDirection * 0.01f) {
                    handPosition = handTarget;
                    handVelocity = 0.0F;
                    handAcceleration = 0.0F;
                    lastHandMoveTime = -1L;
                } else {
                    lastHandMoveTime = System.currentTimeMillis();
                }
                // Requests another onDraw, which draws the new position and calls back into this
                // method.
                invalidate();
            } else {
                lastHandMoveTime = System.currentTimeMillis();
                animateHand();
            }
        }
    }

    /**
     * Nothing is drawn until handInitialized is set.
     */
    private void drawHand(Canvas canvas) {
        if (handInitialized) {
            float handAngle = valueToAngle(this.handPosition);
            canvas.save(Canvas.MATRIX_SAVE_FLAG);
            canvas.rotate(handAngle, 0.5f, 0.5f);

            needlePaint.clearShadowLayer();

            // Java's % keeps the dividend's sign, so angles of -110..110 reduce to -90..90 before
            // sin and cos. The sign checks below then make dx share the sign of the angle.
            // Example: at 30°, dx comes out -0.0025 and is flipped to 0.0025, and dy is about
            // 0.0043.
            shadowDx = (float) (Math.sin(Math.toRadians(-handAngle % 90)) * 0.005f);
            shadowDy = (float) (Math.cos(Math.toRadians(-handAngle % 90)) * 0.005f);
            if (handAngle < 0) {
                if (shadowDx > 0) {
                    shadowDx = -shadowDx;
                }
            } else if (handAngle > 0) {
                if (shadowDx < 0) {
                    shadowDx = -shadowDx;
                }
            }
            if (handAngle >= 90 && handAngle <= 180) {
                if (shadowDy < 0) {
                    shadowDy = -shadowDy;
                }
            }
            // At exactly ±90 the reduced angle is 0, which would give dx 0 and dy 0.005, so these
            // two cases are set directly.
            if (handAngle == 90) {
                shadowDx = 0.005f;
                shadowDy = 0;
            }
            if (handAngle == -90) {
                shadowDx = -0.005f;
                shadowDy = 0;
            }


            needlePaint.setShadowLayer(0.01f, this.shadowDx, this.shadowDy, 0x7F000000);
            canvas.drawPath(this.needlePath, this.needlePaint);
            // Restoring before the pivot dot and readout keeps those two unrotated.
            canvas.restore();
            canvas.drawCircle(0.5F, 0.5F, 0.01F, this.pivotPaint);
            // The readout shows the animated position rounded to a whole number, so it counts
            // along with the needle.
            canvas.drawText(Integer.toString(Math.round(handPosition)), 0.5F, 0.75F, this.valuePaint);
        }
    }

    /**
     * Logs and draws nothing if onSizeChanged has not built the bitmap yet.
     */
    private void drawCachedBackground(Canvas canvas) {
        if (backgroundBitmap == null) {
            Log.w(LOG_TAG, "Background not created");
            return;
        }

        canvas.drawBitmap(backgroundBitmap, 0.0F, 0.0F, this.bitmapPaint);
    }


    /**
     * AT_MOST and EXACTLY take the given size; UNSPECIFIED falls back to the preferred 270.
     */
    private int resolveDimension(int mode, int size) {
        switch (mode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                return size;
            default:
                return getPreferredSize();
        }
    }

    /**
     * Preferred side in pixels, used when a dimension is UNSPECIFIED.
     */
    private int getPreferredSize() {
        return 270;
    }

    private String getTitle() {
        return "Battery Level Indicator";
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // These offsets centre the square bitmap in a larger view. For example, a 300 × 258 view
        // gets a 258-pixel bitmap shifted 21 px right and not down.
        float right = 0;
        float bot = 0;

        if (getWidth() > backgroundBitmap.getWidth()) {
            right = (getWidth() - backgroundBitmap.getWidth()) / 2.0f;
        }

        if (getHeight() > backgroundBitmap.getHeight()) {
            bot = (getHeight() - backgroundBitmap.getHeight()) / 2.0f;
        }

        canvas.translate(right, bot);

        drawCachedBackground(canvas);

        // Scaling by the bitmap side maps the unit-space needle onto the same area as the face.
        float size = backgroundBitmap.getWidth();
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.scale(size, size);
        drawHand(canvas);
        canvas.restore();
        // Stepping after drawing means the new position appears on the next frame, triggered by
        // invalidate inside animateHand.
        if (isHandMoving()) {
            animateHand();
        }
    }

    /**
     * Takes the smaller resolved side as the width and 86% of it as the height; with both specs
     * UNSPECIFIED that gives 270 × 232. The face bitmap then uses the height, the shorter side.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveDimension(MeasureSpec.getMode(widthMeasureSpec), MeasureSpec.getSize(widthMeasureSpec));
        int height = resolveDimension(MeasureSpec.getMode(heightMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        int size = Math.min(width, height);
        setMeasuredDimension(size, (int) (size * 0.86F));
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The state must be the Bundle built by onSaveInstanceState, with the same keys. The
        // restored lastHandMoveTime is a wall-clock time from before the save, so if the needle
        // was mid-animation, its next step's delta includes the time in between.
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("superState"));
        handInitialized = bundle.getBoolean("handInitialized");
        handPosition = bundle.getFloat("handPosition");
        handTarget = bundle.getFloat("handTarget");
        handVelocity = bundle.getFloat("handVelocity");
        handAcceleration = bundle.getFloat("handAcceleration");
        lastHandMoveTime = bundle.getLong("lastHandMoveTime");
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Superclass state is nested under "superState" so restore can pass it back unchanged.
        Parcelable parcelable = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", parcelable);
        bundle.putBoolean("handInitialized", handInitialized);
        bundle.putFloat("handPosition", handPosition);
        bundle.putFloat("handTarget", handTarget);
        bundle.putFloat("handVelocity", handVelocity);
        bundle.putFloat("handAcceleration", handAcceleration);
        bundle.putLong("lastHandMoveTime", lastHandMoveTime);
        return bundle;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Recycling frees the old bitmap's pixels before a new one is made.
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
        }
        // The bitmap is square on the shorter side, and scaling by that side lets the unit-space
        // draw methods fill it. Static layers go in bezel, ticks, title order.
        int size = Math.min(w, h);

        backgroundBitmap = Bitmap.createBitmap(size, size, Config.ARGB_8888);
        Canvas canvas = new Canvas(backgroundBitmap);
        canvas.scale(size, size);
        drawBezel(canvas);
        drawTicks(canvas);
        drawTitle(canvas);
    }

    /**
     * Clamps to 0..100 (130 becomes 100, -5 becomes 0), marks the needle as shown and invalidates,
     * which starts the animation from the current position. Because handPosition starts at 0, the
     * first target animates up from 0.
     */
    public void setHandTarget(float target) {
        if (target < 0.0F) {
            target = 0.0F;
        } else if (target > 100.0F) {
            target = 100.0F;
        }

        this.handTarget = target;
        this.handInitialized = true;
        invalidate();
    }

    /**
     * Filtering smooths the face bitmap if the canvas transform scales it.
     */
    private Paint bitmapPaint;
}
