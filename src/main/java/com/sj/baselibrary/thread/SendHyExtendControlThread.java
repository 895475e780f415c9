/*
 * Sends only the 12-byte extended-settings frame every 100 ms, with the same layout and XOR
 * checksum as the extended frame in SendHyControlThread but without a take-off lock value. Setters
 * store values that the next pass copies into a fresh HyExtendBean. The thread is stopped by
 * calling interrupt(), which is overridden to clear the loop flag as well.
 */
package com.sj.baselibrary.thread;

import com.sj.baselibrary.base.SJBaseApplication;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.macrochip.mode.HyExtendBean;
import com.valdelix.macrochip.sdk.LGDataUtils;

/**
 * 给海鹰发送控制扩展数据指令的线程
 */
public class SendHyExtendControlThread extends Thread {
    private int sportMode;
    public int skyFly,farFly,spiralFly;
    /**
     * Volatile so the flag cleared by interrupt() on another thread is seen by the loop.
     */
    private volatile boolean isRun;

    public SendHyExtendControlThread(){
        sportMode = 0;
        skyFly = 0;
        farFly = 0;
        spiralFly = 0;
        isRun = true;
    }
    @Override
    public void run() {
        while (isRun){
            byte[] controlByte;
            controlByte = new byte[12];
            controlByte[0] = 0x68;
            controlByte[1] = (byte) 0x0B;
            controlByte[2] = (byte) 0x08;
            HyExtendBean extendBean = new HyExtendBean();
            extendBean.SkyFly = skyFly;
            extendBean.FarFly = farFly;
            extendBean.SpiralFly = spiralFly;
            extendBean.SportMode = sportMode;
            byte[] extendData = LGDataUtils.convertExtend(extendBean);
            System.arraycopy(extendData,0,controlByte,3,extendData.length);
            // XOR of bytes 1 to 10, leaving out the 0x68 header.
            controlByte[11] = (byte)(controlByte[1] ^controlByte[2] ^
                    controlByte[3] ^ controlByte[4] ^ controlByte[5]
                    ^ controlByte[6] ^ controlByte[7] ^ controlByte[8]
                    ^ controlByte[9] ^ controlByte[10]
            );
            SJBaseApplication.getInstance().writeUDPCmd(controlByte);
            LogUtils.i("HyControlSendHyExtendControlThread");
            try {
                Thread.sleep(100);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void setSportMode(int sportMode) {
        this.sportMode = sportMode;
    }

    public void setSkyFly(int skyFly) {
        this.skyFly = skyFly;
    }

    public void setFarFly(int farFly) {
        this.farFly = farFly;
    }

    public void setSpiralFly(int spiralFly) {
        this.spiralFly = spiralFly;
    }

    @Override
    public void interrupt() {
        // The flag is cleared before the base interrupt wakes the sleep, so the loop exits instead
        // of sending again.
        isRun = false;
        super.interrupt();
    }
}
