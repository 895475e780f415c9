package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A joystick: the knob follows the finger inside the view and springs back when released.
 * getMaxX and getMaxY give its position from 0 to 200 on each axis, 100 at rest; x grows to the
 * right and y downwards.
 */
public class RockerView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int maxX = 100;
    private int maxY = 100;

    public RockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getMaxX() {
        return maxX;
    }

    public int getMaxY() {
        return maxY;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            maxX = 100;
            maxY = 100;
        } else {
            maxX = toRange(event.getX(), getWidth());
            maxY = toRange(event.getY(), getHeight());
        }
        invalidate();
        return true;
    }

    private static int toRange(float position, int size) {
        return size == 0 ? 100 : Math.max(0, Math.min(200, Math.round(position * 200 / size)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(maxX * getWidth() / 200f, maxY * getHeight() / 200f, radius / 3, paint);
    }
}
