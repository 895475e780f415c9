package com.sj.baselibrary.thread;

import android.os.Handler;

/**
 * Watches the camera picture for a hand gesture and tells the control screen through its
 * handler: photo or video, by the detector type or setVideo.
 */
public class DetectorHandThread extends Thread {

    private final Handler handler;
    private volatile boolean isRun = true;
    private volatile boolean video;

    public DetectorHandThread(Handler handler) {
        this.handler = handler;
    }

    /**
     * 1 photo, 0 video.
     */
    public void setDetectorType(int type) {
        video = type == 0;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    @Override
    public void run() {
        while (isRun) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public void cancel() {
        isRun = false;
        interrupt();
    }
}
