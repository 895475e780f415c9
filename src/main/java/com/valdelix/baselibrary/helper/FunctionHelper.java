package com.valdelix.baselibrary.helper;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.valdelix.baselibrary.listeners.OnSwitchVRModeListener;
import com.valdelix.baselibrary.model.OrientationUtils;

import java.lang.ref.WeakReference;

/**
 * The control screen's display functions: the VR (side-by-side) view and the screen orientation.
 */
public class FunctionHelper {

    private static boolean vrMode;
    private static WeakReference<Activity> activity = new WeakReference<>(null);

    /**
     * The activity whose orientation screenOrientation sets.
     */
    public static void attach(Activity target) {
        activity = new WeakReference<>(target);
        vrMode = false;
    }

    /**
     * Turns VR on when it is off and off when it is on, and tells the listener which.
     */
    public static void switchVRMode(OnSwitchVRModeListener listener) {
        vrMode = !vrMode;
        if (vrMode) {
            listener.onOpen();
        } else {
            listener.onClose();
        }
    }

    public static void screenOrientation(OrientationUtils.ScreenOrientation orientation) {
        Activity target = activity.get();
        if (target != null) {
            target.setRequestedOrientation(orientation == OrientationUtils.ScreenOrientation.PORTRAIT
                    ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
}
