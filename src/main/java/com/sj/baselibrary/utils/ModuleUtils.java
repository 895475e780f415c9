package com.sj.baselibrary.utils;

import com.sj.baselibrary.base.SJBaseApplication;

/**
 * Tells the drone models that have settings limits of their own, from the name the SJ drone
 * reports (SJBaseApplication.sjDroneInfo).
 */
public class ModuleUtils {

    public static boolean isZhuoYou() {
        return SJBaseApplication.sjDroneInfo != null && SJBaseApplication.sjDroneInfo.startsWith("ZY");
    }

    public static boolean isRukoF11() {
        return SJBaseApplication.sjDroneInfo != null && SJBaseApplication.sjDroneInfo.contains("F11");
    }
}
