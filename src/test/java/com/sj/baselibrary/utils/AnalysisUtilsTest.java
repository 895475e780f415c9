/*
 * Tests AnalysisUtils' handling of incoming frames. Replies are requested over TCP or through the
 * module, or frames are injected straight into onFrame. The results are checked in every place a
 * frame can land: the AnalysisListener ids collected by Received, EventBus EventMessages, static
 * fields on SJBaseApplication, the "setting" preferences, toasts, and the day's log file. Each
 * frame is followed by idling the main looper, so that anything posted there has run before the
 * checks.
 */
package com.sj.baselibrary.utils;

import static com.sj.baselibrary.StandInRule.await;
import static com.sj.baselibrary.StandInRule.sj;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.DroneStandIn.fs;
import static standin.DroneStandIn.hy;

import android.content.Context;
import android.os.Looper;

import com.sj.baselibrary.R;
import com.sj.baselibrary.StandInRule;
import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.model.EventMessage;
import com.sj.baselibrary.model.ProtocolEnum;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class AnalysisUtilsTest {

    @Rule
    public StandInRule link = new StandInRule();

    /**
     * A two-byte payload used for each frame kind whose content is not checked.
     */
    private static final byte[] TWO = {1, 2};

    private final SJBaseApplication app = SJBaseApplication.getInstance();
    private final List<EventMessage> events = new ArrayList<>();
    private StandInRule.Received received;

    @Subscribe
    public void onEvent(EventMessage message) {
        events.add(message);
    }

    @Before
    public void listen() {
        // no status frames: the tests send the frames they look for
        link.drone.appPort = 0;
        // Replaces the app's analysis listener, so every message id delivered in this test is
        // recorded.
        received = StandInRule.listen();
        EventBus.getDefault().register(this);
    }

    @After
    public void stopListening() {
        // Unregistered so that this test instance receives no events after it finishes.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void testRequestRepliesFillTheDroneInfo() {
        // Cleared so the await below can only end on a fresh reply.
        SJBaseApplication.hyRcVersion = null;
        // A 24-character request padded with zeros to 30 bytes.
        byte[] request = Arrays.copyOf("HF-XX-XXXXXX000.000.0000".getBytes(), 30);
        app.writeTCPCmd(hy(0x7E, request));
        await(() -> SJBaseApplication.hyRcVersion != null);
        assertArrayEquals(new String[]{"HF-SH-F1102R", "214.022.1007", "F1102T", "100.023.0101", "534A30303030303030303031"},
                new String[]{SJBaseApplication.hyDroneInfo, SJBaseApplication.hyDroneVersion, SJBaseApplication.hyRcName,
                        SJBaseApplication.hyRcVersion, SJBaseApplication.hyDroneID});
        // The drone ID from the reply is also saved as the serial number in preferences.
        assertEquals(SJBaseApplication.hyDroneID, serialNumber());
        assertEquals(1, received.get(AnalysisUtils.NOTIFY_TYPE_SETTING).size());
        // Receiving the reply switches the protocol to HACK_FLY.
        assertEquals(ProtocolEnum.HACK_FLY, SJBaseApplication.protocol);
    }

    @Test
    public void moduleCommandsReachTheModuleAndItsRepliesComeBack() {
        // Cleared so the await cannot pass on values left over from earlier tests.
        SJBaseApplication.ptzVersion = SJBaseApplication.relayVersion = null;
        SJBaseApplication.supportRelay = false;
        SJBaseApplication.getPTZVersion();
        SJBaseApplication.getSupportRelay();
        SJBaseApplication.fixedHackFly();
        SJBaseApplication.setTFResolution(3);
        await(() -> SJBaseApplication.ptzVersion != null && SJBaseApplication.relayVersion != null
                && !received.get(AnalysisUtils.NOTIFY_TYPE_CLOSE_FIX_HACK).isEmpty() && !events.isEmpty());
        assertTrue(SJBaseApplication.isSupportRelay());
        // the relay version is asked by the app itself once the module said it has a relay
        assertEquals(1, link.drone.count("module-25"));
        assertArrayEquals(new String[]{"0102", "1.0.3", "2.1.0"}, new String[]{SJBaseApplication.ptzVersion,
                SJBaseApplication.relayVersion, SJBaseApplication.relayFirmwareVersion});
        assertArrayEquals(new byte[]{1}, received.get(AnalysisUtils.NOTIFY_TYPE_CLOSE_FIX_HACK).get(0));
        assertEquals(3, link.drone.tfResolution);
        // The TF resolution reply posts event type 104, carrying the resolution 3 that was set.
        assertEquals(104, events.get(0).type);
        assertEquals(3, events.get(0).data);
        // The resolution is also saved to preferences.
        assertEquals(3, app.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("tf_resolution", 0));
    }

    @Test
    public void everyFrameKindReachesItsListenerOrSideEffect() throws Exception {
        frame(sj(0x00, TWO), false, 215, 216);
        // One 0x01 frame with 14 payload bytes fans out to five listener ids; id 4036 gets payload
        // bytes 12 and 13.
        frame(sj(0x01, new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14}), false, 4034, 4032, 4035, 4036, 4041);
        assertArrayEquals(new byte[]{12, 13}, received.get(4036).get(0));
        // {remote control 0, aircraft 1 or module 2, command, listener id}
        int[][] kinds = {{0, 0x02, 4033}, {0, 0x03, 209}, {0, 0x04, 208}, {0, 0x05, 0xfbb}, {0, 0x06, 0xfbc},
                {0, 0x07, 0xc2}, {0, 0x08, 0xfbd}, {0, 0x0b, 0xfbe}, {0, 0x0c, 0xfbf}, {0, 0x0e, 0xfc5}, {0, 0x20, 0xfcb},
                {1, 0x8c, 0xbba}, {1, 0x8b, 0xbb9}, {1, 0x9c, 0xbbb}, {1, 0x9d, 0xbc0}, {1, 0x9b, 0xbbe}, {1, 0x84, 0xbbc},
                {2, 0x07, 0xfc6}, {2, 0x0f, 0xfc7}, {2, 0x40, 0xfcc}, {2, 0x08, 0xbbf}, {2, 0x15, 0xfc8}};
        for (int[] kind : kinds) {
            // The first column chooses the builder. Only module frames, column 2, are passed with
            // fromModule true.
            frame(kind[0] == 0 ? sj(kind[1], TWO) : kind[0] == 1 ? hy(kind[1], TWO) : ptz(kind[1], 1, 2),
                    kind[0] == 2, kind[2]);
        }
        assertArrayEquals(new byte[]{1, 2}, received.get(4033).get(0));
        assertArrayEquals(new byte[]{1, 2}, received.get(0xbba).get(0));
        // The 0x15 module listener gets only the second value, 2.
        assertArrayEquals(new byte[]{2}, received.get(0xfc8).get(0));
        byte[] info = Arrays.copyOf("SJ-F11-PRO".getBytes(), 28);
        // The name fills 10 bytes. It is followed by the 6 version bytes 22 5 1 12 0 0, which
        // become "220501120000" at two digits each, then the 12 ID bytes 1 to 12, which become the
        // hex serial "0102030405060708090a0b0c".
        System.arraycopy(new byte[]{22, 5, 1, 12, 0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12}, 0, info, 10, 18);
        // Set false first so the assertion shows that this frame turned it on.
        SJBaseApplication.supportLockFunction = false;
        frame(sj(0x09, info), false, AnalysisUtils.NOTIFY_TYPE_GET_DRONE_INFO);
        assertEquals("SJ-F11-PRO", SJBaseApplication.sjDroneInfo);
        assertEquals("220501120000", SJBaseApplication.sjDroneVersion);
        assertTrue(SJBaseApplication.supportLockFunction);
        assertEquals("0102030405060708090a0b0c", serialNumber());

        // A 20-byte 0xbf payload is not forwarded; the 21-byte one below is.
        frame(hy(0xbf, new byte[20]), false);
        assertTrue(received.get(AnalysisUtils.NOTIFY_TYPE_FLY_INFO_BF).isEmpty());
        frame(hy(0xbf, new byte[21]), false, AnalysisUtils.NOTIFY_TYPE_FLY_INFO_BF);
        byte[] status = Arrays.copyOf("HF-SH-F7003R".getBytes(), 25);
        // The status frame holds the drone name, padded to 25 bytes, with byte 24 set to 5.
        status[24] = 5;
        frame(hy(0xfe, status), false, AnalysisUtils.NOTIFY_TYPE_CLOSE_UPDATE_REQUEST);
        assertEquals("HF-SH-F7003R", SJBaseApplication.hyDroneInfo);
        frame(hy(0x8a, "LG-F1102".getBytes()), false);
        assertEquals("LG-F1102", SJBaseApplication.lgDroneType);
        // The 0xbe text is written to the log as "LOG:motor hot" and checked at the end.
        frame(hy(0xbe, "motor hot".getBytes()), false);
        frame(fs(0x09, new byte[]{1, 2}), false, AnalysisUtils.TYPE_LOG_INFO);
        assertArrayEquals(new byte[]{1, 2}, received.get(AnalysisUtils.TYPE_LOG_INFO).get(0));
        frame(fs(0x28, new byte[]{2}), false, AnalysisUtils.TYPE_PHOTO_VIDEO);

        frame(ptz(0x11, 0), true);
        frame(ptz(0x02, 2), true);
        frame(ptz(0x23, 1), true);
        frame(ptz(0x22, 1, 'p', 'w'), true);
        // The four module frames post events in order: 0x11 gives 101, 0x02 gives 100, 0x23 gives
        // 102 and 0x22 gives 503.
        assertArrayEquals(new Object[]{101, 100, 102, 503}, events.stream().map(e -> e.type).toArray());
        assertEquals(true, events.get(1).data);
        assertEquals(1, events.get(2).data);
        // 0x22 stores the characters after its first value as the Wi-Fi password.
        assertEquals("pw", SJBaseApplication.wifiPassword);
        frame(ptz(0x12, 0), true);
        assertEquals(app.getString(R.string.reset_successful), ShadowToast.getTextOfLatestToast());
        // The values 92 and 45 of 0x44 and 0x43 appear in the log as ":92" and ":45".
        frame(ptz(0x44, 92), true);
        frame(ptz(0x43, 45), true);
        String log = StandInRule.log();
        assertTrue(log.contains("LOG:motor hot\n"));
        assertTrue(log.contains(":92\n") && log.contains(":45\n"));
    }

    // through the app's receive path; each listener id got something
    private void frame(byte[] frame, boolean fromModule, int... ids) {
        // After onFrame, the main looper is idled so that work posted to it has run before the
        // listener ids are checked. With no ids given, only side effects are tested.
        app.onFrame(frame, fromModule);
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : ids) {
            assertFalse("no " + id, received.get(id).isEmpty());
        }
    }

    private String serialNumber() {
        // Returns null when nothing has been saved.
        return app.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("drone_serial_number", null);
    }

    /**
     * Module frame: 55 AA, length, command, values.
     */
    private static byte[] ptz(int cmd, int... values) {
        // The length byte counts the whole frame, including the two header bytes. For example,
        // ptz(0x22, 1, 'p', 'w') is 7 bytes long, with f[2] set to 7 and no checksum byte.
        byte[] f = new byte[values.length + 4];
        f[0] = 0x55;
        f[1] = (byte) 0xAA;
        f[2] = (byte) f.length;
        f[3] = (byte) cmd;
        for (int i = 0; i < values.length; i++) {
            f[4 + i] = (byte) values[i];
        }
        return f;
    }
}
