package com.valdelix.baselibrary.helper;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.sj.baselibrary.view.GLFrameView;
import com.valdelix.baselibrary.listeners.OnSwitchVRModeListener;
import com.valdelix.baselibrary.model.OrientationUtils;

import java.lang.ref.WeakReference;

/**
 * The control screen's display functions: the VR (side-by-side) view and the screen orientation.
 */
public class FunctionHelper {

    private static boolean vrMode;
    private static WeakReference<Activity> activity = new WeakReference<>(null);
    private static WeakReference<GLFrameView> frameView = new WeakReference<>(null);

    /**
     * The activity whose orientation screenOrientation sets, and its video view that VR mode
     * switches.
     */
    public static void attach(Activity target, GLFrameView video) {
        activity = new WeakReference<>(target);
        frameView = new WeakReference<>(video);
        vrMode = false;
    }

    /**
     * Turns VR on when it is off and off when it is on: the video view shows the picture twice
     * side by side or once. Tells the listener which.
     */
    public static void switchVRMode(OnSwitchVRModeListener listener) {
        vrMode = !vrMode;
        GLFrameView video = frameView.get();
        if (video != null) {
            video.setVr(vrMode);
        }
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
