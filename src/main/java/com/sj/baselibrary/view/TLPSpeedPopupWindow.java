package com.sj.baselibrary.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sj.baselibrary.R;

/**
 * The time-lapse speeds (how many times faster the video plays than real time) in a row beside
 * the time-lapse button. The chosen one is highlighted and handed to the listener; every choice
 * is above 0.
 */
public class TLPSpeedPopupWindow extends PopupWindow {

    public interface OnSpeedChangeListener {
        void onSpeedChange(int speed);
    }

    private static final int[] SPEEDS = {5, 10, 15, 20, 30};

    private OnSpeedChangeListener onSpeedChangeListener;

    public TLPSpeedPopupWindow(Context context, int speed) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_tlp_speed, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout layout = (LinearLayout) getContentView();
        for (int value : SPEEDS) {
            TextView item = (TextView) LayoutInflater.from(context).inflate(R.layout.view_popup_item, layout, false);
            item.setText(context.getString(R.string.view_tlp_speed, value));
            item.setSelected(value == speed);
            item.setOnClickListener(v -> {
                for (int i = 0; i < layout.getChildCount(); i++) {
                    layout.getChildAt(i).setSelected(layout.getChildAt(i) == v);
                }
                if (onSpeedChangeListener != null) {
                    onSpeedChangeListener.onSpeedChange(value);
                }
            });
            layout.addView(item);
        }
    }

    public void setOnSpeedChangeListener(OnSpeedChangeListener onSpeedChangeListener) {
        this.onSpeedChangeListener = onSpeedChangeListener;
    }

    /**
     * Shows the popup beside the anchor, on the side nearer the middle of the screen.
     */
    public void show(View anchor) {
        SwitchCameraModePopupWindow.showBeside(this, anchor);
    }
}
