/*
 * Wraps the level-calibration layout in a dialog without a title bar, adding no listeners.
 */
package com.sj.baselibrary.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.sj.baselibrary.R;

/**
 * Shown while the aircraft calibrates its level.
 */
public class LevelCalibrationDialog extends Dialog {

    public LevelCalibrationDialog(Context context) {
        super(context);
        // Must come before setContentView; requesting a window feature after content is added
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_level_calibration);
    }
}
