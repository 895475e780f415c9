package com.valdelix.macrochip.sj.gps.pro.activity;

import com.sj.baselibrary.thread.DetectorHandThread;
import com.sj.baselibrary.view.UnLookDialog;
import com.valdelix.baselibrary.widgets.SlideUnLockView;

/**
 * Confirms gesture video mode with detector type 0; the photo listener uses 1 on the same
 * detectorHandThread field.
 */
class ControlFSHyActivity$2$4 implements SlideUnLockView.OnUnLockListener {
    final ControlFSHyActivity$2 outer;
    final UnLookDialog dialog;

    ControlFSHyActivity$2$4(ControlFSHyActivity$2 outer, UnLookDialog dialog) {
        this.outer = outer;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess() {
        this.dialog.dismiss();
        // The toggle treats a non-null field as running and cancels it on the next click of either
        // gesture button.
        this.outer.activity.detectorHandThread = new DetectorHandThread(this.outer.activity.myHandler);
        this.outer.activity.detectorHandThread.setDetectorType(0);
        this.outer.activity.detectorHandThread.start();
        this.outer.activity.functionPopupWindow.setGestureVideoState(true);
        this.outer.activity.updateFunctionIcon();
    }
}
