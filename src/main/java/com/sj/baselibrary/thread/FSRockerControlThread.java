/*
 * Streams stick positions from two on-screen rockers to the aircraft over UDP, building one
 * 11-byte control frame about every 30 ms until cancel() is called. Each pass reads both rockers
 * and centres their values around zero. FSDataUtil packs them, then a XOR checksum and the 0x5A
 * end byte are added before the frame goes to the application's UDP writer. setRotate and
 * setImageFollow switch the yaw from the left rocker's X value to a fixed rotation.
 */
package com.sj.baselibrary.thread;

import android.os.Looper;

import com.sj.baselibrary.base.SJBaseApplication;
import com.valdelix.baselibrary.widgets.RockerView;
import com.valdelix.macrochip.mode.FSControlDataInfo;
import com.valdelix.macrochip.sdk.FSDataUtil;

public class FSRockerControlThread extends Thread {
    /**
     * Loop flag; cancel() clears it so the loop ends after the current pass.
     */
    private boolean isRun;
    private RockerView leftRocker, rightRocker;//左右摇杆对象
    /**
     * Yaw sent instead of the left rocker's X value while image follow is on.
     */
    private int rotate = 0;//旋转值
    private boolean isImageFollow = false;//图传跟随状态

    public FSRockerControlThread(RockerView leftRocker, RockerView rightRocker) {
        this.leftRocker = leftRocker;
        this.rightRocker = rightRocker;
        isRun = true;
    }

    @Override
    public void run() {
        super.run();
        Looper.prepare();
        byte[] controlByte;//控制数据
        FSControlDataInfo fsInfo = new FSControlDataInfo();
        while (isRun) {
            // A new array each pass, so a frame already handed to writeUDPCmd is not rewritten by
            // the next pass.
            controlByte = new byte[11];
            controlByte[0] = (byte) 0xA5;
            controlByte[1] = (byte) 0x0B;
            controlByte[2] = (byte) 0x2F;
            controlByte[3] = (byte) 0x07;
            // Subtracting 100 centres the reading and the sign flip inverts throttle; a Y reading
            // of 150 gives -50.
            fsInfo.js_Thr = (leftRocker.getMaxY() - 100) * -1;
            if (isImageFollow) {
                fsInfo.js_Yaw = rotate;
            }else {
                fsInfo.js_Yaw = leftRocker.getMaxX() - 100;
            }
            fsInfo.js_Picth = rightRocker.getMaxY() - 100;
            fsInfo.js_Roll = rightRocker.getMaxX() - 100;
            byte[] controlData = FSDataUtil.convertControlData(fsInfo);
            // All but the last converted byte are copied in from byte 4 onward, ahead of the
            // checksum.
            System.arraycopy(controlData, 0, controlByte, 4, controlData.length - 1);
            // Checksum XORs bytes 2 to 8, leaving out the 0xA5 header and byte 1.
            controlByte[9] = (byte) (controlByte[2] ^ controlByte[3] ^
                    controlByte[4] ^ controlByte[5] ^ controlByte[6]
                    ^ controlByte[7] ^ controlByte[8]);
            controlByte[10] = 0x5A;
            SJBaseApplication.getInstance().writeUDPCmd(controlByte);
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Reached only after cancel() has ended the send loop. The looper is quit first, so the
        // thread ends here instead of waiting in it.
        Looper.myLooper().quit();
        Looper.loop();
    }

    public void cancel() {
        isRun = false;
        // Interrupting wakes the thread from its 30 ms sleep so it stops without waiting out the
        // delay.
        interrupt();
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public void setImageFollow(boolean imageFollow) {
        isImageFollow = imageFollow;
    }
}
