package com.valdelix.macrochip.sj.gps.pro.activity;

import static com.valdelix.macrochip.sj.gps.pro.activity.StandInDrone.run;
import static com.valdelix.macrochip.sj.gps.pro.activity.StandInDrone.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.photoalbum.activity.MediaActivity;
import com.sj.baselibrary.activity.SJLogListActivity;
import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.model.ProtocolEnum;
import com.sj.baselibrary.utils.SettingSPUtils;
import com.valdelix.baselibrary.activity.RCLogListActivity;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.videoeditor.SelectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import standin.DroneStandIn;
import standin.UsbRemoteStandIn;

/**
 * The welcome screen's jobs, each against the stand-in drone on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * Granted before the control button is expected to open a screen; the album test grants only
     * the first three, via Arrays.copyOf(..., 3).
     */
    private static final String[] CONTROL_PERMISSIONS = {Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Created anew in each setUp; the tests assert on its per-request counts, such as
     * count("module-24"), and on its upgrade fields.
     */
    private DroneStandIn drone;
    /**
     * Several tests launch more than one screen, so every launch is kept here for tearDown to
     * stop.
     */
    private final List<WelcomeActivity> launched = new ArrayList<>();
    /**
     * Controller of the latest launch only; the product-choice test uses it to take the screen
     * through pause, stop and destroy.
     */
    private ActivityController<WelcomeActivity> controller;

    @Before
    public void setUp() throws Exception {
        drone = StandInDrone.start();
        UsbRemoteStandIn.DEVICE.print = false;
        // These statics outlive a single test, so a protocol or firmware left by one test would
        // decide the next test's detection.
        SJBaseApplication.protocol = ProtocolEnum.SJ;
        SJBaseApplication.hyDroneInfo = SJBaseApplication.hyDroneVersion = null;
        SJBaseApplication.hyRcName = SJBaseApplication.hyRcVersion = SJBaseApplication.ptzVersion = null;
        SJBaseApplication.showFirmwareVersion = 0;
        PlayInfo.firmwareVer = null;
        // With GPS on, the control button opens a control screen; the control-button test turns it
        // off to get the location-settings path.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        for (WelcomeActivity a : launched) {
            a.data(3005, null); // stops the repair and test-request timers
        }
        drone.stop();
        // DEVICE is shared, and the gesture test turns wifi off; this puts it back for later
        // tests.
        UsbRemoteStandIn.DEVICE.wifiConnected = true;
    }

    private WelcomeActivity launch(int droneType) {
        // The type is saved before setup because creating the screen reads it; saving 12 gives
        // DRONE_TYPE 12 and the label "F28".
        SettingSPUtils.getInstance().setDroneType(droneType);
        controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity a = controller.get();
        launched.add(a);
        return a;
    }

    private static Intent next(WelcomeActivity a) {
        // Clicks may post the start to the main looper, so it is idled first;
        // getNextStartedActivity also removes the intent, so each call sees the following one.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    private static String nextClass(WelcomeActivity a) {
        Intent intent = next(a);
        // Null when nothing was started or the intent has only an action, as the location-settings
        // one does.
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    private static String text(View view) {
        return ((android.widget.TextView) view).getText().toString();
    }

    @Test
    public void launchShowsTheScreenAndRestoresTheSavedType() throws Exception {
        WelcomeActivity a = launch(12);
        run(600);
        assertTrue(text(a.versionTv).startsWith("AppVer:1.1.1"));
        assertEquals("F28", text(a.productNameTv));
        for (int id : new int[]{R.id.control_btn, R.id.support_btn, R.id.album_btn, R.id.video_editor_btn}) {
            assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
        }
        // The USB remote status stays hidden until the six-tap gesture in the hidden-gestures
        // test.
        assertEquals(View.GONE, a.tvUsbRcState.getVisibility());
        assertEquals(12, SJBaseApplication.DRONE_TYPE);
    }

    @Test
    public void typesTwoAndSixWithoutFirmwareFollowTheLanguage() {
        drone.appPort = 0; // no FeiSha status, which would set the protocol
        // A saved 6 becomes 2 in English and a saved 2 becomes 6 in Chinese, with HACK_FLY for 6,
        // so without firmware the language picks the type.
        launch(6);
        assertEquals(2, SJBaseApplication.DRONE_TYPE);
        assertEquals(ProtocolEnum.SJ, SJBaseApplication.protocol);
        RuntimeEnvironment.setQualifiers("zh");
        launch(2);
        assertEquals(6, SJBaseApplication.DRONE_TYPE);
        assertEquals(ProtocolEnum.HACK_FLY, SJBaseApplication.protocol);
    }

    @Test
    public void productChoiceSetsTypeTwelveAndStartsTheRepairLoop() throws Exception {
        WelcomeActivity a = launch(2);
        a.productNameTv.performClick();
        a.productNameTv.performClick();
        ViewGroup list = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("F28", text(list.getChildAt(0)));
        // Child 0 reads "F28" and child 2 gives "F28 Pro"; picking it sets type 12 with HACK_FLY
        // and saves 12.
        list.getChildAt(2).performClick();
        assertEquals("F28 Pro", text(a.productNameTv));
        assertEquals(12, SJBaseApplication.DRONE_TYPE);
        assertEquals(ProtocolEnum.HACK_FLY, SJBaseApplication.protocol);
        assertEquals(12, SettingSPUtils.getInstance().getDroneType());
        until(() -> drone.count("module-24") > 0, 3000);

        // leaving the screen ends the repair loop and the poll
        controller.pause().stop().destroy();
        // The 300 ms let requests already under way land; after that, an unchanged module-24 count
        // and an empty versionTv show that neither the repair nor the poll still runs.
        run(300);
        int repairs = drone.count("module-24");
        a.versionTv.setText("");
        run(600);
        assertEquals(repairs, drone.count("module-24"));
        assertEquals("", text(a.versionTv));
    }

    @Test
    public void controlButtonOpensTheScreenOfTheProtocolOrExplainsWhyNot() throws Exception {
        WelcomeActivity a = launch(2);
        a.controlBtn.performClick(); // permissions not granted yet: refuse them
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Every permission refused gives the error_permissions toast and no screen.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.error_permissions), ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CONTROL_PERMISSIONS);
        a = launch(2); // type 2 without firmware sets SJ; the FeiSha status then sets FEI_SHA
        until(() -> MyApplication.protocol == ProtocolEnum.FEI_SHA, 3000);
        a.controlBtn.performClick();
        // With the protocol at FEI_SHA, the button opens ControlFSHyActivity.
        assertEquals(ControlFSHyActivity.class.getName(), nextClass(a));

        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        a = launch(2);
        a.controlBtn.performClick();
        // With GPS off, the button opens location settings and the toast mentions GPS.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next(a).getAction());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("GPS"));
    }

    @Test
    public void hackFlyDroneIsKnownByItsFramesAndStartOpensItsScreen() throws Exception {
        // Without the FeiSha status, the protocol must come from HackFly frames.
        drone.feiSha = false;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CONTROL_PERMISSIONS);
        WelcomeActivity a = launch(12); // saved earlier, no product chosen now
        until(() -> MyApplication.protocol == ProtocolEnum.HACK_FLY && MyApplication.getInstance().isConnected(), 3000);
        a.controlBtn.performClick();
        Intent intent = next(a);
        assertEquals(ControlHyActivity.class.getName(), intent.getComponent().getClassName());
        // The control screen is built from the same intent and must send hy-control; finally
        // destroys it so its work stops even when the wait fails.
        ActivityController<ControlHyActivity> control = Robolectric.buildActivity(ControlHyActivity.class, intent).setup();
        try {
            until(() -> drone.count("hy-control") > 0, 3000);
        } finally {
            control.pause().stop().destroy();
        }
    }

    @Test
    public void albumAndVideoEditorOpenOnTheSaveFolder() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Arrays.copyOf(CONTROL_PERMISSIONS, 3));
        WelcomeActivity a = launch(2);
        a.findViewById(R.id.album_btn).performClick();
        Intent album = next(a);
        assertEquals(MediaActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(MyApplication.SAVE_PATH, album.getStringExtra("folder"));
        a.videoEditorBtn.performClick();
        Intent editor = next(a);
        assertEquals(SelectActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(MyApplication.SAVE_PATH, editor.getStringExtra("folder"));
    }

    @Test
    public void supportButtonOpensTheSupportScreen() {
        WelcomeActivity a = launch(2);
        a.supportBtn.performClick();
        assertEquals(SupportItemActivity.class.getName(), nextClass(a));
    }

    @Test
    public void hiddenGesturesOpenTheLogsAndTheUsbRemoteStatus() throws Exception {
        WelcomeActivity a = launch(2);
        // A long press opens the SJ log list.
        a.contentLayout.performLongClick();
        assertEquals(SJLogListActivity.class.getName(), nextClass(a));
        assertEquals(0, list(remoteLogs(a)).getAdapter().getCount()); // the remote has answered nothing
        // Six taps on the version text make the remote status visible; it then follows
        // wifiConnected.
        for (int i = 0; i < 6; i++) {
            a.versionTv.performClick();
        }
        assertEquals(View.VISIBLE, a.tvUsbRcState.getVisibility());
        until(() -> text(a.tvUsbRcState).startsWith("遥控器wifi正常"), 2000);
        UsbRemoteStandIn.DEVICE.wifiConnected = false;
        until(() -> text(a.tvUsbRcState).startsWith("遥控器wifi断开"), 4000);

        RCLogListActivity logs = remoteLogs(a);
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        assertEquals(today + ".log", list(logs).getAdapter().getItem(0));
        shadowOf(list(logs)).performItemClick(0);
        String log = text(((ViewGroup) content(logs)).getChildAt(0));
        // Today's log holds two cmd 17 entries, one with 00000000 and one with 01000000.
        assertTrue(log, log.contains(" cmd 17 00000000\n") && log.contains(" cmd 17 01000000\n"));
    }

    /** Six taps on the background open the remote's log list. */
    private static RCLogListActivity remoteLogs(WelcomeActivity a) {
        for (int i = 0; i < 6; i++) {
            a.contentLayout.performClick();
        }
        Intent intent = next(a);
        assertEquals(RCLogListActivity.class.getName(), intent.getComponent().getClassName());
        // The intent is started for real so the log list screen can be read.
        return Robolectric.buildActivity(RCLogListActivity.class, intent).setup().get();
    }

    private static View content(Activity activity) {
        // The first child of the content root is the layout that the activity set.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static ListView list(RCLogListActivity logs) {
        // The list is taken to be the layout's second child; after an item click the log text is
        // read from the first child.
        return (ListView) ((ViewGroup) content(logs)).getChildAt(1);
    }

    @Test
    public void pollShowsVersionsAsksAtMostThreeTimesAndPicksTheLabel() throws Exception {
        WelcomeActivity a = launch(2);
        until(() -> text(a.versionTv).startsWith("AppVer:1.1.1_0102\nFirmwareVer:"), 4000);
        run(1500);
        // After 1.5 s more, module-06 was asked exactly three times and module-17 at most three
        // times, so the poll gives up instead of repeating.
        assertEquals(3, drone.count("module-06"));
        assertTrue(drone.count("module-17") <= 3);

        // a HackFly drone: no FeiSha status, its info comes with the test request's answer
        drone.appPort = 0;
        drone.model = "HF-SH-F5002R";
        drone.remoteName = "F5002T";
        // With appPort 0 there is no FeiSha status, and the model and remote name arrive with the
        // test request's answer.
        a.startTestRequest();
        until(() -> text(a.productNameTv).equals("F28 Pro"), 4000);
        drone.remoteName = "F5002X";
        a.startTestRequest();
        // Remote F5002T gives "F28 Pro" and F5002X gives "F28"; DRONE_TYPE stays 12 for both.
        until(() -> text(a.productNameTv).equals("F28"), 4000);
        assertEquals(12, SJBaseApplication.DRONE_TYPE);
    }

    @Test
    public void forcedUpgradeDialogRunsTheUpgradeAgainstTheDrone() throws Exception {
        RuntimeEnvironment.setQualifiers("zh");
        // A Chinese locale and type 6 make the test request's answer bring up the dialog with
        // text_wel_update_hint.
        WelcomeActivity a = launch(6);
        a.startTestRequest();
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 4000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.text_wel_update_hint), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button starts the upgrade, and the test waits until the drone's upgrade
        // field reaches 2 with upgradeStatus 0.
        until(() -> drone.upgrade == 2, 8000);
        assertEquals(0, drone.upgradeStatus);
    }

    @Test
    public void repairHandshakeRunsUntilTheDroneAnswers() throws Exception {
        // A set update-interrupt flag makes the launch start the repair handshake.
        SettingSPUtils.getInstance().setUpdateInterrupt(true);
        launch(12);
        until(() -> drone.count("module-24") > 0 && drone.count("test-request") > 0, 4000);
        run(300);
        int repairs = drone.count("module-24"), requests = drone.count("test-request");
        // Once both requests have been answered, neither count may grow over 600 ms, so the
        // handshake stops after the drone replies.
        run(600);
        assertEquals(repairs, drone.count("module-24"));
        assertEquals(requests, drone.count("test-request"));
    }
}
