package com.sj.baselibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Lies over the video: while touch is on, a drag draws the box of the target to follow; the box
 * is drawn while the view is enabled.
 */
public class FollowView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private boolean touch;
    private boolean enable;
    private float startX;
    private float startY;

    public FollowView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.GREEN);
    }

    public void setTouch(boolean touch) {
        this.touch = touch;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
        invalidate();
    }

    /**
     * Removes the box.
     */
    public void clearBox() {
        box.setEmpty();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touch) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startX = event.getX();
            startY = event.getY();
        }
        box.set(Math.min(startX, event.getX()), Math.min(startY, event.getY()),
                Math.max(startX, event.getX()), Math.max(startY, event.getY()));
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (enable && !box.isEmpty()) {
            canvas.drawRect(box, paint);
        }
    }
}
