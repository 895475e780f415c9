/*
 * Streams two frames to the aircraft over UDP every 100 ms: a 17-byte control frame and a 12-byte
 * extended-settings frame. LGDataUtils packs both, each starts with 0x68 and each is closed by a
 * XOR checksum. Setters only store values; each pass copies them, along with command flags and
 * rotate held by the base control thread, into the frames. The constructor builds one
 * LGControlHyBean that is reused on every pass, so fields not written in controlData keep their
 * initial values. The loop runs while the inherited isRun flag holds.
 */
package com.sj.baselibrary.thread;

import com.sj.baselibrary.base.SJBaseApplication;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.macrochip.mode.HyExtendBean;
import com.valdelix.macrochip.mode.LGControlHyBean;
import com.valdelix.macrochip.sdk.LGDataUtils;

/**
 * 给海鹰发送控制数据指令的线程
 */
public class SendHyControlThread extends BaseControlThread {
    /**
     * Reused across passes; values set in initControl persist unless controlData overwrites them.
     */
    private LGControlHyBean bean;//数据对象
    private int followValue = 0;//跟随
    private int aroundValue = 0;//绕圈
    private int pointValue = 0;//多点飞行
    private int cancelValue = 0;//取消
    private int videoValue = 0;
    private boolean isVisionFollow;
    private int forbidTakeOff = 0;//禁止起飞
    //扩展指令数据
    private int sportMode = 0;
    public int skyFly = 0;
    public int farFly = 0;
    public int spiralFly = 0;
    public int magCor = 0;
    public int ptzV = 0;//云台值


    public SendHyControlThread() {
        initControl();
        initEx();
    }

    /**
     * 控制数据初始化
     */
    private void initControl() {
        bean = new LGControlHyBean();
        // 128 is the middle of an unsigned byte's range, and nothing here changes rocker1 to
        // rocker3 later, so they stay at it; trims start at 32.
        bean.rocker1 = 128;
        bean.rocker2 = 128;
        bean.rocker3 = 128;
        bean.rocker4 = 128;
        bean.leftRightTrim = 32;
        bean.upDownTrim = 32;
        bean.ctrlPanel = 0x00;
        bean.display = 0;
    }

    /**
     * 扩展 数据量初始化
     */
    private void initEx() {
        sportMode = 0;
        skyFly = 0;
        farFly = 0;
        spiralFly = 0;
    }

    /**
     * 控制数据
     */
    private void controlData() {
        byte[] controlByte;//控制数据
        controlByte = new byte[17];
        controlByte[0] = 0x68;
        controlByte[1] = (byte) 0x01;
        controlByte[2] = (byte) 0x0D;
        bean.goHome = goHome;
        bean.stop = stopValue;
        bean.autoTakeoff = toFlyValue;
        bean.autoLand = toLandValue;
        bean.lockUnlock = lockValue;
        bean.followMe = followValue;//跟随
        bean.circleFly = aroundValue;//绕圈
        bean.pointFly = pointValue;//多点飞行
        bean.gpsMode = cancelValue;//取消
        bean.video = videoValue;
        bean.magCor = magCor;
        bean.PTZ_V = ptzV;
        // Yaw stick comes from rotate doubled, so a rotate of 40 sends 80.
        bean.rocker4 = rotate*2;
        LogUtils.d("角度",bean.rocker4);
        // Vision follow turns on when either the shared TrackThread flag or this thread's own flag
        // is set, and ctrlPanel follows it.
        if (TrackThread.isImageFollow || isVisionFollow) {
            bean.ctrlPanel = 1;
            bean.VisionFollow = 1;
        } else {
            bean.ctrlPanel = 0;
            bean.VisionFollow = 0;
        }
        byte[] controlData = LGDataUtils.convertHyControl(bean);
        System.arraycopy(controlData, 0, controlByte, 3, controlData.length);
        // XOR of bytes 1 to 15; only the 0x68 header is left out, and no end byte follows.
        controlByte[16] = (byte) (controlByte[1] ^ controlByte[2] ^
                controlByte[3] ^ controlByte[4] ^ controlByte[5]
                ^ controlByte[6] ^ controlByte[7] ^ controlByte[8]
                ^ controlByte[9] ^ controlByte[10] ^ controlByte[11]
                ^ controlByte[12] ^ controlByte[13] ^ controlByte[14]
                ^ controlByte[15]);
        SJBaseApplication.getInstance().writeUDPCmd(controlByte);
    }

    /**
     * 扩展设置数据
     */
    private void extendData() {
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
        extendBean.ForbidTakeOff = forbidTakeOff;
        byte[] extendData = LGDataUtils.convertExtend(extendBean);
        System.arraycopy(extendData, 0, controlByte, 3, extendData.length);
        // XOR of bytes 1 to 10, stored in the last byte.
        controlByte[11] = (byte) (controlByte[1] ^ controlByte[2] ^
                controlByte[3] ^ controlByte[4] ^ controlByte[5]
                ^ controlByte[6] ^ controlByte[7] ^ controlByte[8]
                ^ controlByte[9] ^ controlByte[10]
        );
        SJBaseApplication.getInstance().writeUDPCmd(controlByte);

    }

    @Override
    public void run() {
        // The control frame goes out before the extended frame in each pass. An interrupt only
        // ends the current sleep; the loop stops only once isRun is false.
        while (isRun) {
            controlData();
            extendData();
            try {
                Thread.sleep(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setFollowValue(int followValue) {
        this.followValue = followValue;
    }

    public void setAroundValue(int aroundValue) {
        this.aroundValue = aroundValue;
    }

    public void setPointValue(int pointValue) {
        this.pointValue = pointValue;
    }

    public void setCancelValue(int cancelValue) {
        this.cancelValue = cancelValue;
    }

    public void setVideoValue(int videoValue) {
        this.videoValue = videoValue;
    }

    public void setVisionFollow(boolean visionFollow) {
        isVisionFollow = visionFollow;
    }

    public void setSportMode(int sportMode) {
        this.sportMode = sportMode;
    }

    public void setMagCor(int magCor) {
        this.magCor = magCor;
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

    public void setPtzV(int ptzV) {
        this.ptzV = ptzV;
    }

    /**
     * Lets callers read back the take-off lock value last set, which is sent in each extended
     * frame.
     */
    public int getForbidTakeOff() {
        return forbidTakeOff;
    }

    public void setForbidTakeOff(int forbidTakeOff) {
        this.forbidTakeOff = forbidTakeOff;
    }
}
