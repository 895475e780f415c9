/*
 * Builds a follow-me frame from the phone's own GPS fix every 500 ms and sends it over UDP only
 * while the inherited follow flag is set. The location, kept in the base follow thread, is used
 * only when its accuracy is 10 m or better; otherwise zeros are sent for position and speed.
 * FSDataUtil packs the fields from byte 4 onward, then the XOR checksum and 0x5A end byte are
 * added. cancel() stops the loop.
 */
package com.sj.baselibrary.thread;

import android.content.Context;

import com.sj.baselibrary.base.SJBaseApplication;
import com.valdelix.macrochip.mode.FSFollowDataInfo;
import com.valdelix.macrochip.sdk.FSDataUtil;

public class FsFollowThread extends BaseFollowThread {
    private boolean isRun;

    public FsFollowThread(Context context) {
        super(context);
        isRun = true;
    }

    @Override
    public void run() {
        super.run();

        byte[] controlByte;//跟随控制数据
        while (isRun) {
            controlByte = new byte[26];
            controlByte[0] = (byte) 0xA5;
            controlByte[1] = (byte) 0X1A;
            controlByte[2] = (byte) 0x25;
            controlByte[3] = (byte) 0x14;
            FSFollowDataInfo fsFollowDataInfo;
            fsFollowDataInfo = new FSFollowDataInfo();
            int lat;
            int lng;
            short speed;
            // A missing fix, or one whose accuracy is worse than 10 m, falls to the zero branch
            // below.
            if (myLocation != null && myLocation.getAccuracy() <= 10) {
                // Degrees become integers scaled by 10^7, so 22.5 becomes 225000000; speed in m/s
                // is scaled by 100, so 3.2 m/s becomes 320.
                lat = (int) (myLocation.getLatitude() * 10000000);
                lng = (int) (myLocation.getLongitude() * 10000000);
                speed = (short) (myLocation.getSpeed() * 100);
            } else {
                lat = 0;
                lng = 0;
                speed = 0;
            }
            fsFollowDataInfo.RawGpsNum = 8;
            fsFollowDataInfo.KeyState = 4;
            fsFollowDataInfo.Raw_Int_Speed = speed;
            fsFollowDataInfo.BarAlt = 0;
            fsFollowDataInfo.Raw_Int_Header = 0;
            fsFollowDataInfo.Raw_Int_Latitude = lat;//纬度
            fsFollowDataInfo.Raw_Int_Longitude = lng;//经度
            byte[] followData = FSDataUtil.convertFollowData(fsFollowDataInfo);
            System.arraycopy(followData, 0, controlByte, 4, followData.length);
            // XOR of bytes 2 to 23, leaving out the 0xA5 header and the 0x1A byte; 0x1A equals the
            // 26-byte frame size.
            controlByte[24] = (byte) (controlByte[2] ^ controlByte[3] ^
                    controlByte[4] ^ controlByte[5] ^ controlByte[6]
                    ^ controlByte[7] ^ controlByte[8] ^ controlByte[9]
                    ^ controlByte[10] ^ controlByte[11] ^ controlByte[12]
                    ^ controlByte[13] ^ controlByte[14] ^ controlByte[15]
                    ^ controlByte[16] ^ controlByte[17] ^ controlByte[18]
                    ^ controlByte[19] ^ controlByte[20] ^ controlByte[21]
                    ^ controlByte[22] ^ controlByte[23]
            );

            controlByte[25] = (byte) 0x5A;
            // The frame is built every pass but sent only while follow is true, so toggling follow
            // needs no restart.
            if (follow) {
                SJBaseApplication.getInstance().writeUDPCmd(controlByte);
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void cancel() {
        isRun = false;
        interrupt();
    }
}
