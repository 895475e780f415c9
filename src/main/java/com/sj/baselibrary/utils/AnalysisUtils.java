/*
 * Decodes raw frames from several device protocols and hands each payload to an AnalysisListener
 * under an integer code. Some frames also store decoded values in static fields of
 * SJBaseApplication, persist them through SettingSPUtils, or post EventBus messages. sjrc,
 * hackFly, ptz and feiSha each read their command from a different byte position and cut the
 * payload out of their own frame layout. sjCheck, hackFlyCheck and feiShaCheck each validate one
 * frame layout by XOR over a different byte range. None of the decoders calls a check method, so
 * any checksum validation has to happen before a frame reaches them.
 */
package com.sj.baselibrary.utils;

import android.text.TextUtils;
import android.widget.Toast;

import com.sj.baselibrary.R;
import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.model.EventMessage;
import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.macrochip.mode.SJHyGetSettingBean;
import com.valdelix.macrochip.mode.SJHyUUIDBean;
import com.valdelix.macrochip.sdk.LGDataUtils;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class AnalysisUtils {


    /**
     * Codes passed as the first argument of AnalysisListener.data so a listener can tell payloads
     * apart; sjrc also passes the bare literals 208, 209, 215 and 216 alongside these.
     */
    public static final int NOTIFY_TYPE_UPDATE_STATS = 0x0bb9;
    public static final int NOTIFY_TYPE_UPDATE_8C_STATS = 0x0bba;
    public static final int NOTIFY_TYPE_UPDATE_9C_STATS = 0x0bbb;
    public static final int NOTIFY_TYPE_UPDATE_9D_STATS = 0x0bc0;
    public static final int NOTIFY_TYPE_POINT_STATS = 0x0bbc;
    public static final int NOTIFY_TYPE_SETTING = 0x0bbd;
    public static final int NOTIFY_TYPE_UPDATE_9B_STATS = 0x0bbe;
    public static final int NOTIFY_WIFI_SIGNAL = 0x0bbf;

    public static final int NOTIFY_TYPE_UPDATE_FLY_ALERT = 0xfbb;

    public static final int NOTIFY_TYPE_CLOSE_FLY_ALERT = 0xfbc;

    public static final int NOTIFY_TYPE_UPDATE_POINT = 0xfbd;

    public static final int NOTIFY_TYPE_UPDATE_SETTING = 0xfbe;

    public static final int NOTIFY_TYPE_DRONE_STATUS = 0xfbf;

    //飞机GPS状态字节
    public static final int NOTIFY_TYPE_UPDATE_FLY_GPS_STATUS = 0xfc0;
    //飞机距离信息
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_DISTANCE = 0xfc1;
    //飞机GPS信息
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_GPS = 0xfc2;
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_ANGLE = 0xfc3;
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_HORIZONTAL_ANGLE = 0xfc4;
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_ROCKER = 0xfc5;
    //云台准备状态字节
    public static final int NOTIFY_TYPE_UPDATE_PTZ_READY_STATS = 0xfc6;
    public static final int NOTIFY_TYPE_UPDATE_DIS_CALIBRATION_STATS = 0xfc7;
    public static final int NOTIFY_TYPE_FLY_INFO_BF = 0xfca;
    //飞机GPS卫星数
    public static final int NOTIFY_TYPE_UPDATE_GPS_NUMBER = 0xfc9;
    public static final int NOTIFY_TYPE_UPDATE_PTZ_ANGLE = 0xfc8;

    public static final int NOTIFY_TYPE_FLY_STUNT = 0xfcb;

    public static final int NOTIFY_TYPE_REMOTE_CONTROL_NUM = 0xfcc;
    public static final int NOTIFY_TYPE_GET_DRONE_INFO = 0x2E7DD;


    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_FOLLOW = 0xc2;


    /**
     * Codes used only by feiSha, one per command byte it recognises.
     */
    public static final int TYPE_PHOTO_VIDEO = 0x1389;
    public static final int TYPE_LOG_INFO = 0x138a;
    public static final int TYPE_FS_GET_SETTING_DATA = 0x138b;

    public static final int TYPE_DRONE_STATUS = 0x1388;


    /**
     * CLOSE_FIX_HACK is sent by ptz on command 0x24, and CLOSE_UPDATE_REQUEST by hackFly on
     * command 0xfe.
     */
    public static final int NOTIFY_TYPE_CLOSE_FIX_HACK = 0x13b2;
    public static final int NOTIFY_TYPE_CLOSE_UPDATE_REQUEST = 0x13b3;

    /**
     * Frame layout as read here: byte 3 is the command, and the payload runs from byte 4 up to,
     * but not including, the last byte, which sjCheck treats as the XOR checksum. For example, a
     * 7-byte frame gives a 2-byte payload taken from bytes 4 and 5.
     */
    public static void sjrc(AnalysisListener analysisListener, byte[] data) {
        if (data == null || data.length < 5) {
            return;
        }
        // Drops the four leading bytes and the trailing checksum; a 5-byte frame yields an empty
        // payload, so shorter frames are rejected above.
        int dataLength = data.length - 4 - 1;
        byte[] dataAll = new byte[dataLength];
        System.arraycopy(data, 4, dataAll, 0, dataLength);
        // The cases are written as two lowercase hex digits, so a command matches only if the
        // string produced here has that form.
        String hexString = ObjectUtils.bytesToHexString(new byte[]{data[3]});
        switch (hexString) {
            case "00":
                // Guards the reads of dataAll[0] and dataAll[1]; a shorter payload is dropped
                // without notice.
                if (dataLength >= 2) {
                    if (analysisListener != null) {
                        analysisListener.data(215, new byte[]{dataAll[0]});
                        analysisListener.data(216, new byte[]{dataAll[1]});
                    }
                }
                break;
            case "01":
                // Needs 11 bytes: 8 for GPS, 1 for GPS status and 2 for angle. The horizontal
                // angle needs 13 bytes (hence > 12) and the satellite count needs 14. A 13-byte
                // payload therefore sends the horizontal angle but no satellite count.
                if (analysisListener != null && dataLength >= 11) {
                    analysisListener.data(NOTIFY_TYPE_UPDATE_FLY_INFO_GPS, new byte[]{dataAll[0], dataAll[1], dataAll[2], dataAll[3], dataAll[4], dataAll[5], dataAll[6], dataAll[7]});
                    analysisListener.data(NOTIFY_TYPE_UPDATE_FLY_GPS_STATUS, new byte[]{dataAll[8]});
                    analysisListener.data(NOTIFY_TYPE_UPDATE_FLY_INFO_ANGLE, new byte[]{dataAll[9], dataAll[10]});

                    if (dataLength > 12) {
                        analysisListener.data(NOTIFY_TYPE_UPDATE_FLY_INFO_HORIZONTAL_ANGLE, new byte[]{dataAll[11], dataAll[12]});
                        if (dataLength >= 14) {
                            analysisListener.data(NOTIFY_TYPE_UPDATE_GPS_NUMBER, new byte[]{dataAll[13]});


                        }
                    }
                }
                break;
            case "02":
                if (analysisListener != null) {
                    analysisListener.data(NOTIFY_TYPE_UPDATE_FLY_INFO_DISTANCE, dataAll);
                }
                break;
            case "03":
                if (analysisListener != null) {
                    analysisListener.data(209, dataAll);
                }
                break;
            case "04":
                if (analysisListener != null) {
                    analysisListener.data(208, dataAll);
                }
                break;

            case "05":
                if (analysisListener != null) {
                    analysisListener.data(NOTIFY_TYPE_UPDATE_FLY_ALERT, dataAll);
                }
                break;
            case "06":
                if (analysisListener != null) {
                    // This is the one case that passes a null payload, so the listener must accept
                    // null for this code.
                    analysisListener.data(NOTIFY_TYPE_CLOSE_FLY_ALERT, null);
                }
                break;
            case "07":
                if (analysisListener != null) {
                    analysisListener.data(NOTIFY_TYPE_UPDATE_FLY_INFO_FOLLOW, dataAll);
                }
                break;
            case "08":
                if (analysisListener != null) {
                    analysisListener.data(NOTIFY_TYPE_UPDATE_POINT, dataAll);
                }
                break;
            // Drone identity payload: bytes 0-9 hold the model text, bytes 10-15 hold six version
            // numbers, and bytes 16-27 hold a 12-byte ID. Each part is parsed only when the
            // payload is long enough. The log line is always written, and the listener is always
            // notified.
            case "09":


                LogRecordUtils.addLog("09bytes:" + ObjectUtils.bytesToHexString(dataAll));
                StringBuilder droneInfoLog = new StringBuilder();
                if (dataLength >= 10) {
                    byte[] bytes = new byte[10];
                    System.arraycopy(dataAll, 0, bytes, 0, 10);
                    // Decoded with the platform default charset; all 10 bytes are kept, including
                    // any padding.
                    SJBaseApplication.sjDroneInfo = new String(bytes);
                    droneInfoLog.append("飞机型号：").append(SJBaseApplication.sjDroneInfo);
                }
                droneInfoLog.append("  ");
                if (dataLength >= 16) {
                    int versionPart1 = ObjectUtils.toInt(dataAll[10]);
                    int versionPart2 = ObjectUtils.toInt(dataAll[11]);
                    int versionPart3 = ObjectUtils.toInt(dataAll[12]);
                    int versionPart4 = ObjectUtils.toInt(dataAll[13]);
                    int versionPart5 = ObjectUtils.toInt(dataAll[14]);
                    int versionPart6 = ObjectUtils.toInt(dataAll[15]);

                    droneInfoLog.append("飞机版本：");
                    // Each byte prints as at least two digits, so bytes 20, 22, 5, 1, 12, 0 give
                    // "202205011200". That string sorts above "202204200000", so lock support is
                    // switched on. The flag is only ever set to true here, never cleared.
                    SJBaseApplication.sjDroneVersion = String.format(Locale.US, "%02d%02d%02d%02d%02d%02d",
                            versionPart1, versionPart2, versionPart3, versionPart4, versionPart5, versionPart6);

                    if (SJBaseApplication.sjDroneVersion.compareTo("202204200000") > 0) {
                        SJBaseApplication.supportLockFunction = true;
                    }
                    droneInfoLog.append(SJBaseApplication.sjDroneVersion);
                }
                if (dataLength >= 28) {
                    droneInfoLog.append("  ");
                    byte[] bytes = new byte[12];
                    System.arraycopy(dataAll, 16, bytes, 0, 12);
                    // The 12 ID bytes become a hex string, which is saved as the drone serial
                    // number; hackFly's 0xaa case writes the same setting.
                    SJBaseApplication.sjDroneID = ObjectUtils.bytesToHexString(bytes);
                    droneInfoLog.append("飞机id：").append(SJBaseApplication.sjDroneID);
                    SettingSPUtils.getInstance().saveDroneSerialNumber(SJBaseApplication.sjDroneID);



                    LogUtils.i("飞机id：", SJBaseApplication.sjDroneID);
                }
                droneInfoLog.append("  ");
                droneInfoLog.append("完整数据：").append(ObjectUtils.bytesToHexString(data));


                LogUtils.i(droneInfoLog);
                LogRecordUtils.addLog(droneInfoLog.toString());
                if (analysisListener != null) {
                    // The listener runs after the static fields are updated, so it can read the
                    // new model, version and ID.
                    analysisListener.data(NOTIFY_TYPE_GET_DRONE_INFO, dataAll);
                }
                break;
            case "0b":
                if (analysisListener != null) {
                    analysisListener.data(NOTIFY_TYPE_UPDATE_SETTING, dataAll);
                }
                break;
            case "0c":
                if (analysisListener != null) {
                    analysisListener.data(NOTIFY_TYPE_DRONE_STATUS, dataAll);
                }
                break;
            case "0e":
                if (analysisListener != null) {
                    analysisListener.data(NOTIFY_TYPE_UPDATE_FLY_INFO_ROCKER, dataAll);
                }
                break;
            case "20":
                if (analysisListener != null) {
                    analysisListener.data(NOTIFY_TYPE_FLY_STUNT, dataAll);
                }
                break;


            default:
                break;
        }
    }



    /**
     * Frame layout as read here: byte 1 is the command, and the payload runs from byte 3 up to,
     * but not including, the last byte, which hackFlyCheck treats as the checksum. For example, a
     * 10-byte frame gives 6 payload bytes, taken from bytes 3 to 8. A 4-byte frame gives an empty
     * payload.
     */
    public static void hackFly(AnalysisListener analysisListener,  byte[] data) {

        if (data == null || data.length < 4) {
            return;
        }
        int dataLength = data.length - 4;
        byte[] dataAll = new byte[dataLength];
        System.arraycopy(data, 3, dataAll, 0, dataLength);
        switch (data[1]) {
            case (byte) 0x8c:


                if (analysisListener != null) {
                    analysisListener.data(NOTIFY_TYPE_UPDATE_8C_STATS, dataAll);
                }
                break;
            case (byte) 0x8b:

                if (analysisListener != null) {
                    analysisListener.data(NOTIFY_TYPE_UPDATE_STATS, dataAll);
                }
                break;
            case (byte) 0x9c:

                if (analysisListener != null) {
                    analysisListener.data(NOTIFY_TYPE_UPDATE_9C_STATS, dataAll);
                }
                break;
            case (byte) 0x9d:

                if (analysisListener != null) {
                    analysisListener.data(NOTIFY_TYPE_UPDATE_9D_STATS, dataAll);
                }
                break;
            case (byte) 0x9b:

                if (analysisListener != null) {
                    analysisListener.data(NOTIFY_TYPE_UPDATE_9B_STATS, dataAll);
                }
                break;
            case (byte) 0x9a:

                // If the parse returns null, the stored name and version keep their old values,
                // but the listener is still notified with the raw payload.
                SJHyGetSettingBean sjHyGetSettingBean = LGDataUtils.convertSjHyGetSetInfo(dataAll);
                if (sjHyGetSettingBean != null) {
                    SJBaseApplication.hyDroneInfo = sjHyGetSettingBean.getUavNameStr();
                    SJBaseApplication.hyDroneVersion = sjHyGetSettingBean.getUavVersionStr();

                    LogUtils.i(sjHyGetSettingBean.toString());
                    LogRecordUtils.addLog(sjHyGetSettingBean.toString());
                }

                if (analysisListener != null) {
                    analysisListener.data(NOTIFY_TYPE_SETTING, dataAll);
                }

                break;
            case (byte) 0xbf:

                // Forwarded only when the payload is longer than 20 bytes.
                if (dataLength > 20) {
                    if (analysisListener != null) {
                        analysisListener.data(NOTIFY_TYPE_FLY_INFO_BF, dataAll);
                    }
                }
                break;
            case (byte) 0xfe:
                // The first 12 payload bytes replace hyDroneInfo. The log also prints
                // hyDroneVersion, which may still hold the value from an earlier 0x9a frame.
                if (dataLength >= 12) {

                    SJBaseApplication.hyDroneInfo = getBytesToString(dataAll, 0,12);

                    LogUtils.d("黑飞飞控版本号",SJBaseApplication.hyDroneInfo,SJBaseApplication.hyDroneVersion);


                }
                if (analysisListener != null) {
                    analysisListener.data(NOTIFY_TYPE_CLOSE_UPDATE_REQUEST, dataAll);
                }
                // The upgrade helper gets the whole frame, not the payload, and only after the
                // listener has run.
                HackFlyUpgradeUtils.getInstance().onResult(data);
                break;
            case (byte) 0xfd:

                HackFlyUpgradeUtils.getInstance().onResult(data);


                break;


            case (byte) 0x8a:

                // Reads frame bytes 3-10, which are payload bytes 0-7, so the frame needs at least
                // 11 bytes.
                if (data.length >= 11) {
                    SJBaseApplication.lgDroneType = new String(new byte[]{data[3], data[4], data[5], data[6], data[7], data[8], data[9], data[10]});
                }
                break;

            case (byte) 0xaa:

                // Stores the remote's name and version and the drone UUID. The UUID is persisted
                // through the same serial-number setting that sjrc's 0x09 case writes, so
                // whichever frame arrives last decides the saved value.
                SJHyUUIDBean sjHyUUID = LGDataUtils.convertSjHyUUIDInfo(dataAll);
                LogUtils.i(sjHyUUID.toString());
                LogRecordUtils.addLog(sjHyUUID.toString());

                SJBaseApplication.hyRcName = sjHyUUID.getRcName();
                SJBaseApplication.hyDroneID = sjHyUUID.getUavUUID();
                SJBaseApplication.hyRcVersion = sjHyUUID.getRcVersion();



                SettingSPUtils.getInstance().saveDroneSerialNumber(SJBaseApplication.hyDroneID);
                break;
            case (byte) 0x84:

                if (analysisListener != null) {
                    analysisListener.data(NOTIFY_TYPE_POINT_STATS, dataAll);
                }

                break;


            case (byte) 0xbe:
                // Payload is logged as text in the platform default charset.
                LogRecordUtils.addLog("飞控LOG:" + new String(dataAll));
                break;

            default:
                break;
        }


    }


    /**
     * Copies copyLength bytes starting at startCopy and decodes them with the platform default
     * charset. The range must lie inside inData, or arraycopy throws IndexOutOfBoundsException.
     */
    private static String getBytesToString(byte[] inData,int startCopy,int copyLength) {

        byte[] bytes = new byte[copyLength];
        System.arraycopy(inData, startCopy, bytes, 0, copyLength);
        return new String(bytes);
    }



    /**
     * Frame layout as read here: byte 3 is the command and byte 4 is its first value byte. Any
     * frame of at least 5 bytes is dispatched, and cases that read byte 5 or beyond check the
     * length themselves.
     */
    public static void ptz(AnalysisListener analysisListener,byte[] data) {
        if (data.length >= 5) {
            switch (data[3]) {
                case (byte) 0x15:
                    if (analysisListener != null && data.length >= 6) {
                        // This case forwards byte 5, not byte 4.
                        analysisListener.data(NOTIFY_TYPE_UPDATE_PTZ_ANGLE, new byte[]{data[5]});
                    }
                    break;
                case (byte) 0x07:


                    LogUtils.i("预热状态", data[4]);
                    if (analysisListener != null)
                        analysisListener.data(NOTIFY_TYPE_UPDATE_PTZ_READY_STATS, new byte[]{data[4]});
                    break;
                case (byte) 0x11:
                    EventBus.getDefault().post(new EventMessage(101));
                    break;
                case (byte) 0x02:

                    // Only a value of 2 counts as a mode change; any other value posts false.
                    boolean changeModel = data[4] == 2;


                    EventMessage messageChangeModel = new EventMessage(100);
                    messageChangeModel.data = changeModel;
                    EventBus.getDefault().post(messageChangeModel);
                    break;
                case (byte) 0x06:

                    // True only when the frame has 6 bytes and both bytes 4 and 5 equal 1; a
                    // shorter frame clears the flag.
                    SJBaseApplication.supportRelay = data.length >= 6 && data[4] == 0x01 && data[5] == 0x01;

                    LogRecordUtils.addLog("是否支持中继：" + SJBaseApplication.isSupportRelay());

                    if (SJBaseApplication.isSupportRelay()) {
                        SJBaseApplication.getRelayVersion();
                    }

                    // With relay support, an FH8856 device needs firmware V4.0.8 or later; without
                    // it, V3.9.0 or later is enough. Device id 52 qualifies either way. For
                    // example, "V3.9.5" passes the non-relay test but fails the relay test,
                    // because its 3 sorts below 4.
                    if(SJBaseApplication.isSupportRelay()){
                        SJBaseApplication.supportResolutionChange = (PlayInfo.deviceType == PlayInfo.DeviceType.FH8856_8812cu_4000_1280
                                && !TextUtils.isEmpty(PlayInfo.firmwareVer) && compareVersion(PlayInfo.firmwareVer, "V4.0.8") >= 0) || PlayInfo.deviceId == 52;
                    }else {
                        SJBaseApplication.supportResolutionChange = (PlayInfo.deviceType == PlayInfo.DeviceType.FH8856_8812cu_4000_1280
                                && !TextUtils.isEmpty(PlayInfo.firmwareVer) && compareVersion(PlayInfo.firmwareVer, "V3.9.0") >= 0) || PlayInfo.deviceId == 52;
                    }




                    break;
                case (byte) 0x0f:
                    if (analysisListener != null) {
                        analysisListener.data(NOTIFY_TYPE_UPDATE_DIS_CALIBRATION_STATS, new byte[]{data[4]});
                    }
                    break;
                case (byte) 0x40:
                    if (analysisListener != null) {
                        analysisListener.data(NOTIFY_TYPE_REMOTE_CONTROL_NUM, new byte[]{data[4]});
                    }
                    break;
                case (byte) 0x44:
                    PtzUpdateManager.getInstance().uploadState(data);
                    break;

                case (byte) 0x43:
                    PtzUpdateManager.getInstance().changeUpload(data);
                    break;

                case 0x12:

                    // Toast.makeText needs a thread with a Looper, so this branch depends on the
                    // thread that calls ptz.
                    Toast.makeText(AppUtils.getApplicationContext(), R.string.reset_successful, Toast.LENGTH_SHORT).show();
                    break;

                case (byte) 0x08:
                    if (analysisListener != null) {
                        analysisListener.data(NOTIFY_WIFI_SIGNAL, new byte[]{data[4]});
                    }
                    break;

                case 0x16:
                    // Forces resolution-change support on, whatever the 0x06 case computed, then
                    // saves the unsigned resolution byte and broadcasts it as event 104.
                    SJBaseApplication.supportResolutionChange = true;
                    int resolution = ObjectUtils.toInt(data[4]);
                    LogUtils.i("0x16", resolution);
                    SettingSPUtils.getInstance().setTFResolution(resolution);
                    EventMessage messageResolution = new EventMessage(104);
                    messageResolution.data = resolution;
                    EventBus.getDefault().post(messageResolution);
                    break;

                case 0x17:

                    // Kept only when the two version bytes are not both zero; a zero reply leaves
                    // the previous ptzVersion in place.
                    if (data.length >= 6 && (data[4] !=0 || data[5] !=0)) {



                        SJBaseApplication.ptzVersion = ObjectUtils.bytesToHexString(new byte[]{data[4], data[5]});
                        LogRecordUtils.addLog("云台版本:" + SJBaseApplication.ptzVersion);
                    }

                    break;


                case 0x24:
                    if (analysisListener != null) {
                        analysisListener.data(NOTIFY_TYPE_CLOSE_FIX_HACK, new byte[]{data[4]});
                    }
                    break;

                case 0x22:
                    // Everything after the flag byte is taken as the password; a 5-byte frame
                    // gives an empty password.
                    byte[] passwordBytes = new byte[data.length - 5];
                    System.arraycopy(data, 5, passwordBytes, 0, passwordBytes.length);
                    // the payload is the WiFi password, so only the flag byte is logged
                    LogUtils.print("0x22", ObjectUtils.bytesToHexString(new byte[]{data[4]}));
                    LogRecordUtils.addLog("0x22=" + ObjectUtils.bytesToHexString(new byte[]{data[4]}));

                    SJBaseApplication.wifiPassword = new String(passwordBytes);

                    // Event 503 is posted only when the flag byte is exactly 1, but the password
                    // is stored for any flag value.
                    if (data[4] == 1) {

                        EventBus.getDefault().post(new EventMessage(503));


                    }

                    break;
                case (byte) 0x23:

                    EventMessage messageFH = new EventMessage(102);
                    messageFH.data = ObjectUtils.toInt(data[4]);
                    EventBus.getDefault().post(messageFH);
                    break;

                case 0x25:
                    if (data.length >= 10) {
                        // Needs 10 bytes: bytes 4-6 make the app version and bytes 7-9 the
                        // firmware version, each dotted and unsigned, so 1, 2, 10 becomes
                        // "1.2.10".
                        SJBaseApplication.relayVersion = String.format("%s.%s.%s", ObjectUtils.toInt(data[4]), ObjectUtils.toInt(data[5]), ObjectUtils.toInt(data[6]));
                        SJBaseApplication.relayFirmwareVersion = String.format("%s.%s.%s", ObjectUtils.toInt(data[7]), ObjectUtils.toInt(data[8]), ObjectUtils.toInt(data[9]));

                        String relayinfo = String.format("中继 应用：%s 固件：%s", SJBaseApplication.relayVersion, SJBaseApplication.relayFirmwareVersion);
                        LogUtils.i(relayinfo);
                        LogRecordUtils.addLog(relayinfo);

                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * XORs bytes 1 to length-2, skipping byte 0, and compares the result with the last byte. For
     * example, {0x66, 0x01, 0x02, 0x03} passes because 1^2 = 3. A 1-byte buffer passes only when
     * that byte is 0.
     */
    public static boolean hackFlyCheck(byte[] buffer) {
        if (buffer == null || buffer.length == 0) {
            return false;
        }
        byte check = 0;
        for (int i = 1; i < buffer.length - 1; i++) {
            check ^= buffer[i];
        }
        return check == buffer[buffer.length - 1];
    }


    /**
     * Frame layout as read here: byte 2 is the command, and the payload runs from byte 4 up to,
     * but not including, the checksum and the 0x5a tail. For example, an 8-byte frame gives a
     * 2-byte payload, taken from bytes 4 and 5. Commands with no case are ignored.
     */
    public static void feiSha(AnalysisListener analysisListener,byte[] data) {
        if (data == null || data.length < 6) {
            return;
        }
        int dataAllLen = data.length - 4 - 2;
        byte[] dataAll = new byte[dataAllLen];
        System.arraycopy(data, 4, dataAll, 0, dataAllLen);
        switch (data[2]) {


            case (byte) 0xbb:
                if (analysisListener != null) {
                    analysisListener.data(TYPE_FS_GET_SETTING_DATA, dataAll);
                }
                break;
            case (byte) 0x09:

                if (analysisListener != null) {
                    analysisListener.data(TYPE_LOG_INFO, dataAll);
                }
                break;
            case (byte) 0x1d:
                if (analysisListener != null) {
                    analysisListener.data(TYPE_DRONE_STATUS, dataAll);
                }

                break;

            case (byte) 0x28:
                if (analysisListener != null) {
                    analysisListener.data(TYPE_PHOTO_VIDEO, dataAll);
                }
                break;


        }
    }

    /**
     * FeiSha frames: 0xa5, total length, ..., the XOR of bytes 2 to len-3 at len-2, then 0x5a.
     */
    public static boolean feiShaCheck(byte[] buffer) {
        // Byte 1 is read unsigned so lengths up to 255 can match; a longer buffer can never pass
        // this test.
        if (buffer == null || buffer.length < 6 || (buffer[1] & 0xFF) != buffer.length
                || buffer[buffer.length - 1] != (byte) 0x5a) {
            return false;
        }
        byte check = 0;
        for (int i = 2; i < buffer.length - 2; i++) {
            check ^= buffer[i];
        }
        return check == buffer[buffer.length - 2];
    }

    /**
     * XORs bytes 2 to length-2, skipping the first two bytes, and compares the result with the
     * last byte. With 1 or 2 bytes the loop does not run, so the buffer passes only if its last
     * byte is 0.
     */
    public static boolean sjCheck(byte[] buffer) {
        if (buffer == null || buffer.length == 0) {
            return false;
        }
        byte check = 0;
        for (int i = 2; i < buffer.length - 1; i++) {
            check ^= buffer[i];
        }
        return check == buffer[buffer.length - 1];
    }

    /**
     * Orders versions such as "V4.0.10" by their number parts, so V4.0.10 comes after V4.0.8.
     */
    private static int compareVersion(String version, String other) {
        String[] a = version.split("\\D+"), b = other.split("\\D+");
        for (int i = 0; i < a.length && i < b.length; i++) {
            // A longer digit string is larger; digit strings of equal length compare character by
            // character, which matches numeric order.
            int order = a[i].length() != b[i].length() ? a[i].length() - b[i].length() : a[i].compareTo(b[i]);
            if (order != 0) {
                return order;
            }
        }
        return a.length - b.length;
    }

}
