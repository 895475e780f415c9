/*
 * Static helpers that convert between bytes, shorts and ints in both byte orders and format speeds
 * as strings.
 */
package com.sj.baselibrary.utils;

import java.text.DecimalFormat;
import java.util.Locale;

public class ByteUtils {


    private ByteUtils() {
        super();
    }

    /**
     * Big-endian: {0x12, 0x34} gives 0x1234, while byteToShort reads the same array as 0x3412.
     */
    public static short byte2Short(byte[] b) {
        return (short) (((b[0] & 0xff) << 8) | (b[1] & 0xff));
    }

    public static short byteToShort(byte[] b) {
        return (short) (((b[1] & 0xff) << 8) | (b[0] & 0xff));
    }

    /**
     * Unsigned byte in tenths, so 0xFF gives 25.5.
     */
    public static float toFloat(byte b) {
        return byteToInt(b) / 10f;
    }


    public static String getFloatToString(float num) {
        DecimalFormat decimalFormat = new DecimalFormat("###0.00");
        return decimalFormat.format(num);
    }

    /***
     * 共四个byte 转int
     * @param index 从0开始 所以+3
     */
    public static int bytesToInt(byte[] b, int index) {
        // 4 bytes
        return (b[index] & 0xFF) |
                (b[index + 1] & 0xFF) << 8 |
                (b[index + 2] & 0xFF) << 16 |
                (b[index + 3] & 0xFF) << 24;
    }

    /**
     * Big-endian counterpart of bytesToInt; index through index+3 must lie inside b.
     */
    public static int bytesToInt2(byte[] b, int index) {
        // 4 bytes

        return (b[index] & 0xFF) << 24 |
                (b[index + 1] & 0xFF) << 16 |
                (b[index + 2] & 0xFF) << 8 |
                (b[index + 3] & 0xFF);

    }


    public static String showFloat(float f) {

        // Rounds to one decimal place, so 2.46 shows as "2.5".
        return String.valueOf(Math.round(f * 10f) / 10f);
    }

    public static String showFloat(String fs,float f) {

        return String.format(Locale.getDefault(),fs,showFloat(f));
    }

    public static String toFeetString(float speedRate) {
            return ByteUtils.getFloatToString(toFeet(speedRate));
    }

    /**
     * Multiplies by 3.281 feet per metre.
     */
    public static float toFeet(float speedRate) {
        return (speedRate * 3.281f);
    }

    public static String toKMHString(float speedRate) {

            return ByteUtils.getFloatToString(toKMH(speedRate));

    }

    /**
     * Metres per second to kilometres per hour, so 10 gives 36.
     */
    public static float toKMH(float speed) {
        return speed / 1000 * 60 * 60;
    }

    public static int byteToInt(byte b) {
        return b & 0xFF;
    }

    public static byte[] shortToBytes(short value) {
        byte[] dest = new byte[2];

        // 低位在前，高位在后
        dest[1]= (byte) ((value >> 8) & 0xFF);
        dest[0]= (byte) (value & 0xFF);
        return dest;
    }

    /**
     * int转byte数组，低位在前，高位在后.
     *
     * @param n int值
     * @return byte数组
     */
    public static byte[] intToBytes(int n) {
        byte[] b = new byte[4];
        b[3] = (byte) (n >> 24 & 0xff);
        b[2] = (byte) (n >> 16 & 0xff);
        b[1] = (byte) (n >> 8 & 0xff);
        b[0] = (byte) (n & 0xff);
        return b;
    }

    /**
     * Big-endian counterpart of intToBytes; the most significant byte comes first.
     */
    public static byte[] intToBytes2(int n) {

        return new byte[]{(byte) (n >> 24 & 0xff),(byte) (n >> 16 & 0xff),(byte) (n >> 8 & 0xff),(byte) (n & 0xff)};

    }


}
