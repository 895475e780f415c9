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
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius / 8);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius * 0.9f, paint);
        paint.setStyle(Paint.Style.FILL);
        if (record) {
            float half = radius * 0.35f;
            paint.setColor(Color.RED);
            canvas.drawRect(cx - half, cy - half, cx + half, cy + half, paint);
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
            default:
                paint.setColor(Color.WHITE);
                break;
        }
        canvas.drawCircle(cx, cy, radius * 0.65f, paint);
    }
}
