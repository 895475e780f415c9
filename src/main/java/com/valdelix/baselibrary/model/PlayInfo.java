package com.valdelix.baselibrary.model;

/**
 * What the camera module reports about itself.
 */
public class PlayInfo {

    public static String firmwareVer;
    public static DeviceType deviceType;
    public static int deviceId;

    public enum DeviceType {
        FH8856_8812cu_4000_1280
    }
}
