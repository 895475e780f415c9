package com.valdelix.macrochip.mode;

/**
 * Sticks, trims and command values of the HackFly control frame (0x01), packed by
 * LGDataUtils.convertHyControl.
 */
public class LGControlHyBean {
    public int rocker1, rocker2, rocker3, rocker4;//摇杆 128 居中
    public int leftRightTrim, upDownTrim;//微调 32 居中
    public int goHome, stop, autoTakeoff, autoLand, lockUnlock;
    public int followMe, circleFly, pointFly, gpsMode, video, magCor;
    public int ctrlPanel, VisionFollow, display;
    public int PTZ_V;//云台值
}
