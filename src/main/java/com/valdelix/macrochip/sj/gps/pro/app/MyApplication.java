package com.valdelix.macrochip.sj.gps.pro.app;

import android.os.Environment;

import com.sj.baselibrary.base.SJBaseApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's Application: the link to the drone comes from SJBaseApplication; this adds the
 * folder where photos and videos are saved.
 */
public class MyApplication extends SJBaseApplication {

    public static String SAVE_PATH;

    public static MyApplication getInstance() {
        return (MyApplication) SJBaseApplication.getInstance();
    }

    public static boolean isDeviceConnected() {
        return getInstance().isConnected();
    }

    /**
     * Sets SAVE_PATH to the app's pictures folder, made if missing.
     */
    public void initMainSaveFilePath() {
        File dir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "SJ GPS Pro");
        dir.mkdirs();
        SAVE_PATH = dir.getAbsolutePath();
    }

    /**
     * A new file in the save folder, named by the date and time: prefix_yyyyMMdd_HHmmss_SSS.ext.
     */
    public static File newSaveFile(String prefix, String extension) {
        if (SAVE_PATH == null) {
            getInstance().initMainSaveFilePath();
        }
        new File(SAVE_PATH).mkdirs();
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(SAVE_PATH, prefix + "_" + time + extension);
    }
}
