package com.sj.baselibrary.utils;

import android.os.Handler;
import android.os.Looper;

import com.sj.baselibrary.base.SJBaseApplication;

/**
 * Asks the camera module for the state of its TF (SD) card, command 0x23; the module's answer
 * is posted as EventBus event 102 by AnalysisUtils. While recording, the question repeats every
 * second.
 */
public class TFCardUtils {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final Runnable REPEAT = new Runnable() {
        @Override
        public void run() {
            getStatus();
            HANDLER.postDelayed(this, 1000);
        }
    };

    public static void getStatus() {
        SJBaseApplication.writeModuleCmd(0x23);
    }

    public static void startRepeatTfStatus() {
        HANDLER.removeCallbacks(REPEAT);
        HANDLER.post(REPEAT);
    }

    public static void stopRepeatTfStatus() {
        HANDLER.removeCallbacks(REPEAT);
    }
}
