package com.valdelix.macrochip.sj.gps.pro.activity;

import com.valdelix.baselibrary.listeners.OnSwitchVRModeListener;

/**
 * Relays VR mode changes to the function popup so its VR button shows the mode actually in effect.
 */
class ControlFSHyActivity$2$1 implements OnSwitchVRModeListener {
    final ControlFSHyActivity$2 outer;

    ControlFSHyActivity$2$1(ControlFSHyActivity$2 outer) {
        this.outer = outer;
    }

    @Override
    public void onOpen() {
        this.outer.activity.functionPopupWindow.setVrState(true);
    }

    @Override
    public void onClose() {
        this.outer.activity.functionPopupWindow.setVrState(false);
    }
}
