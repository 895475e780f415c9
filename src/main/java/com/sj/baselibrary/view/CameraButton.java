/*
 * Draws the shutter over the ImageView's own drawable. Changing the mode or the recording state
 * stores the value and calls invalidate(), and onDraw chooses what to draw from these two fields,
 * with recording taking precedence over the mode.
 */
package com.sj.baselibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The shutter button. A white ring around a dot whose colour tells the camera mode: white photo,
 * red video, orange time-lapse, blue panorama. While recording the dot becomes a red square.
 * A word on it says what a press does: "Shoot", or "Stop" while recording.
 */
public class CameraButton extends ImageView {

    public enum Mode {
        PHOTO, VIDEO, TIME_LAPSE_PHOTOGRAPHY, PANORAMIC
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Mode mode = Mode.PHOTO;
    private boolean record;

    public CameraButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Makes the view clickable, so presses reach it without a click listener being set first.
        setClickable(true);
    }

    public void switchMode(Mode mode) {
        this.mode = mode;
        invalidate();
    }

    public Mode getMode() {
        return mode;
    }

    public boolean isRecord() {
        return record;
    }

    public void setRecordState(boolean record) {
        this.record = record;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first, and the ring, dot and word are painted over it.
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        paint.setStyle(Paint.Style.STROKE);
        // For a 100 px view, radius is 50, the stroke 6.25 and the ring radius 45.
        paint.setStrokeWidth(radius / 8);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius * 0.9f, paint);
        paint.setStyle(Paint.Style.FILL);
        // While recording the mode is ignored: the square and "Stop" are drawn and the method
        // returns before the dot.
        if (record) {
            float half = radius * 0.35f;
            paint.setColor(Color.RED);
            canvas.drawRect(cx - half, cy - half, cx + half, cy + half, paint);
            drawWord(canvas, "Stop", Color.WHITE, cx, cy, radius);
            return;
        }
        switch (mode) {
            case VIDEO:
                paint.setColor(Color.RED);
                break;
            case TIME_LAPSE_PHOTOGRAPHY:
                paint.setColor(0xFFFF9800);
                break;
            case PANORAMIC:
                paint.setColor(0xFF2196F3);
                break;
            // PHOTO falls through to here, so it gets the white dot.
            default:
                paint.setColor(Color.WHITE);
                break;
        }
        canvas.drawCircle(cx, cy, radius * 0.65f, paint);
        drawWord(canvas, "Shoot", Color.BLACK, cx, cy, radius);
    }

    private void drawWord(Canvas canvas, String word, int color, float cx, float cy, float radius) {
        paint.setColor(color);
        paint.setTextSize(radius * 0.3f);
        paint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative and descent positive, so the baseline moves down by half their sum;
        // with ascent -28 and descent 7 the baseline is at cy + 10.5, which centres the word
        // vertically.
        canvas.drawText(word, cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
