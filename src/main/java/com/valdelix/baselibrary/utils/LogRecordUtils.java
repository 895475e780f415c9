package com.valdelix.baselibrary.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The flight record: each line goes, with its time, to the day's file in the app's "log" folder
 * (yyyy-MM-dd.log), which the log list screen shows; the remote control's record goes the same
 * way to the "rc_log" folder.
 */
public class LogRecordUtils {

    public static void addLog(String log) {
        addLog("log", log);
    }

    public static synchronized void addLog(String folder, String log) {
        File dir = new File(AppUtils.getApplicationContext().getExternalFilesDir(null), folder);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        Date now = new Date();
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now);
        try (FileWriter writer = new FileWriter(new File(dir, day + ".log"), true)) {
            writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " " + log + "\n");
        } catch (IOException e) {
            LogUtils.e(e);
        }
    }
}
