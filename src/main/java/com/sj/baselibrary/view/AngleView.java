/*
 * Draws a dark disc with a red arrow turned to the heading and the coordinates written below it.
 * The setters store a value and call invalidate(), and onDraw builds the picture again from these
 * fields.
 */
package com.sj.baselibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/**
 * The attitude view shown in place of the small window: a dial whose arrow points where the
 * aircraft heads, with the aircraft's position written under it.
 */
public class AngleView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrow = new Path();
    private float droneAngle;
    private String droneInfo = "";

    public AngleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Rotation of the arrow in degrees, clockwise.
     */
    public void setDroneAngle(float angle) {
        droneAngle = angle;
        invalidate();
    }

    public void setDroneInfo(float lat, float lon) {
        // Locale.US keeps a dot as the decimal mark; latitude comes first, with six decimals.
        droneInfo = String.format(Locale.US, "%.6f, %.6f", lat, lon);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The disc uses 70% of the smaller half-size, which leaves room under it for the text.
        float r = Math.min(cx, cy) * 0.7f;
        paint.setColor(0xAA000000);
        canvas.drawCircle(cx, cy, r, paint);
        // The canvas is rotated only between save and restore, so the arrow turns about the centre
        // and the text stays level.
        canvas.save();
        canvas.rotate(droneAngle, cx, cy);
        arrow.reset();
        // At angle 0 the arrow's tip points straight up from the centre.
        arrow.moveTo(cx, cy - r * 0.8f);
        arrow.lineTo(cx - r * 0.3f, cy + r * 0.5f);
        arrow.lineTo(cx + r * 0.3f, cy + r * 0.5f);
        arrow.close();
        paint.setColor(Color.RED);
        canvas.drawPath(arrow, paint);
        canvas.restore();
        paint.setColor(Color.WHITE);
        paint.setTextSize(r / 4);
        paint.setTextAlign(Paint.Align.CENTER);
        // The baseline sits one text size below the bottom of the disc.
        canvas.drawText(droneInfo, cx, cy + r + paint.getTextSize(), paint);
    }
}
