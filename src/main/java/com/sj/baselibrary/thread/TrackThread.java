package com.sj.baselibrary.thread;

import android.os.Handler;

/**
 * Follows a box on the video picture.
 */
public class TrackThread extends Thread {

    /**
     * Set while the image follow steers the aircraft.
     */
    public static boolean isImageFollow;

    private final Handler handler;
    private volatile boolean isRun = true;

    public TrackThread(Handler handler) {
        this.handler = handler;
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
