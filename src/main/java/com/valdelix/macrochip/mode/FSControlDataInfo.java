package com.valdelix.macrochip.mode;

/**
 * Stick and camera values of the FS control frame (0x2F), each sent as one signed byte by
 * FSDataUtil.convertControlData.
 */
public class FSControlDataInfo {
    public int js_Thr;//油门
    public int js_Yaw;//航向
    public int js_Picth;//俯仰
    public int js_Roll;//横滚
    public int SW_CAM_ANGLE;//云台角度
}
