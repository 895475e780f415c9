/*
 * Sends debug, info and error messages to logcat through one joiner; print alone takes its own tag
 * and a single string instead of joined values.
 */
package com.valdelix.baselibrary.utils;

import android.util.Log;

/**
 * Logcat output: the values given are joined with spaces under the tag "SJ".
 */
public class LogUtils {

    private static final String TAG = "SJ";

    public static void d(Object... values) {
        Log.d(TAG, join(values));
    }

    public static void i(Object... values) {
        Log.i(TAG, join(values));
    }

    public static void e(Object... values) {
        Log.e(TAG, join(values));
    }

    public static void print(String tag, String message) {
        Log.i(tag, message);
    }

    private static String join(Object... values) {
        StringBuilder sb = new StringBuilder();
        for (Object value : values) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            // A Throwable becomes its full stack trace; any other value goes through its string
            // form, so a null value appends "null".
            sb.append(value instanceof Throwable ? Log.getStackTraceString((Throwable) value) : value);
        }
        return sb.toString();
    }
}
