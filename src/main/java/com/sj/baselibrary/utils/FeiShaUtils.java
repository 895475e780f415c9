/*
 * Builds fixed-layout byte frames that start with 0xa5, end with 0x5a and carry an XOR checksum,
 * then hands them to the application singleton's UDP or TCP writer. The navigation commands share
 * one 30-byte layout: a header in bytes 0..7, a payload from FSDataUtil.convertPointDataByLS
 * copied in at byte 8, the checksum at byte 28 and the trailer at byte 29. These commands differ
 * only in the NavType and the few payload fields they set. Setting frames use a longer 67-byte
 * layout with the checksum at byte 65. The static byte helpers at the end pack and unpack values,
 * little-endian except byte2Short.
 */
package com.sj.baselibrary.utils;

import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.model.LngLat;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.macrochip.mode.FSNavDataInfoByLS;
import com.valdelix.macrochip.sdk.FSDataUtil;

import java.text.DecimalFormat;
import java.util.List;

public class FeiShaUtils {

    /**
     * NavType codes that the command methods put into the payload before it is converted to bytes.
     */
    public static int NT_WayPoint = 1;
    public static int NT_TakeOff = 2;				//起飞点
    public static int NT_Land = 3;	//降落点
    public static int NT_RTH = 4;		//返回点
    public static int NT_Single = 5;	//单圈
    public static int NT_Circular = 6;		//多圈
    public static int NT_UNLOCKMOTO=7;
    public static int NT_Nav_STOP=8;
    public static int NT_Nav_Go=9;
    public static int NT_Nav_DellAll=10;


    /**
     * Sends a take-off frame whose payload has NavType NT_TakeOff and altitude 150; header bytes
     * 4..7 are 0, 1, 1, 0, the single-frame values every command here uses except sendPointData.
     */
    public static void tackOff(){
        byte[]cmd=new byte[30];
        cmd[0]= (byte) 0xa5;
        cmd[1]= (byte) 30;
        cmd[2]= (byte) 0x22;
        cmd[3]= (byte) 24;
        cmd[4]= (byte) 0;
        cmd[5]= (byte) 1;
        cmd[6]= (byte) 1;
        cmd[7]= (byte) 0;
        FSNavDataInfoByLS fsNavDataInfo = new FSNavDataInfoByLS();
        fsNavDataInfo.NavType=NT_TakeOff;
        fsNavDataInfo.Altitudel= 150;
        byte[]temp= FSDataUtil.convertPointDataByLS(fsNavDataInfo);
        // The payload must fit in bytes 8..29, so one longer than 22 bytes makes arraycopy throw
        // IndexOutOfBoundsException before anything is sent.
        System.arraycopy(temp,0,cmd,8,temp.length);

        // XOR checksum over bytes 2..28
        cmd[28]=(byte) (cmd[2]^cmd[3]^cmd[4]^cmd[5]^cmd[6]
                ^cmd[7]^cmd[8]^cmd[9]^cmd[10]^cmd[11]
                ^cmd[12]^cmd[13]^cmd[14]^cmd[15]
                ^cmd[16]^cmd[17]^cmd[18]^cmd[19]
                ^cmd[20]^cmd[21]^cmd[22]^cmd[23]
                ^cmd[24]^cmd[25]^cmd[26]^cmd[27]^cmd[28]);

        // Written after the checksum, so the trailer is not covered by it.
        cmd[29]= (byte) 0x5a;
        SJBaseApplication.getInstance().writeUDPCmd(cmd);
    }

    /**
     * Same frame as tackOff, but with NavType NT_Land and every other payload field left at its
     * default.
     */
    public static void land(){
        byte[]cmd=new byte[30];
        cmd[0]= (byte) 0xa5;
        cmd[1]= (byte) 30;
        cmd[2]= (byte) 0x22;
        cmd[3]= (byte) 24;
        cmd[4]= (byte) 0;
        cmd[5]= (byte) 1;
        cmd[6]= (byte) 1;
        cmd[7]= (byte) 0;
        FSNavDataInfoByLS fsNavDataInfo = new FSNavDataInfoByLS();
        fsNavDataInfo.NavType=NT_Land;
        byte[]temp= FSDataUtil.convertPointDataByLS(fsNavDataInfo);
        System.arraycopy(temp,0,cmd,8,temp.length);

        // The expression also XORs the current cmd[28], which is zero unless the copied payload
        // reached that byte.
        cmd[28]=(byte) (cmd[2]^cmd[3]^cmd[4]^cmd[5]^cmd[6]
                ^cmd[7]^cmd[8]^cmd[9]^cmd[10]^cmd[11]
                ^cmd[12]^cmd[13]^cmd[14]^cmd[15]
                ^cmd[16]^cmd[17]^cmd[18]^cmd[19]
                ^cmd[20]^cmd[21]^cmd[22]^cmd[23]
                ^cmd[24]^cmd[25]^cmd[26]^cmd[27]^cmd[28]);

        cmd[29]= (byte) 0x5a;
        SJBaseApplication.getInstance().writeUDPCmd(cmd);
    }

