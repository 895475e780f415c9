package com.sj.baselibrary.thread;

import android.graphics.Bitmap;
import android.os.Handler;

import com.valdelix.baselibrary.connect.PlayStreamClient;

import standin.GestureDetectorStandIn;

/**
 * Watches the camera picture for a raised palm (GestureDetectorStandIn). When one appears it
 * counts down 3, 2, 1 (MESSAGE_COUNT_DOWN with the number in arg1, 0 to hide it), one a second,
 * and then tells the control screen through its handler: 5012 takes a photo, 180502 starts or
 * stops a video, by the detector type or setVideo. The palm must go down before it counts again.
 */
public class DetectorHandThread extends Thread {

    public static final int MESSAGE_COUNT_DOWN = 5016;
    private static final int MESSAGE_PHOTO = 5012;
    private static final int MESSAGE_VIDEO = 180502;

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
        Bitmap last = null;
        boolean raised = false;
        try {
            while (isRun) {
                Thread.sleep(100);
                Bitmap frame = PlayStreamClient.getInstance().getBitmap();
                if (frame == null || frame == last) {
                    continue;
                }
                last = frame;
                int[] pixels = new int[frame.getWidth() * frame.getHeight()];
                frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
                boolean palm = GestureDetectorStandIn.isPalm(pixels);
                if (palm && !raised) {
                    for (int i = 3; i > 0; i--) {
                        handler.obtainMessage(MESSAGE_COUNT_DOWN, i, 0).sendToTarget();
                        Thread.sleep(1000);
                    }
                    handler.obtainMessage(MESSAGE_COUNT_DOWN, 0, 0).sendToTarget();
                    handler.sendEmptyMessage(video ? MESSAGE_VIDEO : MESSAGE_PHOTO);
                }
                raised = palm;
            }
        } catch (InterruptedException e) {
            handler.obtainMessage(MESSAGE_COUNT_DOWN, 0, 0).sendToTarget();
        }
    }

    public void cancel() {
        isRun = false;
        interrupt();
    }
}
