/*
 * Runs the HackFly firmware upgrade against the drone simulator. start() sets the drone type and
 * readies the singleton, startRequest() begins the exchange, and each test waits for the dialog or
 * toast that its outcome shows. The drone records the upgrade status it ended on and counts
 * upgrade requests, which lets a test wait until every request has had an answer before the next
 * step. Because the singleton keeps timers and dialogs between tests, endUpgrade clears them by
 * reflection before and after each test.
 */
package com.sj.baselibrary.utils;

import static com.sj.baselibrary.StandInRule.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;

import com.sj.baselibrary.R;
import com.sj.baselibrary.StandInRule;
import com.sj.baselibrary.base.SJBaseApplication;
import com.valdelix.baselibrary.connect.GetStreamManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Timer;

import standin.DroneStandIn;

@RunWith(RobolectricTestRunner.class)
public class HackFlyUpgradeTest {

    @Rule
    public StandInRule link = new StandInRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private final HackFlyUpgradeUtils upgrade = HackFlyUpgradeUtils.getInstance();

    @Before
    @After
    public void endUpgrade() throws Exception {
        // the upgrade is a singleton that outlives each test, and its success dialog shows once a
        // run: end what an earlier test left
        for (String name : new String[]{"requestTimer", "sendFirmwareTimer", "sendDialog", "successDialog"}) {
            // The fields are private, so they are reached by reflection. A live Timer is cancelled
            // before its field is nulled, so no task from an earlier run fires into the next test.
            Field field = HackFlyUpgradeUtils.class.getDeclaredField(name);
            field.setAccessible(true);
            if (field.get(upgrade) instanceof Timer) {
                ((Timer) field.get(upgrade)).cancel();
            }
            field.set(upgrade, null);
        }
    }

    @Test
    public void upgradeSendsEveryPageAndEndsInSuccess() throws Exception {
        DroneStandIn drone = link.drone;
        // Drone type 3 with model HF-SH-F7003R is the pair this test expects to go all the way
        // through the upgrade.
        start(3);
        drone.model = "HF-SH-F7003R";
        upgrade.startRequest();
        // The success message is an AlertDialog that is not a ProgressDialog. Without that check,
        // the sending dialog would match first.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals(app.getString(R.string.text_update_success),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, drone.upgradeStatus);
        // The drone keeps every firmware byte written to it. Equality with the asset file shows
        // every page arrived, in order and none twice.
        assertArrayEquals(app.getAssets().open("HF-SH-F7003R-215.022.1007-0x143A.app").readAllBytes(), drone.firmware);
        // shown after the "preparing" dialog
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof ProgressDialog).reduce((first, second) -> second).get();
        // The last progress dialog shown had a maximum of 16 and was left at 15 when it closed.
        assertEquals(16, progress.getMax());
        assertEquals(15, progress.getProgress());
        assertFalse(progress.isShowing());
        // A finished upgrade leaves the interrupt flag in SettingSPUtils cleared.
        assertFalse(SettingSPUtils.getInstance().isUpdateInterruptFlag());
    }

    @Test
    public void failureStatusesShowTheirToast() {
        DroneStandIn drone = link.drone;
        StandInRule.Received received = StandInRule.listen();
        // Type 5 with the same model makes the drone end on status 4 and show the
        // device-difference toast.
        start(5);
        drone.model = "HF-SH-F7003R";
        upgrade.startRequest();
        awaitToast(R.string.text_device_difference);
        assertEquals(4, drone.upgradeStatus);
        // Waiting for every request's answer keeps a late answer to this step from being taken as
        // the answer to the next one.
        awaitAnswers(received);

        // A model and version equal to the app's own firmware give status 3 and the version-same
        // toast.
        drone.model = HackFlyUpgradeUtils.FIRMWARE_NAME;
        drone.version = HackFlyUpgradeUtils.FIRMWARE_VERSION;
        upgrade.startRequest();
        awaitToast(R.string.text_version_same);
        assertEquals(3, drone.upgradeStatus);
        awaitAnswers(received);

        // a check that does not match the file's bytes
        drone.version = "100.000.0000";
        // FIRMWARE_CHECK is static, so this value stays in place for the rest of the test. The
        // drone answers the pages with status 6.
        HackFlyUpgradeUtils.FIRMWARE_CHECK = new byte[]{0x12, 0x34};
        upgrade.startRequest();
        awaitToast(R.string.text_update_fail_firmware_error);
        assertEquals(6, drone.upgradeStatus);
        // The dialog showing at this point is kept, so the test can check later that the failure
        // closed it.
        Dialog sending = ShadowDialog.getLatestDialog();

        // no input of the stand-in gives these: an empty file (2), a page after a restart (7)
        for (int status : new int[]{2, 7}) {
            byte[] answer = new byte[25];
            answer[24] = (byte) status;
            // These answers go straight into the app's frame handler as HackFly 0xFE frames, with
            // the status in byte 24, without going through the network.
            SJBaseApplication.getInstance().onFrame(DroneStandIn.hy(0xFE, answer), false);
            awaitToast(status == 2 ? R.string.text_fail_unknow_reason : R.string.text_update_fail_step_error);
        }
        assertFalse(SettingSPUtils.getInstance().isUpdateInterruptFlag());

        // a failure status in the page phase ends the pages and their progress dialog
        assertTrue(sending instanceof ProgressDialog);
        assertFalse(sending.isShowing());
    }

    @Test
    public void silenceEndsInTheTimeoutToast() throws Exception {
        // The server accepts one connection on a free loopback port and never answers. Its port is
        // stored in the "setting" preferences as drone_tcp_port, where the app reads the drone's
        // TCP port.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
                    .putInt("drone_tcp_port", silent.getLocalPort()).commit();
            // Both the accept and the read are limited to 5 s, so the test fails instead of
            // hanging if the app never connects or sends.
            silent.setSoTimeout(5000);
            start(0);
            try (Socket connection = silent.accept()) {
                upgrade.startRequest();
                connection.setSoTimeout(5000);
                // The first request is read as 34 bytes, and its byte 1 must be 0x7E.
                assertEquals(0x7E, connection.getInputStream().readNBytes(34)[1]);
                // Advancing the main looper's clock by 5 s lets the app's own timeout fire without
                // a real wait.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
                assertEquals(app.getString(R.string.text_update_fail_timeout), ShadowToast.getTextOfLatestToast());
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
            }
        }
    }

    private void start(int droneType) {
        // DRONE_TYPE is set first, so updateFileName and init, which are called after it, see the
        // new type.
        SJBaseApplication.DRONE_TYPE = droneType;
        GetStreamManager.getInstance().start();
        upgrade.updateFileName();
        upgrade.init(app);
    }

    private void awaitToast(int text) {
        await(() -> app.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    // each request resent before the answer came has had its answer, which so misses the next step
    private void awaitAnswers(StandInRule.Received received) {
        // The wait ends when the close-update-request notifications match the drone's count of
        // upgrade requests, one answer for each request.
        await(() -> received.get(AnalysisUtils.NOTIFY_TYPE_CLOSE_UPDATE_REQUEST).size() == link.drone.count("upgrade-request"));
    }
}