    /**
     * Same frame as land, with NavType NT_RTH.
     */
    public static void goHome(){
        byte[]cmd=new byte[30];
        cmd[0]= (byte) 0xa5;
        cmd[1]= (byte) 30;
        cmd[2]= (byte) 0x22;
        cmd[3]= (byte) 24;
        cmd[4]= (byte) 0;
        cmd[5]= (byte) 1;
        cmd[6]= (byte) 1;
        cmd[7]= (byte) 0;
        FSNavDataInfoByLS fsNavDataInfo = new FSNavDataInfoByLS();
        fsNavDataInfo.NavType=NT_RTH;
        byte[]temp= FSDataUtil.convertPointDataByLS(fsNavDataInfo);
        System.arraycopy(temp,0,cmd,8,temp.length);

        cmd[28]=(byte) (cmd[2]^cmd[3]^cmd[4]^cmd[5]^cmd[6]
                ^cmd[7]^cmd[8]^cmd[9]^cmd[10]^cmd[11]
                ^cmd[12]^cmd[13]^cmd[14]^cmd[15]
                ^cmd[16]^cmd[17]^cmd[18]^cmd[19]
                ^cmd[20]^cmd[21]^cmd[22]^cmd[23]
                ^cmd[24]^cmd[25]^cmd[26]^cmd[27]^cmd[28]);

        cmd[29]= (byte) 0x5a;
        SJBaseApplication.getInstance().writeUDPCmd(cmd);
    }
    /**
     * Sends one 30-byte waypoint frame per point, in list order, and an empty list sends nothing.
     * Byte 4 carries the point's index and byte 6 the list size, both cast to byte, so a list
     * longer than 255 points wraps those counters.
     */
    public static void sendPointData(List<LngLat> mPoints,short height){
        for (int i = 0; i < mPoints.size(); i++) {
            byte[]cmd=new byte[30];
            cmd[0]= (byte) 0xa5;
            cmd[1]= (byte) 30;
            cmd[2]= (byte) 0x22;
            cmd[3]= (byte) 24;
            // index of this point and total point count
            cmd[4]= (byte) i;
            cmd[5]= (byte) 1;
            cmd[6]= (byte) mPoints.size();
            cmd[7]= (byte) 0;

            FSNavDataInfoByLS fsNavDataInfo = new FSNavDataInfoByLS();
            fsNavDataInfo.NavType=NT_WayPoint;
            fsNavDataInfo.Id= i;
            // Speed 40, hover time 0 and heading 0 are the same for every waypoint; only the
            // altitude comes from the caller.
            fsNavDataInfo.Speed=40;
            fsNavDataInfo.Altitudel= height;
            fsNavDataInfo.HoveTime= 0;
            fsNavDataInfo.Head= 0;//点间旋转
            // Degrees are scaled by 10^7, so a longitude of 116.5 becomes 1165000000.
            fsNavDataInfo.Lng= (float) (mPoints.get(i).getLongitude()*10000000);
            fsNavDataInfo.Lat= (float) (mPoints.get(i).getLatitude()*10000000);

            byte[]temp= FSDataUtil.convertPointDataByLS(fsNavDataInfo);
            System.arraycopy(temp,0,cmd,8,temp.length);

            cmd[28]=(byte) (cmd[2]^cmd[3]^cmd[4]^cmd[5]^cmd[6]
                    ^cmd[7]^cmd[8]^cmd[9]^cmd[10]^cmd[11]
                    ^cmd[12]^cmd[13]^cmd[14]^cmd[15]
                    ^cmd[16]^cmd[17]^cmd[18]^cmd[19]
                    ^cmd[20]^cmd[21]^cmd[22]^cmd[23]
                    ^cmd[24]^cmd[25]^cmd[26]^cmd[27]^cmd[28]);
            cmd[29]= (byte) 0x5a;
           // Goes out over TCP, while every other command in this class uses UDP.
           SJBaseApplication.getInstance().writeTCPCmd(cmd);
        }
    }

