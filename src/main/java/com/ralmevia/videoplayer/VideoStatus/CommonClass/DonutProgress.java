/*
 * Custom view that draws a full ring in the ring colour, then an accent arc over it that starts at
 * the top and sweeps clockwise by progress out of MAX, and finally the text centred inside. Each
 * setter stores its value and calls invalidate, so the next onDraw shows the change. The progress
 * arrives as a string and is parsed to a float.
 */
package com.ralmevia.videoplayer.VideoStatus.CommonClass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.ralmevia.videoplayer.R;

/**
 * A ring that fills in proportion to the seconds left of the 15-second countdown, with a text in
 * its middle.
 */
public class DonutProgress extends View {

    /**
     * Progress equal to MAX draws a full circle; 7.5 draws half of it, 180 degrees.
     */
    private static final float MAX = 15;

    private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();
    private float progress = 0;
    private String text = "";

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(5 * density);
        ringPaint.setColor(ContextCompat.getColor(context, R.color.donutRing));
        // The copy takes the stroke style and the 5dp width from the ring paint before the colour
        // changes, so both arcs have the same width.
        progressPaint.set(ringPaint);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        textPaint.setColor(ContextCompat.getColor(context, R.color.donutText));
        textPaint.setTextSize(16 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDonut_progress(String progress) {
        // Text that is not a number throws NumberFormatException here, before the stored progress
        // changes.
        this.progress = Float.parseFloat(progress);
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public String getText() {
        return text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the oval's edge, so an inset of half the stroke keeps it inside
        // the view: with a 10px stroke the oval runs from 5 to width - 5.
        float inset = ringPaint.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        // -90 degrees is twelve o'clock, and the sweep is 360 * progress / MAX, so progress 5
        // gives 120 degrees.
        canvas.drawArc(oval, -90, 360 * progress / MAX, false, progressPaint);
        // Ascent is negative and descent positive, so subtracting their mean from half the height
        // puts the glyphs' vertical centre at the view's centre.
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, getWidth() / 2f, baseline, textPaint);
    }
}
