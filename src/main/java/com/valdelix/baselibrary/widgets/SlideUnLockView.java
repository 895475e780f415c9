package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slide-to-confirm bar: a track with a text and a round thumb at its left end. Dragging the
 * thumb all the way to the right end and letting go calls OnUnLockListener.onSuccess(); the thumb
 * then springs back, as it does when let go earlier.
 */
public class SlideUnLockView extends View {

    public interface OnUnLockListener {
        void onSuccess();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence text = "";
    private OnUnLockListener onUnLockListener;
    /**
     * Left edge of the thumb, from 0 to getWidth() - getHeight(); the thumb is as wide as the bar
     * is high.
     */
    private float thumbX;
    private boolean dragging;

    public SlideUnLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setText(CharSequence text) {
        this.text = text;
        invalidate();
    }

    public void setOnUnLockListener(OnUnLockListener onUnLockListener) {
        this.onUnLockListener = onUnLockListener;
    }

    private float maxThumbX() {
        return Math.max(0, getWidth() - getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the thumb starts a slide.
                dragging = isEnabled() && event.getX() <= thumbX + getHeight();
                if (dragging) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    thumbX = Math.max(0, Math.min(maxThumbX(), event.getX() - getHeight() / 2f));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean unlocked = dragging && event.getAction() == MotionEvent.ACTION_UP
                        && thumbX >= maxThumbX();
                dragging = false;
                thumbX = 0;
                invalidate();
                if (unlocked && onUnLockListener != null) {
                    onUnLockListener.onSuccess();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        float radius = height / 2f;
        paint.setColor(Color.DKGRAY);
        canvas.drawRoundRect(0, 0, getWidth(), height, radius, radius, paint);
        // The part already slid over is green.
        paint.setColor(0xFF2E7D32);
        canvas.drawRoundRect(0, 0, thumbX + height, height, radius, radius, paint);
        paint.setColor(Color.WHITE);
        float textY = radius - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(text, 0, text.length(), (getWidth() + height) / 2f, textY, paint);
        canvas.drawCircle(thumbX + radius, radius, radius - 4, paint);
    }
}
