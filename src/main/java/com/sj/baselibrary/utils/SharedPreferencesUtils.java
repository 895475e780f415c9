package com.sj.baselibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.sj.baselibrary.base.SJBaseApplication;

/**
 * Where the plane was last seen, kept for the map.
 */
public class SharedPreferencesUtils {

    private static final SharedPreferencesUtils INSTANCE = new SharedPreferencesUtils();

    public static SharedPreferencesUtils getInstance() {
        return INSTANCE;
    }

    public void savePlaneLastLocation(float lon, float lat, int angle) {
        // The position goes to a separate "plane_location" file; longitude, latitude and angle are
        // put in one apply(), so they are saved together.
        SharedPreferences sp = SJBaseApplication.getInstance().getSharedPreferences("plane_location", Context.MODE_PRIVATE);
        sp.edit().putFloat("lon", lon).putFloat("lat", lat).putInt("angle", angle).apply();
    }
}
