package com.valdelix.macrochip.sj.gps.pro.activity;

/**
 * Posted one second after surround starts; it cancels aroundThread and clears the field.
 */
class ControlFSHyActivity$2$6 implements Runnable {
    final ControlFSHyActivity$2 outer;

    ControlFSHyActivity$2$6(ControlFSHyActivity$2 outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // Skips the cancel if the surround button already stopped it within that second.
        if (this.outer.activity.aroundThread != null) {
            this.outer.activity.aroundThread.cancel();
            this.outer.activity.aroundThread = null;
        }

    }
}
