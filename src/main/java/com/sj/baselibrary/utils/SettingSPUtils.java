/*
 * Getters and setters over the "setting" preferences file, reached through one shared instance
 * that holds no state of its own. Each call fetches the preferences again through sp(). When no
 * value is saved, the connection getters fall back to values in res/values and the other getters
 * to defaults written in the code. The setters use apply(), so a following getter sees the new
 * value at once while the disk write finishes in the background.
 */
package com.sj.baselibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.sj.baselibrary.R;
import com.sj.baselibrary.base.SJBaseApplication;

/**
 * The app's saved settings, in the "setting" preferences; defaults come from res/values.
 */
public class SettingSPUtils {

    private static final SettingSPUtils INSTANCE = new SettingSPUtils();

    public static SettingSPUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Android keeps one SharedPreferences object per file name, so looking it up on each call
     * reads the same cached values.
     */
    private static SharedPreferences sp() {
        return SJBaseApplication.getInstance().getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    private static Resources res() {
        return SJBaseApplication.getInstance().getResources();
    }

    public String getDroneHost() {
        // A saved "drone_host" wins; without one, R.string.drone_host is used. The port getters
        // below follow the same rule with their integer resources.
        return sp().getString("drone_host", res().getString(R.string.drone_host));
    }

    public int getDroneUdpPort() {
        return sp().getInt("drone_udp_port", res().getInteger(R.integer.drone_udp_port));
    }

    public int getDroneTcpPort() {
        return sp().getInt("drone_tcp_port", res().getInteger(R.integer.drone_tcp_port));
    }

    public int getModuleUdpPort() {
        return sp().getInt("module_udp_port", res().getInteger(R.integer.module_udp_port));
    }

    public int getAppUdpPort() {
        return sp().getInt("app_udp_port", res().getInteger(R.integer.app_udp_port));
    }

    public int getVideoTcpPort() {
        return sp().getInt("video_tcp_port", res().getInteger(R.integer.video_tcp_port));
    }

    /**
     * 5 feet, 10 metres and m/s, 15 metres and km/h.
     */
    public int getUnit() {
        // Defaults to 10, metres and m/s.
        return sp().getInt("unit", 10);
    }

    public void setUnit(int unit) {
        sp().edit().putInt("unit", unit).apply();
    }

    public int getDroneType() {
        // Defaults to 2 when no type has been saved.
        return sp().getInt("drone_type", 2);
    }

    public void setDroneType(int droneType) {
        sp().edit().putInt("drone_type", droneType).apply();
    }

    /**
     * Set while a firmware upgrade has been accepted and not ended.
     */
    public boolean isUpdateInterruptFlag() {
        // Defaults to false, so a fresh install reports no upgrade in progress.
        return sp().getBoolean("update_interrupt", false);
    }

    public void setUpdateInterrupt(boolean interrupt) {
        sp().edit().putBoolean("update_interrupt", interrupt).apply();
    }

    public void saveDroneSerialNumber(String serialNumber) {
        sp().edit().putString("drone_serial_number", serialNumber).apply();
    }

    public void setTFResolution(int resolution) {
        sp().edit().putInt("tf_resolution", resolution).apply();
    }

    public boolean isNovice() {
        return sp().getBoolean("novice", false);
    }

    public void setNovice(boolean novice) {
        sp().edit().putBoolean("novice", novice).apply();
    }

    /**
     * Distance limit in metres.
     */
    public int getDistance() {
        // Defaults to 500 m. sendSetting takes metres and multiplies by 100, so 500 becomes 50000
        // cm.
        return sp().getInt("distance", 500);
    }

    public void setDistance(int distance) {
        sp().edit().putInt("distance", distance).apply();
    }

    /**
     * Altitude limit in metres.
     */
    public int getFlyAltitude() {
        // Defaults to 120 m, which becomes 12000 cm in the altitude write.
        return sp().getInt("fly_altitude", 120);
    }

    public void setFlyAltitude(int altitude) {
        sp().edit().putInt("fly_altitude", altitude).apply();
    }

    /**
     * Return-home altitude in metres.
     */
    public int getReturnAltitude() {
        // Defaults to 30 m; sendSetting sends it as size2 without scaling.
        return sp().getInt("return_altitude", 30);
    }

    public void setReturnAltitude(int altitude) {
        sp().edit().putInt("return_altitude", altitude).apply();
    }

    public boolean isShowTextHint() {
        // The text-hint, audio and flight-line switches all default to true, on until the user
        // turns them off.
        return sp().getBoolean("show_text_hint", true);
    }

    public void setShowTextHint(boolean showTextHint) {
        sp().edit().putBoolean("show_text_hint", showTextHint).apply();
    }

    public boolean isOpenAudio() {
        return sp().getBoolean("open_audio", true);
    }

    public void setOpenAudio(boolean openAudio) {
        sp().edit().putBoolean("open_audio", openAudio).apply();
    }

    public boolean isShowFlyLine() {
        return sp().getBoolean("show_fly_line", true);
    }

    public void setShowFlyLine(boolean showFlyLine) {
        sp().edit().putBoolean("show_fly_line", showFlyLine).apply();
    }
}
