package com.sj.baselibrary.utils;

/**
 * Sends the flight limits saved in ParamsFragment to the drone as FeiSha settings writes: type 1
 * novice (size 0/1), type 2 distance limit (size in cm), type 3 flight altitude (size in cm) with
 * the return altitude (size2 in m). The drone answers each write with its settings reply.
 */
public class SendSettingParamsUtils {

    /**
     * Set when the user asks to save the limits.
     */
    public static boolean isSetSave;

    private static final SendSettingParamsUtils INSTANCE = new SendSettingParamsUtils();

    public static SendSettingParamsUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Distance and altitudes in metres.
     */
    public void sendSetting(boolean novice, int distance, int altitude, int returnAltitude) {
        FeiShaUtils.sendSettingData(1, novice ? 1 : 0, true, new byte[0]);
        FeiShaUtils.sendSettingData(2, distance * 100, true, new byte[0]);
        FeiShaUtils.sendSettingData(3, altitude * 100, returnAltitude, true, new byte[0]);
    }
}
