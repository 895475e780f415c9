package com.valdelix.macrochip.sj.gps.pro.activity;

import com.sj.baselibrary.thread.FSSendControlThread;
import com.sj.baselibrary.thread.TrackThread;
import com.sj.baselibrary.view.SlideAnimDialog;
import com.valdelix.baselibrary.widgets.SlideUnLockView;

/**
 * Runs once the user slides to confirm image tracking. The track button turns tracking off again
 * by cancelling trackThread.
 */
class ControlFSHyActivity$2$2 implements SlideUnLockView.OnUnLockListener {
    final ControlFSHyActivity$2 outer;
    final SlideAnimDialog trackDialog;

    ControlFSHyActivity$2$2(ControlFSHyActivity$2 outer, SlideAnimDialog trackDialog) {
        this.outer = outer;
        this.trackDialog = trackDialog;
    }

    @Override
    public void onSuccess() {
        this.trackDialog.dismiss();
        // Comes before the casts below, which use sendControlThread.
        this.outer.activity.startSendControl();
        ((FSSendControlThread)this.outer.activity.sendControlThread).setRotate(0);
        ((FSSendControlThread)this.outer.activity.sendControlThread).setImageFollow(true);
        // A new TrackThread is made for each session. Stopping sets the field back to null, and
        // that null is how the track button tells on from off.
        this.outer.activity.trackThread = new TrackThread(this.outer.activity.myHandler);
        this.outer.activity.trackThread.start();
        this.outer.activity.functionPopupWindow.setTrackState(true);
        this.outer.activity.followView.setTouch(true);
        this.outer.activity.updateFunctionIcon();
    }
}
