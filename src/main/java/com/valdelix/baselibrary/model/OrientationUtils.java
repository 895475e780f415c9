/*
 * The two orientations FunctionHelper.screenOrientation turns into portrait or landscape requests.
 */
package com.valdelix.baselibrary.model;

public class OrientationUtils {

    public enum ScreenOrientation {
        LANDSCAPE, PORTRAIT
    }
}
