package com.valdelix.macrochip.sdk;

import com.sj.baselibrary.utils.ByteUtils;
import com.valdelix.macrochip.mode.FSControlDataInfo;
import com.valdelix.macrochip.mode.FSFlyStateDataInfoByLS;
import com.valdelix.macrochip.mode.FSFollowDataInfo;
import com.valdelix.macrochip.mode.FSNavDataInfoByLS;

/**
 * Payloads of the FS ("FeiSha", 0xA5 ... 0x5A) frames. All multi-byte values are little-endian.
 */
public class FSDataUtil {

    private FSDataUtil() {
    }

    /**
     * Control payload, 6 bytes, each a signed byte: [0] js_Thr, [1] js_Yaw, [2] js_Picth,
     * [3] js_Roll, [4] SW_CAM_ANGLE, [5] reserved 0. The 0x2F frame keeps [0..4] at its bytes 4..8.
     */
    public static byte[] convertControlData(FSControlDataInfo info) {
        return new byte[]{(byte) info.js_Thr, (byte) info.js_Yaw, (byte) info.js_Picth,
                (byte) info.js_Roll, (byte) info.SW_CAM_ANGLE, 0};
    }

    /**
     * Nav payload, 20 bytes (bytes 8..27 of the 0x22 frame): [0] NavType, [1] Id, [2..5] Lat int32
     * (deg*1e7), [6..9] Lng int32, [10..11] Altitudel int16 (0.1 m), [12..13] Speed int16,
     * [14..15] CirDist int16 (m), [16..17] Head int16, [18] HoveTime, [19] reserved 0.
     */
    public static byte[] convertPointDataByLS(FSNavDataInfoByLS info) {
        byte[] b = new byte[20];
        b[0] = (byte) info.NavType;
        b[1] = (byte) info.Id;
        System.arraycopy(ByteUtils.intToBytes((int) info.Lat), 0, b, 2, 4);
        System.arraycopy(ByteUtils.intToBytes((int) info.Lng), 0, b, 6, 4);
        System.arraycopy(ByteUtils.shortToBytes((short) info.Altitudel), 0, b, 10, 2);
        System.arraycopy(ByteUtils.shortToBytes((short) info.Speed), 0, b, 12, 2);
        System.arraycopy(ByteUtils.shortToBytes((short) info.CirDist), 0, b, 14, 2);
        System.arraycopy(ByteUtils.shortToBytes((short) info.Head), 0, b, 16, 2);
        b[18] = (byte) info.HoveTime;
        return b;
    }

    /**
     * Follow payload, 20 bytes (bytes 4..23 of the 0x25 frame): [0..3] Raw_Int_Latitude int32
     * (deg*1e7), [4..7] Raw_Int_Longitude int32, [8..9] Raw_Int_Speed int16 (cm/s),
     * [10..11] Raw_Int_Header int16, [12..13] BarAlt int16, [14] RawGpsNum, [15] KeyState,
     * [16..19] reserved 0.
     */
    public static byte[] convertFollowData(FSFollowDataInfo info) {
        byte[] b = new byte[20];
        System.arraycopy(ByteUtils.intToBytes(info.Raw_Int_Latitude), 0, b, 0, 4);
        System.arraycopy(ByteUtils.intToBytes(info.Raw_Int_Longitude), 0, b, 4, 4);
        System.arraycopy(ByteUtils.shortToBytes((short) info.Raw_Int_Speed), 0, b, 8, 2);
        System.arraycopy(ByteUtils.shortToBytes((short) info.Raw_Int_Header), 0, b, 10, 2);
        System.arraycopy(ByteUtils.shortToBytes((short) info.BarAlt), 0, b, 12, 2);
        b[14] = (byte) info.RawGpsNum;
        b[15] = (byte) info.KeyState;
        return b;
    }

    /**
     * Status payload of the 0x1D frame, 25 bytes: [0..3] Lat int32 (deg*1e7), [4..7] Lon int32,
     * [8..9] Altitude int16 (0.1 m), [10..11] HomeDestance int16 (m), [12..13] VSpeed int16
     * (0.1 m/s), [14..15] FlySpeed int16 (0.1 m/s), [16..17] ATTYaw int16 (deg), [18] Volatge
     * uint8 (0.1 V), [19] GpsNum, [20] FlyMode, [21] navState, [22] MagCalState,
     * [23] bit0 IsMagCalReq, bit1 IsLowVoltage, bit2 RcIsFailed, bit3 IsMotoUnlock,
     * [24] bit0 IsUserCtr, bit1 IsOverLmt, bit2 isReturn, bit3 isLanding, bit4 isCircleFly,
     * bit5 isUping. A shorter payload gives the defaults.
     */
    public static FSFlyStateDataInfoByLS convertFlyDataByLS(byte[] p) {
        FSFlyStateDataInfoByLS info = new FSFlyStateDataInfoByLS();
        if (p == null || p.length < 25) {
            return info;
        }
        info.Lat = ByteUtils.bytesToInt(p, 0);
        info.Lon = ByteUtils.bytesToInt(p, 4);
        info.Altitude = ByteUtils.byteToShort(new byte[]{p[8], p[9]});
        info.HomeDestance = ByteUtils.byteToShort(new byte[]{p[10], p[11]});
        info.VSpeed = ByteUtils.byteToShort(new byte[]{p[12], p[13]});
        info.FlySpeed = ByteUtils.byteToShort(new byte[]{p[14], p[15]});
        info.ATTYaw = ByteUtils.byteToShort(new byte[]{p[16], p[17]});
        info.Volatge = ByteUtils.byteToInt(p[18]);
        info.sysStateTwoInfo.GpsNum = ByteUtils.byteToInt(p[19]);
        FSFlyStateDataInfoByLS.SysStateOneInfo one = info.sysStateOneInfo;
        one.FlyMode = ByteUtils.byteToInt(p[20]);
        one.navState = ByteUtils.byteToInt(p[21]);
        one.MagCalState = ByteUtils.byteToInt(p[22]);
        one.IsMagCalReq = p[23] & 1;
        one.IsLowVoltage = p[23] >> 1 & 1;
        one.RcIsFailed = p[23] >> 2 & 1;
        one.IsMotoUnlock = p[23] >> 3 & 1;
        FSFlyStateDataInfoByLS.TSysStateInfo t = info.tSysStateInfo;
        t.IsUserCtr = p[24] & 1;
        t.IsOverLmt = p[24] >> 1 & 1;
        t.isReturn = p[24] >> 2 & 1;
        t.isLanding = p[24] >> 3 & 1;
        t.isCircleFly = p[24] >> 4 & 1;
        t.isUping = p[24] >> 5 & 1;
        return info;
    }
}
