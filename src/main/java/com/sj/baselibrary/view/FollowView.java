package com.sj.baselibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Lies over the video: while touch is on, a drag draws the box of the target to follow, handed to
 * the listener as fractions of the view (the same fractions of the picture) when the finger lifts;
 * setBox moves it as the target moves. The box is drawn while touch or the view is enabled.
 */
public class FollowView extends View {

    public interface OnBoxListener {
        void onBox(RectF box);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private boolean touch;
    private boolean enable;
    private float startX;
    private float startY;
    private OnBoxListener onBoxListener;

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

    public void setOnBoxListener(OnBoxListener onBoxListener) {
        this.onBoxListener = onBoxListener;
    }

    /**
     * Puts the box at these fractions of the view.
     */
    public void setBox(RectF fractions) {
        box.set(fractions.left * getWidth(), fractions.top * getHeight(),
                fractions.right * getWidth(), fractions.bottom * getHeight());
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
        if (event.getAction() == MotionEvent.ACTION_UP && onBoxListener != null && !box.isEmpty()) {
            onBoxListener.onBox(new RectF(box.left / getWidth(), box.top / getHeight(),
                    box.right / getWidth(), box.bottom / getHeight()));
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if ((enable || touch) && !box.isEmpty()) {
            canvas.drawRect(box, paint);
        }
    }
}
