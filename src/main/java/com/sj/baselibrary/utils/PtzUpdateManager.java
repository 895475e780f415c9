package com.sj.baselibrary.utils;

import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;

/**
 * Follows the gimbal's own firmware update as the module reports it: the upload state (0x44) and
 * whether an upload is under way (0x43), each value at byte 4, into the flight record.
 */
public class PtzUpdateManager {

    private static final PtzUpdateManager INSTANCE = new PtzUpdateManager();

    public static PtzUpdateManager getInstance() {
        return INSTANCE;
    }

    public void uploadState(byte[] data) {
        LogRecordUtils.addLog("云台升级状态:" + ObjectUtils.toInt(data[4]));
    }

    public void changeUpload(byte[] data) {
        LogRecordUtils.addLog("云台升级:" + ObjectUtils.toInt(data[4]));
    }
}