    /**
     * Sends a frame with NavType NT_Nav_Go and no other payload fields set.
     */
    public static void pointGo(){
            byte[]cmd=new byte[30];
            cmd[0]= (byte) 0xa5;
            cmd[1]= (byte) 30;
            cmd[2]= (byte) 0x22;
            cmd[3]= (byte) 24;
            cmd[4]= (byte) 0;
            cmd[5]= (byte) 1;
            cmd[6]= (byte) 1;
            cmd[7]= (byte) 0;
            FSNavDataInfoByLS fsNavDataInfo = new FSNavDataInfoByLS();
            fsNavDataInfo.NavType=NT_Nav_Go;

            byte[]temp= FSDataUtil.convertPointDataByLS(fsNavDataInfo);
            System.arraycopy(temp,0,cmd,8,temp.length);

            cmd[28]=(byte) (cmd[2]^cmd[3]^cmd[4]^cmd[5]^cmd[6]
                    ^cmd[7]^cmd[8]^cmd[9]^cmd[10]^cmd[11]
                    ^cmd[12]^cmd[13]^cmd[14]^cmd[15]
                    ^cmd[16]^cmd[17]^cmd[18]^cmd[19]
                    ^cmd[20]^cmd[21]^cmd[22]^cmd[23]
                    ^cmd[24]^cmd[25]^cmd[26]^cmd[27]^cmd[28]);
            cmd[29]= (byte) 0x5a;
            SJBaseApplication.getInstance().writeUDPCmd(cmd);
    }

    /**
     * NavType NT_Nav_STOP, otherwise the same frame as pointGo.
     */
    public static void Stop(){
        byte[]cmd=new byte[30];
        cmd[0]= (byte) 0xa5;
        cmd[1]= (byte) 30;
        cmd[2]= (byte) 0x22;
        cmd[3]= (byte) 24;
        cmd[4]= (byte) 0;
        cmd[5]= (byte) 1;
        cmd[6]= (byte) 1;
        cmd[7]= (byte) 0;
        FSNavDataInfoByLS fsNavDataInfo = new FSNavDataInfoByLS();
        fsNavDataInfo.NavType=NT_Nav_STOP;

        byte[]temp= FSDataUtil.convertPointDataByLS(fsNavDataInfo);
        System.arraycopy(temp,0,cmd,8,temp.length);

        cmd[28]=(byte) (cmd[2]^cmd[3]^cmd[4]^cmd[5]^cmd[6]
                ^cmd[7]^cmd[8]^cmd[9]^cmd[10]^cmd[11]
                ^cmd[12]^cmd[13]^cmd[14]^cmd[15]
                ^cmd[16]^cmd[17]^cmd[18]^cmd[19]
                ^cmd[20]^cmd[21]^cmd[22]^cmd[23]
                ^cmd[24]^cmd[25]^cmd[26]^cmd[27]^cmd[28]);
        cmd[29]= (byte) 0x5a;
                SJBaseApplication.getInstance().writeUDPCmd(cmd);
    }
    /**
     * NavType NT_Nav_DellAll, otherwise the same frame as pointGo.
     */
    public static void dellAll(){
        byte[]cmd=new byte[30];
        cmd[0]= (byte) 0xa5;
        cmd[1]= (byte) 30;
        cmd[2]= (byte) 0x22;
        cmd[3]= (byte) 24;
        cmd[4]= (byte) 0;
        cmd[5]= (byte) 1;
        cmd[6]= (byte) 1;
        cmd[7]= (byte) 0;
        FSNavDataInfoByLS fsNavDataInfo = new FSNavDataInfoByLS();
        fsNavDataInfo.NavType=NT_Nav_DellAll;

        byte[]temp= FSDataUtil.convertPointDataByLS(fsNavDataInfo);
        System.arraycopy(temp,0,cmd,8,temp.length);

        cmd[28]=(byte) (cmd[2]^cmd[3]^cmd[4]^cmd[5]^cmd[6]
                ^cmd[7]^cmd[8]^cmd[9]^cmd[10]^cmd[11]
                ^cmd[12]^cmd[13]^cmd[14]^cmd[15]
                ^cmd[16]^cmd[17]^cmd[18]^cmd[19]
                ^cmd[20]^cmd[21]^cmd[22]^cmd[23]
                ^cmd[24]^cmd[25]^cmd[26]^cmd[27]^cmd[28]);
        cmd[29]= (byte) 0x5a;
                SJBaseApplication.getInstance().writeUDPCmd(cmd);
    }
    public static byte[]SETTING_DATA;
    /**
     * Sends a 7-byte request with command byte 0xbb, length byte 3 and a zero byte. The checksum
     * in byte 5 XORs bytes 2..4, here 0xbb ^ 0x03 ^ 0x00 = 0xb8. Nothing in this method reads a
     * reply.
     */
    public static void getSettingData(){
        byte[]cmd=new byte[7];
        cmd[0]= (byte) 0xa5;
        cmd[1]= (byte) 7;
        cmd[2]= (byte) 0xbb;
        cmd[3]= (byte) 3;
        cmd[4]= (byte) 0;
        cmd[5]= (byte) (cmd[2]^cmd[3]^cmd[4]);
        cmd[6]= (byte) 0x5a;
        SJBaseApplication.getInstance().writeUDPCmd(cmd);
    }

