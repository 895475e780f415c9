package com.valdelix.macrochip.mode;

/**
 * One way point or navigation command of the FS nav frame (0x22), packed by
 * FSDataUtil.convertPointDataByLS.
 */
public class FSNavDataInfoByLS {
    public int NavType;//1 航点 2 解锁/起飞 3 降落 4 返航 6 环绕 8 停止 9 执行 10 删除
    public int Id;//航点序号
    public int CirDist;//环绕半径 m
    public int Speed;
    public int Altitudel;//高度 0.1 m
    public float Lat;//纬度 ×1e7
    public float Lng;//经度 ×1e7
    public int HoveTime;//悬停时间
    public int Head;//点间旋转
}
