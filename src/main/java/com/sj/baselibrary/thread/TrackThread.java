package com.sj.baselibrary.thread;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;

import com.valdelix.baselibrary.connect.PlayStreamClient;

import standin.BoxTracker;

/**
 * Follows a box on the video picture: every 100 ms it finds the target of the box in the latest
 * frame (BoxTracker) and sends the screen's handler MESSAGE_TRACK with the new box, as fractions
 * of the picture; the screen moves the box on the follow view and turns the aircraft toward it.
 */
public class TrackThread extends Thread {

    public static final int MESSAGE_TRACK = 5015;

    /**
     * Set while the image follow steers the aircraft.
     */
    public static boolean isImageFollow;

    private final Handler handler;
    private volatile boolean isRun = true;
    private volatile RectF box;

    public TrackThread(Handler handler) {
        this.handler = handler;
    }

    /**
     * The box drawn round the target, as fractions of the picture.
     */
    public void setBox(RectF box) {
        this.box = box;
    }

    @Override
    public void run() {
        Bitmap last = null;
        while (isRun) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
            RectF target = box;
            Bitmap frame = PlayStreamClient.getInstance().getBitmap();
            if (target == null || frame == null || frame == last) {
                continue;
            }
            last = frame;
            int width = frame.getWidth();
            int height = frame.getHeight();
            int[] pixels = new int[width * height];
            frame.getPixels(pixels, 0, width, 0, 0, width, height);
            int[] found = BoxTracker.track(pixels, width, height, new int[]{(int) (target.left * width),
                    (int) (target.top * height), (int) (target.right * width), (int) (target.bottom * height)});
            RectF next = new RectF(found[0] / (float) width, found[1] / (float) height,
                    found[2] / (float) width, found[3] / (float) height);
            if (box == target) {
                box = next;
            }
            handler.obtainMessage(MESSAGE_TRACK, next).sendToTarget();
        }
    }

    public void cancel() {
        isRun = false;
        interrupt();
    }
}