    /**
     * 67-byte frame: data at 5.., type at 53..54, size at 57..60, checksum at 65. data may hold at
     * most 48 bytes to stay clear of the type field; past 60 bytes the copy throws
     * ArrayIndexOutOfBoundsException. isEnable only goes to the log and is never written into the
     * frame.
     */
    public static void sendSettingData(int type,int size,boolean isEnable,byte[]data){
        byte[]cmd=new byte[67];
        cmd[0]= (byte) 0xa5;
        cmd[1]= (byte) 67;
        cmd[2]= (byte) 0xbb;
        cmd[3]= (byte) 0x3f;

        cmd[4]= (byte) 0xa3;
        // Copies data without a length check, and a null data throws NullPointerException before
        // anything is sent.
        for (int i = 0; i < data.length; i++) {
            cmd[5+i]=data[i];
        }
        // little-endian type and size fields
        cmd[53]=shortToBytes((short) type)[0];
        // type is cast to short first, so only its low 16 bits go out: 0x12345 is sent as 0x45,
        // 0x23.
        cmd[54]=shortToBytes((short) type)[1];

        // size is written low byte first, so 300 becomes 0x2C, 0x01, 0x00, 0x00; bytes 55, 56 and
        // 61..64 stay zero.
        cmd[57]= intToBytes(size)[0];
        cmd[58]= intToBytes(size)[1];
        cmd[59]= intToBytes(size)[2];
        cmd[60]= intToBytes(size)[3];

        // cmd[65] starts at zero from the allocation, so XORing bytes 2..64 into it leaves the
        // checksum there. The trailer is set after the loop, so it stays outside the sum.
        for (int i = 2; i < 65; i++) {
            LogUtils.d("设置下标",i);
            cmd[65]^=cmd[i];
        }
        cmd[66]= (byte) 0x5a;
        LogRecordUtils.addLog("发送设置 = "+ObjectUtils.bytesToHexString(cmd));
        LogUtils.d("发送设置",isEnable,type,size,ObjectUtils.bytesToHexString(cmd));
        SJBaseApplication.getInstance().writeUDPCmd(cmd);


    }
    /**
     * Same layout as the overload above, with the same limits on data, plus size2 at byte 55.
     */
    public static void sendSettingData(int type,int size,int size2,boolean isEnable,byte[]data){
        byte[]cmd=new byte[67];
        cmd[0]= (byte) 0xa5;
        cmd[1]= (byte) 67;
        cmd[2]= (byte) 0xbb;
        cmd[3]= (byte) 0x3f;

        cmd[4]= (byte) 0xa3;
        for (int i = 0; i < data.length; i++) {
            cmd[5+i]=data[i];
        }
        cmd[53]=shortToBytes((short) type)[0];
        cmd[54]=shortToBytes((short) type)[1];
        // Only the low 8 bits of size2 are kept, so 256 is sent as 0.
        cmd[55]= (byte) size2;

        cmd[57]= intToBytes(size)[0];
        cmd[58]= intToBytes(size)[1];
        cmd[59]= intToBytes(size)[2];
        cmd[60]= intToBytes(size)[3];

        for (int i = 2; i < 65; i++) {
            LogUtils.d("设置下标",i);
            cmd[65]^=cmd[i];
        }
        cmd[66]= (byte) 0x5a;
        LogRecordUtils.addLog("发送设置 = "+ObjectUtils.bytesToHexString(cmd));
        LogUtils.d("发送设置",isEnable,type,size,ObjectUtils.bytesToHexString(cmd));
        SJBaseApplication.getInstance().writeUDPCmd(cmd);
    }

