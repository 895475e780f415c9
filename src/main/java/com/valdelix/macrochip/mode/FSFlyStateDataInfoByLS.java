package com.valdelix.macrochip.mode;

/**
 * Aircraft status of the FS status frame (0x1D), decoded by FSDataUtil.convertFlyDataByLS. The
 * three state groups always exist, so a status with no data reads as all defaults.
 */
public class FSFlyStateDataInfoByLS {
    public int Lat;//纬度 ×1e7
    public int Lon;//经度 ×1e7
    public short Altitude;//高度 0.1 m
    public short HomeDestance;//离家距离 m
    public short VSpeed;//0.1 m/s
    public short FlySpeed;//0.1 m/s
    public short ATTYaw;//航向 度
    public int Volatge;//电压 0.1 V
    public SysStateOneInfo sysStateOneInfo = new SysStateOneInfo();
    public SysStateTwoInfo sysStateTwoInfo = new SysStateTwoInfo();
    public TSysStateInfo tSysStateInfo = new TSysStateInfo();

    public static class SysStateOneInfo {
        public int FlyMode;//1/2 室内 3 GPS 5 无手 6 环绕 7 返航
        public int navState = 2;//0 航点飞行 2 空闲 3 跟随
        public int IsMagCalReq;
        public int IsLowVoltage;
        public int RcIsFailed;
        public int IsMotoUnlock;
        public int MagCalState;//0 空闲 1 水平 2 垂直
    }

    public static class SysStateTwoInfo {
        public int GpsNum;//卫星数
    }

    public static class TSysStateInfo {
        public int IsUserCtr;
        public int IsOverLmt;
        public int isReturn;
        public int isLanding;
        public int isCircleFly;
        public int isUping;
    }
}
