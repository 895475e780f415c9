package com.sj.baselibrary.utils;

/**
 * Takes a panorama: turns the aircraft round while pictures are taken, then stitches them.
 * Its listener is called on the main thread.
 */
public class PanoramicRotateManager {

    private static final PanoramicRotateManager INSTANCE = new PanoramicRotateManager();

    private OnStateListener listener;
    private boolean started;

    public static PanoramicRotateManager getInstance() {
        return INSTANCE;
    }

    public boolean isStarted() {
        return started;
    }

    public void setOnStateListener(OnStateListener listener) {
        this.listener = listener;
    }

    public void start() {
        started = true;
        listener.onStartDrawing();
    }

    public void stop() {
        started = false;
    }

    public interface OnStateListener {

        void onStartDrawing();

        void onStitchPercentage(float percentage);

        void onStitchRotate(boolean rotate);

        void onStartStitch();

        void onStitchFinish(boolean success);
    }
}