    /**
     * Sends the take-off frame with altitude 0 instead of 150; the NavType is still NT_TakeOff.
     */
    public static void unLock(){
        byte[]cmd=new byte[30];
        cmd[0]= (byte) 0xa5;
        cmd[1]= (byte) 30;
        cmd[2]= (byte) 0x22;
        cmd[3]= (byte) 24;
        cmd[4]= (byte) 0;
        cmd[5]= (byte) 1;
        cmd[6]= (byte) 1;
        cmd[7]= (byte) 0;
        FSNavDataInfoByLS fsNavDataInfo = new FSNavDataInfoByLS();
        fsNavDataInfo.NavType=NT_TakeOff;
        fsNavDataInfo.Altitudel= 0;
        byte[]temp= FSDataUtil.convertPointDataByLS(fsNavDataInfo);
        System.arraycopy(temp,0,cmd,8,temp.length);

        cmd[28]=(byte) (cmd[2]^cmd[3]^cmd[4]^cmd[5]^cmd[6]
                ^cmd[7]^cmd[8]^cmd[9]^cmd[10]^cmd[11]
                ^cmd[12]^cmd[13]^cmd[14]^cmd[15]
                ^cmd[16]^cmd[17]^cmd[18]^cmd[19]
                ^cmd[20]^cmd[21]^cmd[22]^cmd[23]
                ^cmd[24]^cmd[25]^cmd[26]^cmd[27]^cmd[28]);

        cmd[29]= (byte) 0x5a;
        SJBaseApplication.getInstance().writeUDPCmd(cmd);
    }

    /**
     * Reads four bytes low byte first from startPos, so startPos + 3 must lie inside the array:
     * {0x01, 0x02, 0x00, 0x00} at 0 gives 513.
     */
    public static int bytesToInt(byte[] bytes, int startPos) {
        int int1 = bytes[startPos] & 0xff;
        int int2 = (bytes[startPos+1] & 0xff) << 8;
        int int3 = (bytes[startPos+2] & 0xff) << 16;
        int int4 = (bytes[startPos+3] & 0xff) << 24;
        return int1 | int2 | int3 | int4;
    }
    /**
     * Big-endian: {0x01, 0x02} gives 258, while byteToShort reads the same bytes as 513.
     */
    public static short byte2Short(byte[] data){
        return (short) ((data[0] & 0xff) << 8 | (data[1] & 0xff));
    }
    /**
     * Little-endian, matching shortToBytes, so byteToShort(shortToBytes(x)) returns x.
     */
    public static short byteToShort(byte[] b) {
        return (short) (b[0] & 0xff | (b[1] & 0xff) << 8);
    }
    /**
     * Reads the byte as unsigned tenths: 0xFF gives 25.5 and 0x0A gives 1.0.
     */
    public static float toFloat(byte aByte){
        return (float) byteToInt(aByte)/10;
    }
    /**
     * Always gives two decimals and at least one integer digit, so 0.5 prints as 0.50.
     * DecimalFormat rounds half-even and uses the default locale's decimal separator.
     */
    public static String getFloatToString(float a){
        DecimalFormat decimalFormat=new DecimalFormat("###0.00");//格式化
        return decimalFormat.format(a);
    }
    /**
     * Masks to 0..255, so byte -1 gives 255.
     */
    public static int byteToInt(byte aByte){
        return aByte & 0xff;
    }
    /**
     * Low byte first: 0x1234 becomes {0x34, 0x12}.
     */
    public static byte[] shortToBytes(short a) {
        byte[]b=new byte[2];
        b[1] = (byte) ((a >> 8) & 0xFF);
        b[0] = (byte) ((a >> 0) & 0xff);
        return b;
    }
    /**
     * Low byte first, the layout bytesToInt reads back: 0x01020304 becomes {0x04, 0x03, 0x02,
     * 0x01}.
     */
    public static byte[] intToBytes(int a){
        byte[]b=new byte[4];
        b[3] = (byte) ((a >> 24) & 0xFF);
        b[2] = (byte) ((a >> 16) & 0xFF);
        b[1] = (byte) ((a >> 8) & 0xFF);
        b[0] = (byte) ((a >> 0) & 0xff);
        return b;
    }

}
