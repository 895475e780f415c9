package com.valdelix.macrochip.sj.gps.pro.activity;

import com.sj.baselibrary.view.SlideAnimDialog;
import com.valdelix.baselibrary.widgets.SlideUnLockView;

/**
 * Turns follow on only after the slide confirmation. Connection, battery, height and GPS accuracy
 * were checked before the dialog opened.
 */
class ControlFSHyActivity$2$5 implements SlideUnLockView.OnUnLockListener {
    final ControlFSHyActivity$2 outer;
    final SlideAnimDialog followDialog;

    ControlFSHyActivity$2$5(ControlFSHyActivity$2 outer, SlideAnimDialog followDialog) {
        this.outer = outer;
        this.followDialog = followDialog;
    }

    @Override
    public void onSuccess() {
        this.followDialog.dismiss();
        this.outer.activity.functionPopupWindow.setFollowState(true);
        // The follow button reads isFollow() on this thread to choose between on and off.
        this.outer.activity.sendFollowThread.setFollow(true);
        this.outer.activity.updateFunctionIcon();
    }
}
