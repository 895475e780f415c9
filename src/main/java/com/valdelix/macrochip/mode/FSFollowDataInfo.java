package com.valdelix.macrochip.mode;

/**
 * The phone's position for the FS follow frame (0x25), packed by FSDataUtil.convertFollowData.
 */
public class FSFollowDataInfo {
    public int RawGpsNum;
    public int KeyState;
    public int Raw_Int_Speed;//cm/s
    public int BarAlt;
    public int Raw_Int_Header;
    public int Raw_Int_Latitude;//纬度 ×1e7
    public int Raw_Int_Longitude;//经度 ×1e7
}
