/*
 * A single shared instance runs each panorama on its own "panorama" worker thread, started by
 * start(). The worker reads camera frames into int arrays, posts every listener call to the main
 * looper and, only with a full set of pictures, hands them to the stitcher and writes the result.
 * The volatile started flag links the caller and the worker: start sets it, stop clears it and
 * interrupts the worker, and the worker clears it when it finishes.
 */
package com.sj.baselibrary.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.valdelix.baselibrary.connect.PlayStreamClient;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.PanoramaStitcher;

/**
 * Takes a panorama: takes a picture from the camera, has the aircraft turned a step (the
 * listener's onStitchRotate(true), then false) and takes the next, SHOTS pictures in all; then
 * stitches them (PanoramaStitcher) into a JPEG in the save folder. stop() ends the pictures early,
 * and the panorama fails. Its listener is called on the main thread, in the order onStartDrawing,
 * onStitchRotate, onStartStitch, onStitchPercentage, onStitchFinish.
 */
public class PanoramicRotateManager {

    private static final PanoramicRotateManager INSTANCE = new PanoramicRotateManager();
    /**
     * Five shots need four turns; each turn waits TURN_MS plus SETTLE_MS, so 4 × 800 ms = 3.2 s of
     * waiting before the last picture.
     */
    private static final int SHOTS = 5;
    private static final long TURN_MS = 500;
    private static final long SETTLE_MS = 300;

    private OnStateListener listener;
    private volatile boolean started;
    private Thread worker;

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
        // The listener is captured here, so a later setOnStateListener does not change the
        // callbacks of a panorama already running.
        OnStateListener l = listener;
        worker = new Thread(() -> run(l), "panorama");
        worker.start();
    }

    public void stop() {
        // The loop sees this at its next check, and interrupt() cuts a turn or settle sleep short;
        // fewer than SHOTS pictures then makes onStitchFinish report false.
        started = false;
        if (worker != null) {
            worker.interrupt();
        }
    }

    private void run(OnStateListener l) {
        post(l::onStartDrawing);
        List<int[]> pictures = new ArrayList<>();
        int width = 0;
        int height = 0;
        try {
            // The started check stops further shots once stop() has run, even between sleeps.
            for (int i = 0; i < SHOTS && started; i++) {
                if (i > 0) {
                    post(() -> l.onStitchRotate(true));
                    Thread.sleep(TURN_MS);
                    post(() -> l.onStitchRotate(false));
                    Thread.sleep(SETTLE_MS);
                }
                Bitmap frame = PlayStreamClient.getInstance().getBitmap();
                // A missing frame or a change of width ends capture early; the panorama then has
                // fewer than SHOTS pictures and fails.
                if (frame == null || (i > 0 && frame.getWidth() != width)) {
                    break;
                }
                width = frame.getWidth();
                height = frame.getHeight();
                int[] pixels = new int[width * height];
                frame.getPixels(pixels, 0, width, 0, 0, width, height);
                pictures.add(pixels);
            }
        } catch (InterruptedException e) {
            // Sent when a sleep is interrupted, so the rotation that onStitchRotate(true) began is
            // switched off.
            post(() -> l.onStitchRotate(false));
        }
        post(l::onStartStitch);
        // The && means stitching and saving run only with all SHOTS pictures; onStartStitch is
        // posted either way.
        boolean success = pictures.size() == SHOTS && save(pictures, width, height, l);
        // Cleared before onStitchFinish is posted, so isStarted() already returns false when the
        // listener runs.
        started = false;
        post(() -> l.onStitchFinish(success));
    }

    private boolean save(List<int[]> pictures, int width, int height, OnStateListener l) {
        int[] panorama = PanoramaStitcher.stitch(pictures, width, height,
                progress -> post(() -> l.onStitchPercentage((float) progress)));
        // The output is as tall as one picture and as wide as PanoramaStitcher.width reports for
        // this picture count.
        Bitmap bitmap = Bitmap.createBitmap(panorama, PanoramaStitcher.width(pictures.size(), width),
                height, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(MyApplication.newSaveFile("PANO", ".jpg"))) {
            // Returns whether the JPEG at quality 90 was written; an IOException is logged and
            // counts as failure.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            LogUtils.e(e);
            return false;
        }
    }

    private static void post(Runnable runnable) {
        // Every runnable goes to the main looper's queue, which keeps the listener calls in the
        // order they were posted.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public interface OnStateListener {

        void onStartDrawing();

        void onStitchPercentage(float percentage);

        void onStitchRotate(boolean rotate);

        void onStartStitch();

        void onStitchFinish(boolean success);
    }
}
