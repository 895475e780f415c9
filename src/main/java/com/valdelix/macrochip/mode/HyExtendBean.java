package com.valdelix.macrochip.mode;

/**
 * Values of the HackFly extension frame (0x0B), packed by LGDataUtils.convertExtend.
 */
public class HyExtendBean {
    public int SkyFly;
    public int FarFly;
    public int SpiralFly;
    public int SportMode;
    public int ForbidTakeOff;
}
