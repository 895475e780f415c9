package com.valdelix.macrochip.sj.gps.pro.activity;

import com.sj.baselibrary.thread.DetectorHandThread;
import com.sj.baselibrary.view.UnLookDialog;
import com.valdelix.baselibrary.widgets.SlideUnLockView;

/**
 * Confirms gesture photo mode. Detector type 1 goes with the photo state; gesture video uses 0 on
 * the same field.
 */
class ControlFSHyActivity$2$3 implements SlideUnLockView.OnUnLockListener {
    final ControlFSHyActivity$2 outer;
    final UnLookDialog dialog;

    ControlFSHyActivity$2$3(ControlFSHyActivity$2 outer, UnLookDialog dialog) {
        this.outer = outer;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess() {
        this.dialog.dismiss();
        // This field is shared with gesture video, so while it is set, either gesture button stops
        // it.
        this.outer.activity.detectorHandThread = new DetectorHandThread(this.outer.activity.myHandler);
        this.outer.activity.detectorHandThread.setDetectorType(1);
        this.outer.activity.detectorHandThread.start();
        this.outer.activity.functionPopupWindow.setGesturePhotoState(true);
        this.outer.activity.updateFunctionIcon();
    }
}
