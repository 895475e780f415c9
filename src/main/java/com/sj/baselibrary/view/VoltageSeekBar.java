package com.sj.baselibrary.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The aircraft's battery bar, 0 to 100. setProgress keeps values outside that range at its ends.
 * The bar is green, or red while the aircraft reports low power.
 */
public class VoltageSeekBar extends ProgressBar {

    public VoltageSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
        setLowPower(false);
    }

    public void setLowPower(boolean lowPower) {
        setProgressTintList(ColorStateList.valueOf(lowPower ? 0xFFF44336 : 0xFF4CAF50));
    }
}
