/*
 * Converts two-byte arrays to numbers: byte2Short reads big-endian, byte2Int little-endian.
 */
package com.sj.baselibrary.utils;

public class ConvertUtils {


    public static short byte2Short(byte[] b) {
        return (short) (((b[0] & 0xff) << 8) | (b[1] & 0xff));
    }


    public static int byte2Int(byte[] bytes) {
        return (bytes[1] << 8) | (bytes[0] & 0xFF);
    }

}
