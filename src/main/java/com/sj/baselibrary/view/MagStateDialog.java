package com.sj.baselibrary.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.sj.baselibrary.R;

/**
 * Tells that the compass is disturbed and offers to calibrate it; the confirm button runs the
 * listener set with setConfirmClick.
 */
public class MagStateDialog extends Dialog {

    public MagStateDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_mag_state);
    }

    public void setConfirmClick(View.OnClickListener listener) {
        findViewById(R.id.dialog_confirm_btn).setOnClickListener(listener);
    }
}
