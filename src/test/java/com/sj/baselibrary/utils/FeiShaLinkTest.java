/*
 * Drives the FeiSha link end to end against the drone simulator that StandInRule gives each test.
 * The first test calls FeiShaUtils command methods and waits on the drone's recorded state. The
 * second changes that state and reads the replies through StandInRule.listen(). The third sends
 * hand-built frames straight to the app's UDP port to see which ones the parser passes on. Every
 * check polls with await, because the link runs on other threads and state appears some time after
 * a call returns.
 */
package com.sj.baselibrary.utils;

import static com.sj.baselibrary.StandInRule.await;
import static com.sj.baselibrary.StandInRule.sj;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static standin.DroneStandIn.fs;
import static standin.DroneStandIn.hy;

import com.sj.baselibrary.StandInRule;
import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.model.LngLat;
import com.sj.baselibrary.model.ProtocolEnum;
import com.valdelix.macrochip.mode.FSFlyStateDataInfoByLS;
import com.valdelix.macrochip.sdk.FSDataUtil;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

import standin.DroneStandIn;

@RunWith(RobolectricTestRunner.class)
public class FeiShaLinkTest {

    /**
     * The rule is created anew for each test, so each test gets its own drone, reached as
     * link.drone.
     */
    @Rule
    public StandInRule link = new StandInRule();

    @Test
    public void commandsReachTheDroneAndItsStateFollows() {
        DroneStandIn drone = link.drone;
        // The drone stores each waypoint as an int triple, which the asserts read as latitude,
        // longitude and the third value, in that order.
        FeiShaUtils.sendPointData(Arrays.asList(new LngLat(113.9, 22.5), new LngLat(114.01, 22.61)), (short) 300);
        await(() -> drone.waypoints.size() == 2);
        // degrees * 1e7 pass through a float on the way
        assertEquals(226100000, drone.waypoints.get(1)[0], 16);
        // Each tolerance is one float step at that size: 226100000 lies between 2^27 and 2^28,
        // where floats step by 16, and 1140100000 lies between 2^30 and 2^31, where they step by
        // 128.
        assertEquals(1140100000, drone.waypoints.get(1)[1], 128);
        // The third value, 300, arrives exactly, so it is not scaled like the coordinates.
        assertEquals(300, drone.waypoints.get(1)[2]);
        // After pointGo the drone's nav state must read 0, and after Stop it must read 2.
        FeiShaUtils.pointGo();
        await(() -> drone.navState == 0);
        FeiShaUtils.Stop();
        await(() -> drone.navState == 2);

        // Unlocking starts the motors but leaves the target altitude at 0 until tackOff sets it to
        // 150.
        FeiShaUtils.unLock();
        await(() -> drone.motors);
        assertEquals(0, drone.targetAltitude);
        FeiShaUtils.tackOff();
        await(() -> drone.targetAltitude == 150);
        FeiShaUtils.land();
        // Landing counts as done only when the motors are off and the altitude is back to 0.
        await(() -> !drone.motors && drone.altitude == 0);
        // Moving the drone 300000 latitude units from home gives goHome a distance to return over.
        // The test then expects returning with fly mode 7, and after dellAll no return and fly
        // mode 3.
        drone.lat = DroneStandIn.HOME_LAT + 300000;
        FeiShaUtils.goHome();
        await(() -> drone.returning && drone.flyMode == 7);
        FeiShaUtils.dellAll();
        await(() -> !drone.returning && drone.flyMode == 3);

        // One settings request and three writes: the two writes with one number set novice to 1
        // and distance to 30000, and the write with two numbers sets fly altitude 5000 and return
        // altitude 40.
        FeiShaUtils.getSettingData();
        FeiShaUtils.sendSettingData(1, 1, true, new byte[0]);
        FeiShaUtils.sendSettingData(2, 30000, true, new byte[0]);
        FeiShaUtils.sendSettingData(3, 5000, 40, true, new byte[0]);
        await(() -> drone.count("settings-write") == 3);
        // All five values and a zero "bad" count are compared in one array, so a mismatch shows
        // every field at once.
        assertArrayEquals(new int[]{1, 1, 30000, 5000, 40, 0}, new int[]{drone.count("settings-request"),
                drone.novice, drone.distanceCm, drone.flyAltitudeCm, drone.returnAltitudeM, drone.count("bad")});
    }

