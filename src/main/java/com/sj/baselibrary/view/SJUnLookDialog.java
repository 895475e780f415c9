package com.sj.baselibrary.view;

import android.content.Context;
import android.view.View;

import com.sj.baselibrary.R;

/**
 * The take-off dialog: an UnLookDialog (the slide unlocks the motors) with a second button, set
 * with cancelClickListener, that takes off.
 */
public class SJUnLookDialog extends UnLookDialog {

    public SJUnLookDialog(Context context) {
        super(context, R.layout.dialog_sj_unlock);
    }

    public void cancelClickListener(View.OnClickListener listener) {
        findViewById(R.id.dialog_cancel_btn).setOnClickListener(listener);
    }
}
