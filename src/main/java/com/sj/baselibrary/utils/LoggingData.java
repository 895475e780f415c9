/*
 * Static helpers that turn flight events and measurements into text lines and append each one
 * through LogRecordUtils.addLog, with no state of their own. writeState maps an event id to a
 * dashed banner line. The other methods format numbers or pass strings through, writing one log
 * line per value.
 */
package com.sj.baselibrary.utils;

import com.valdelix.baselibrary.utils.LogRecordUtils;

public class LoggingData {

    /**
     * Ids passed to writeState; only some of them have a banner there.
     */
    public final static int TAKE_OFF = 0;
    public final static int LANDING = 1;
    public final static int MODE_GPS = 2;
    public final static int MODE_INDOOR = 3;
    public final static int MODE_FOLLOW = 4;
    public final static int MODE_POINT = 5;
    public final static int MODE_ARROUND = 6;
    public final static int MODE_RETURN = 7;
    public final static int GEOMAGNETIC = 8;
    public final static int LOW_BAT = 9;
    public final static int ATTITUDEROLL = 10;
    public final static int ATTITUDEPITCH = 11;
    public final static int ATTITUDEYAW = 12;
    public final static int INSINITOK = 13;
    public final static int BAROINITOK = 14;
    public final static int MAGINITOK = 15;
    public final static int GPSINITOK = 16;
    public final static int FLOWINITOK = 17;
    public final static int HEADLESS = 18;
    public final static int CONTROL_CONN = 19;

    /**
     * Ids 10 through 17 (ATTITUDEROLL to FLOWINITOK) and any unknown value match no case, so
     * nothing is logged for them.
     */
    public static void writeState(int stateid) {
        switch (stateid) {
            case TAKE_OFF:
                LogRecordUtils.addLog("---------------------飞行器起飞---------------------");
                break;
            case LANDING:
                LogRecordUtils.addLog("---------------------飞行器降落---------------------");
                break;
            case MODE_GPS:
                LogRecordUtils.addLog("---------------------GPS模式---------------------");
                break;
            case MODE_INDOOR:
                LogRecordUtils.addLog("---------------------室内模式---------------------");
                break;
            case MODE_FOLLOW:
                LogRecordUtils.addLog("---------------------跟随模式---------------------");
                break;
            case MODE_POINT:
                LogRecordUtils.addLog("---------------------航点模式---------------------");
                break;
            case MODE_ARROUND:
                LogRecordUtils.addLog("---------------------环绕模式---------------------");
                break;
            case MODE_RETURN:
                LogRecordUtils.addLog("---------------------飞机返航---------------------");
                break;
            case GEOMAGNETIC:
                LogRecordUtils.addLog("---------------------地磁干扰---------------------");
                break;
            case LOW_BAT:
                LogRecordUtils.addLog("---------------------飞机低电---------------------");
                break;
            case HEADLESS:
                LogRecordUtils.addLog("---------------------无头模式---------------------");
                break;
            case CONTROL_CONN:
                LogRecordUtils.addLog("---------------------遥控器未连接---------------------");
                break;
        }
    }

    public static void writeCalibrationInfo(int level, int x, int y) {
        // %s prints each int in decimal: level 1, x 0 and y 2 give "[1]", "[0]" and "[2]" in the
        // three brackets.
        LogRecordUtils.addLog(String.format("水平校准 ===> [%s]  地磁X校准 ===> [%s]  地磁Y校准 ===> [%s] ", level, x, y));
    }

    public static void writeCalibrationInfo(int compass) {
        LogRecordUtils.addLog(String.format("地磁校准 ===> [%s]", compass));
    }

    /**
     * Passes the text through unchanged, as writeException also does.
     */
    public static void writeAppInfo(String info) {
        LogRecordUtils.addLog(info);
    }

    public static void writeGPSinfo(int gps) {
        LogRecordUtils.addLog("GPS卫星信号数量 ===> " + gps);
    }

    /**
     * Writes three separate lines, one per value, in this order; the one- and two-argument
     * overloads write only the leading lines.
     */
    public static void writeGPSinfo(int gps, float battery, float remoteBattery) {
        LogRecordUtils.addLog("GPS卫星信号数量 ===> " + gps);
        LogRecordUtils.addLog("飞机电池电量 ===> " + battery);
        LogRecordUtils.addLog("遥控器电池电量 ===> " + remoteBattery);
    }

    public static void writeGPSinfo(int gps, float battery) {
        LogRecordUtils.addLog("GPS卫星信号数量 ===> " + gps);
        LogRecordUtils.addLog("飞机电池电量 ===> " + battery);
    }

    public static void writeException(String info) {
        LogRecordUtils.addLog(info);
    }

    /**
     * Floats appear in their default string form, so 12.5f becomes "12.5".
     */
    public static void writeLocation(float x, float y, int angle) {
        LogRecordUtils.addLog(String.format("飞机坐标[%s , %s]  角度:%s ", x, y, angle));
    }

    public static void writeDistance(float horizontalDistance, float verticalDistance, float horizontalSpeed, float verticalSpeed) {
        LogRecordUtils.addLog(String.format("飞机距离[水平距离 = %s , 垂直距离 = %s , 水平速度 = %s , 垂直速度 = %s] ",
                horizontalDistance, verticalDistance, horizontalSpeed, verticalSpeed));
    }

    /**
     * Same fields as writeDistance; only the leading label differs, so the two can be told apart
     * in the log.
     */
    public static void writeDistanceHUD(float horizontalDistance, float verticalDistance, float horizontalSpeed, float verticalSpeed) {
        LogRecordUtils.addLog(String.format("显示飞机距离[水平距离 = %s , 垂直距离 = %s , 水平速度 = %s , 垂直速度 = %s] ",
                horizontalDistance, verticalDistance, horizontalSpeed, verticalSpeed));
    }

    public static void writeData(String data) {
        // Formatting with "%s" turns a null argument into the text "null" before it is logged.
        LogRecordUtils.addLog(String.format("%s", data));
    }

    public static void write(String data) {
        // Wraps the text in the same dashed banner that writeState uses, so free-form events line
        // up with the fixed ones in the log.
        LogRecordUtils.addLog(String.format("---------------------%s---------------------", data));
    }

}