    @Test
    public void statusAndSettingsRepliesReachTheListener() {
        DroneStandIn drone = link.drone;
        // Starting from SJ lets the test see the first FeiSha status switch the protocol to
        // FEI_SHA.
        SJBaseApplication.protocol = ProtocolEnum.SJ;
        StandInRule.Received received = StandInRule.listen();
        await(() -> !received.get(AnalysisUtils.TYPE_DRONE_STATUS).isEmpty());
        assertEquals(ProtocolEnum.FEI_SHA, SJBaseApplication.protocol);
        assertTrue(MyApplication.isDeviceConnected());
        // All fields change inside one block synchronized on the drone, so any status built while
        // holding the same lock sees none or all of them.
        synchronized (drone) {
            drone.motors = drone.rising = drone.returning = true;
            drone.altitude = 100;
            drone.targetAltitude = 1000;
            drone.flyMode = 7;
            drone.lat = DroneStandIn.HOME_LAT + 30000;
            drone.voltage = 70;
            drone.satellites = 9;
            drone.distanceCm = 30000;
        }
        // The wait ends at the first decoded status with a positive altitude, which first() picks
        // out.
        await(() -> first(received.get(AnalysisUtils.TYPE_DRONE_STATUS)) != null);
        // the first tick after the change: 1 m up, one step (300) home, 331 m out
        FSFlyStateDataInfoByLS s = first(received.get(AnalysisUtils.TYPE_DRONE_STATUS));
        // Worked example: latitude goes from HOME_LAT + 30000 down one 300 step to HOME_LAT +
        // 29700, while longitude stays at HOME_LON.
        assertArrayEquals(new int[]{DroneStandIn.HOME_LAT + 29700, DroneStandIn.HOME_LON, 110, 331, 50, 166, 70, 9, 7, 2},
                new int[]{s.Lat, s.Lon, s.Altitude, s.HomeDestance, s.VSpeed, s.FlySpeed, s.Volatge,
                        s.sysStateTwoInfo.GpsNum, s.sysStateOneInfo.FlyMode, s.sysStateOneInfo.navState});
        // motors, low voltage, over the limit, return, rising; not landing, circling, user control
        assertArrayEquals(new int[]{1, 1, 1, 1, 1, 0, 0, 0}, new int[]{s.sysStateOneInfo.IsMotoUnlock,
                s.sysStateOneInfo.IsLowVoltage, s.tSysStateInfo.IsOverLmt, s.tSysStateInfo.isReturn, s.tSysStateInfo.isUping,
                s.tSysStateInfo.isLanding, s.tSysStateInfo.isCircleFly, s.tSysStateInfo.IsUserCtr});

        drone.novice = 1;
        // A negative return altitude shows whether the reply carries that byte signed: byte 50
        // must read back as -5.
        drone.returnAltitudeM = -5;
        FeiShaUtils.getSettingData();
        await(() -> !received.get(AnalysisUtils.TYPE_FS_GET_SETTING_DATA).isEmpty());
        byte[] settings = received.get(AnalysisUtils.TYPE_FS_GET_SETTING_DATA).get(0);
        // The settings reply reaches the listener as a 56-byte array. Byte 9 holds novice 1, and
        // the int that ByteUtils.bytesToInt reads from byte 52 holds distance 30000.
        assertEquals(56, settings.length);
        assertEquals(1, settings[9]);
        assertEquals(12000, ByteUtils.byteToShort(new byte[]{settings[48], settings[49]}));
        assertEquals(-5, settings[50]);
        assertEquals(30000, ByteUtils.bytesToInt(settings, 52));
    }

    @Test
    public void framesFailingTheirCheckAreDroppedAndAShortStatusReadsAsDefaults() throws Exception {
        StandInRule.Received received = StandInRule.listen();
        // the app's port is open once the drone's status comes in
        await(() -> !received.get(AnalysisUtils.TYPE_DRONE_STATUS).isEmpty());
        // Byte 8 set to 77 marks every damaged frame. If any of them got through, it would show up
        // as a 25-byte status with 77 there.
        byte[] marked = new byte[25];
        marked[8] = 77;
        // Each copy has exactly one byte changed: byte 29, byte 30 or byte 1 of a FeiSha frame,
        // byte 28 of the HackFly frame, or byte 29 of the SJ frame.
        byte[] wrongCheck = fs(0x1D, marked);
        wrongCheck[29]++;
        byte[] wrongTail = fs(0x1D, marked);
        wrongTail[30] = 0;
        byte[] wrongLength = fs(0x1D, marked);
        wrongLength[1]--;
        byte[] hackFly = hy(0x8B, marked);
        hackFly[28]++;
        byte[] remote = sj(0x02, marked);
        remote[29]++;
        // Byte 8 becomes 78 only after the damaged frames are built, so the last intact frame is
        // the one marked 78.
        marked[8] = 78;
        // One socket sends the frames in array order over loopback, with the 78 frame last. Its
        // arrival is taken as the point by which the earlier frames would have shown up.
        try (DatagramSocket socket = new DatagramSocket()) {
            for (byte[] f : new byte[][]{wrongCheck, wrongTail, wrongLength, hackFly, remote,
                    fs(0x1D, new byte[]{1, 2, 3, 4, 5}), fs(0x1D, marked)}) {
                socket.send(new DatagramPacket(f, f.length, InetAddress.getLoopbackAddress(), link.drone.appPort));
            }
        }
        await(() -> received.get(AnalysisUtils.TYPE_DRONE_STATUS).stream().anyMatch(p -> p.length == 25 && p[8] == 78));
        List<byte[]> status = received.get(AnalysisUtils.TYPE_DRONE_STATUS);
        assertTrue(status.stream().noneMatch(p -> p.length == 25 && p[8] == 77));
        // Neither the update-stats notification nor anything under type 4033 may appear, so the
        // damaged HackFly and SJ frames reach no listener.
        assertTrue(received.get(AnalysisUtils.NOTIFY_TYPE_UPDATE_STATS).isEmpty() && received.get(4033).isEmpty());
        // The intact frame with only a 5-byte payload is still passed on. Decoding it gives
        // latitude 0 and nav state 2 rather than failing.
        byte[] shortPayload = status.stream().filter(p -> p.length == 5).findFirst().get();
        FSFlyStateDataInfoByLS s = FSDataUtil.convertFlyDataByLS(shortPayload);
        assertEquals(0, s.Lat);
        assertEquals(2, s.sysStateOneInfo.navState);
    }

    // the first status with the aircraft off the ground
    private static FSFlyStateDataInfoByLS first(List<byte[]> status) {
        // Decodes the payloads in list order and returns null when none has a positive altitude,
        // so await keeps polling.
        return status.stream().map(FSDataUtil::convertFlyDataByLS).filter(s -> s.Altitude > 0).findFirst().orElse(null);
    }
}
