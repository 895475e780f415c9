/*
 * Sends a neutral 11-byte control frame over UDP every 100 ms until cancel(), carrying only a
 * gimbal angle and, while image follow is on, a yaw value. Frame layout, XOR checksum and end byte
 * match the rocker thread's, and throttle, pitch and roll are always zero here. The yaw comes from
 * the rotate value kept by the base control thread. setPtzV and setImageFollow change what the
 * next frame carries.
 */
package com.sj.baselibrary.thread;

import android.os.Looper;

import com.sj.baselibrary.base.SJBaseApplication;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.macrochip.mode.FSControlDataInfo;
import com.valdelix.macrochip.sdk.FSDataUtil;

public class FSSendControlThread extends BaseControlThread {
    private boolean isRun;
    private boolean isImageFollow = false;//图传跟随状态
    /**
     * Camera angle copied into SW_CAM_ANGLE on every frame.
     */
    public int ptzV = 0;//云台角度
    public FSSendControlThread() {
        isRun = true;
    }

    @Override
    public void run() {
        super.run();
        Looper.prepare();
        byte[] controlByte;//控制数据
        FSControlDataInfo fsInfo = new FSControlDataInfo();
        while (isRun) {
            controlByte = new byte[11];
            controlByte[0] = (byte) 0xA5;
            controlByte[1] = (byte) 0x0B;
            controlByte[2] = (byte) 0x2F;
            controlByte[3] = (byte) 0x07;
            fsInfo.js_Thr = 0;
            if (isImageFollow) {
                fsInfo.js_Yaw = rotate;
            } else {
                // Outside image follow, yaw is sent as zero, the same neutral value as the other
                // sticks.
                fsInfo.js_Yaw = 0;
            }
            fsInfo.js_Picth = 0;
            fsInfo.js_Roll = 0;
            fsInfo.SW_CAM_ANGLE = ptzV;
            byte[] controlData = FSDataUtil.convertControlData(fsInfo);
            System.arraycopy(controlData, 0, controlByte, 4, controlData.length - 1);
            // XOR of bytes 2 to 8; the header byte at 0 and byte 1 are left out.
            controlByte[9] = (byte) (controlByte[2] ^ controlByte[3] ^
                    controlByte[4] ^ controlByte[5] ^ controlByte[6]
                    ^ controlByte[7] ^ controlByte[8]);
            controlByte[10] = 0x5A;
            SJBaseApplication.getInstance().writeUDPCmd(controlByte);
            LogUtils.d("控制数据",isImageFollow,fsInfo.js_Yaw);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The looper is quit first, so the thread ends after the send loop instead of waiting in
        // it.
        Looper.myLooper().quit();
        Looper.loop();
    }

    @Override
    public void cancel() {
        isRun = false;
        interrupt();
    }


    public void setPtzV(int ptzV) {
        this.ptzV = ptzV;
    }

    public void setImageFollow(boolean imageFollow) {
        isImageFollow = imageFollow;
    }
}
