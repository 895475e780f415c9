package com.sj.baselibrary.utils;

/**
 * Unit and byte conversions for the settings screen and the firmware upgrade, on top of ByteUtils
 * (little-endian, as every frame of the drone).
 */
public class TransformationUtils {

    /**
     * Metres to feet.
     */
    public static float toFeet(int metres) {
        return ByteUtils.toFeet(metres);
    }

    public static byte[] intToBytes(int n) {
        return ByteUtils.intToBytes(n);
    }

    public static int bytesToInt(byte[] bytes) {
        return ByteUtils.bytesToInt(bytes, 0);
    }
}
