package com.valdelix.baselibrary.utils;

/**
 * Small conversions between bytes, hex text and numbers.
 */
public class ObjectUtils {

    /**
     * Lower-case hex, two digits a byte: {0x0B, (byte) 0xFE} gives "0bfe".
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * "143A" gives {0x14, 0x3A}.
     */
    public static byte[] hexStringToByte(String hex) {
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return result;
    }

    public static int toInt(byte b) {
        return b & 0xFF;
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
