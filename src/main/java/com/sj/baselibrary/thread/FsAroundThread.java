/*
 * Sends a circle-around-a-point waypoint to the aircraft over UDP, resending the same 30-byte
 * frame every 100 ms until cancel(). Each pass fills an FSNavDataInfoByLS with nav type 6, id 0, a
 * fixed speed of 20, and the radius, altitude and position last set through setRadius and setData.
 * FSDataUtil packs it from byte 8 onward, then an XOR checksum and the 0x5A end byte are appended.
 * Until setData and setRadius are called, frames carry zero position and radius.
 */
package com.sj.baselibrary.thread;

import com.sj.baselibrary.base.SJBaseApplication;
import com.valdelix.macrochip.mode.FSNavDataInfoByLS;
import com.valdelix.macrochip.sdk.FSDataUtil;

public class FsAroundThread extends Thread {
    private short altitude;//高度
    private float lat, lng;//经纬度
    private boolean isRun;//是否运行
    private int radius;//半径

    public FsAroundThread() {
        isRun = true;
    }

    @Override
    public void run() {
        super.run();
        byte[] controlByte;//设置绕点的数据
        while (isRun) {
            controlByte = new byte[30];
            controlByte[0] = (byte) 0xA5;
            // 0x1E equals 30, the frame size allocated above.
            controlByte[1] = (byte) 0X1E;
            controlByte[2] = (byte) 0x22;//上发航点
            controlByte[3] = (byte) 0x18;
            controlByte[4] = (byte) 0;
            controlByte[5] = (byte) 1;
            controlByte[6] = (byte) 1;
            controlByte[7] = (byte) 0;
            FSNavDataInfoByLS fsNavDataInfoByLS = new FSNavDataInfoByLS();
            fsNavDataInfoByLS.NavType = 6;
            fsNavDataInfoByLS.Id = 0;
            fsNavDataInfoByLS.CirDist = radius;
            fsNavDataInfoByLS.Speed = 20;
            fsNavDataInfoByLS.Altitudel = altitude;
            fsNavDataInfoByLS.Lat = lat;
            fsNavDataInfoByLS.Lng = lng;
            byte[] pointData = FSDataUtil.convertPointDataByLS(fsNavDataInfoByLS);
            System.arraycopy(pointData, 0, controlByte, 8, pointData.length);
            // Byte 28 is still zero when read here, so the result is the XOR of bytes 2 to 27.
            controlByte[28] = (byte) (controlByte[2] ^ controlByte[3] ^
                    controlByte[4] ^ controlByte[5] ^ controlByte[6]
                    ^ controlByte[7] ^ controlByte[8] ^ controlByte[9]
                    ^ controlByte[10] ^ controlByte[11] ^ controlByte[12]
                    ^ controlByte[13] ^ controlByte[14] ^ controlByte[15]
                    ^ controlByte[16] ^ controlByte[17] ^ controlByte[18]
                    ^ controlByte[19] ^ controlByte[20] ^ controlByte[21]
                    ^ controlByte[22] ^ controlByte[23] ^ controlByte[24]
                    ^ controlByte[25] ^ controlByte[26] ^ controlByte[27]
                    ^ controlByte[28]);

            controlByte[29] = (byte) 0x5A;
            SJBaseApplication.getInstance().writeUDPCmd(controlByte);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Interrupt cuts the 100 ms sleep short so the loop sees the cleared flag at once.
     */
    public void cancel() {
        isRun = false;
        interrupt();
    }

    public void setData(short altitude, float lat, float lng) {
        this.altitude = altitude;
        this.lat = lat;
        this.lng = lng;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }
}
