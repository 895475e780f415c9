/*
 * Drives ControlFSHyActivity under Robolectric against a DroneStandIn, first through whole jobs
 * (take-off, return home, function modes, fly-line, camera, settings) and then through the rules
 * that single status frames trigger. setUp starts a fresh drone and launch() builds the activity,
 * waiting for a live status frame unless drone.appPort is 0. Tests that zero appPort feed
 * hand-built frames from status() straight into a.data on the test thread. Helpers press views and
 * then drain the main looper, so UI effects can be asserted at once, while conditions on the drone
 * side are polled with until() under a millisecond limit. tearDown destroys the activity before
 * stopping whichever drone the test ended with.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import static com.valdelix.macrochip.sj.gps.pro.activity.StandInDrone.run;
import static com.valdelix.macrochip.sj.gps.pro.activity.StandInDrone.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.sj.baselibrary.StandInRule;
import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.model.LngLat;
import com.sj.baselibrary.model.ProtocolEnum;
import com.sj.baselibrary.utils.FeiShaUtils;
import com.sj.baselibrary.utils.SettingSPUtils;
import com.sj.baselibrary.utils.SoundPoolUtils;
import com.sj.baselibrary.view.CameraButton;
import com.sj.baselibrary.view.MagStateDialog;
import com.sj.baselibrary.view.MyMapView;
import com.sj.baselibrary.view.SlideAnimDialog;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.widgets.SlideUnLockView;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.view.FunctionPopupWindow;
import com.valdelix.macrochip.sj.gps.pro.view.SurroundDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.time.Duration;

import standin.DroneStandIn;

/**
 * The flight control screen's jobs against the stand-in drone on 127.0.0.1, then the
 * rules they rest on: tip priority and sound, units, levels, calibration, the mode refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlScreenTest {

    /**
     * Started fresh for every test; the settings-request test replaces it with a new instance, and
     * tearDown stops whichever one is current.
     */
    private DroneStandIn drone;
    /**
     * Null until launch() or a test builds the activity; tearDown checks it so the lifecycle is
     * only run on an activity that exists.
     */
    private ActivityController<ControlFSHyActivity> controller;
    /**
     * The activity under test, taken from controller; its package-visible fields such as
     * stateDataInfo, lowPower, isSurround and the views are read directly.
     */
    private ControlFSHyActivity a;

    @Before
    public void setUp() throws Exception {
        // The drone comes up before the activity, and tests change its fields before launch() to
        // shape the frames it sends.
        drone = StandInDrone.start();
        // The protocol is a static that outlives a test, so it is reset to FeiSha here; the
        // HackFly test switches it itself.
        SJBaseApplication.protocol = ProtocolEnum.FEI_SHA;
        // Location permission and an enabled GPS provider let the screen receive the phone fixes
        // that follow mode and fix() depend on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // a fresh sound pool for sounded()
        ReflectionHelpers.setStaticField(SoundPoolUtils.class, "soundPool", null);
        ((SparseIntArray) ReflectionHelpers.getStaticField(SoundPoolUtils.class, "sounds")).clear();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Pause, stop and destroy in lifecycle order, so the activity leaves through its full
            // lifecycle before the drone is stopped.
            controller.pause().stop().destroy();
        }
        drone.stop();
    }

    /**
     * Builds, starts and resumes the activity; when the drone sends status frames (appPort not 0)
     * it then blocks up to 3 s until a parsed voltage shows the link is live. With appPort 0 the
     * test feeds frames itself and nothing is awaited.
     */
    private void launch() throws InterruptedException {
        controller = Robolectric.buildActivity(ControlFSHyActivity.class).setup();
        a = controller.get();
        if (drone.appPort != 0) {
            until(() -> a.stateDataInfo.Volatge > 0, 3000); // a status frame came
        }
    }

    /**
     * Runs every main-looper task that is due now without moving the clock; delayed posts need
     * idleFor.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the main looper's clock ahead by ms and runs what falls due, used for the screen's
     * timed steps such as the 3 s sound gap and the 2 s pulses.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Draining after the click means handlers posted by it have already run when the caller
     * asserts.
     */
    private void click(int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** Opens the function popup and taps one of its buttons. */
    private void pick(int id) {
        // The assertion fails fast if the function button cancelled an active mode instead of
        // opening the popup.
        click(R.id.function_btn);
        assertTrue(a.functionPopupWindow.isShowing());
        a.functionPopupWindow.getContentView().findViewById(id).performClick();
        idle();
    }

    /** Slides the latest dialog's bar to its end. */
    private static Dialog slide() {
        // Only fits dialogs that hold a dialog_slide_view; the dialog is returned so callers can
        // press its other buttons.
        Dialog dialog = ShadowDialog.getLatestDialog();
        SlideUnLockView bar = dialog.findViewById(R.id.dialog_slide_view);
        // The drag runs from the left edge at mid-height to a point past the right edge by the
        // bar's height, in one move sharing a single timestamp, so the bar is carried fully to its
        // end.
        float y = bar.getHeight() / 2f, end = bar.getWidth() + bar.getHeight();
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, end, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, end, y, 0));
        idle();
        return dialog;
    }

    /**
     * A press and release at one point and time, which the map reads as a tap adding a point in
     * fly-line mode.
     */
    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * The resource id a drawable was inflated from, so icons are compared by id rather than by
     * bitmap.
     */
    private static int res(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static int img(View view) {
        return res(((ImageView) view).getDrawable());
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private String s(int id) {
        return a.getString(id);
    }

    private ImageView toFly() {
        return a.findViewById(R.id.to_fly_btn);
    }

    private String tip() {
        return text(a.planeAlertTv);
    }

    /** Hands the screen one status frame and returns the tip it shows. */
    private String tip(byte[] status) {
        // The frame is handled synchronously on the test thread, so the tip text is already
        // updated when read.
        a.data(5000, status);
        return tip();
    }

    private ViewGroup layout() {
        // The root of the screen layout: the first child of the content frame, whose five children
        // the windows button reorders.
        return (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    private MyMapView map() {
        // Searches by type because the map moves between child positions 0 and 3 when the windows
        // button swaps it with the video.
        for (int i = 0; ; i++) {
            if (layout().getChildAt(i) instanceof MyMapView) {
                return (MyMapView) layout().getChildAt(i);
            }
        }
    }

    /** A status payload at rest (home, 8.4 V, 14 satellites, GPS mode); pairs set index, value. */
    private static byte[] status(int... set) {
        // 25 bytes: latitude and longitude as 32-bit ints at 0 and 4, voltage in tenths at 18,
        // satellites at 19, modes at 20 and 21, the rest 0. For example status(14, 100, 23, 2)
        // also writes p[14] = 100 and p[23] = 2, which the tests read as 10 m/s and the
        // low-voltage flag.
        byte[] p = new byte[25];
        for (int i = 0; i < 4; i++) {
            // Byte i is the value shifted right by 8*i and cast, so the lowest byte comes first
            // (little-endian).
            p[i] = (byte) (DroneStandIn.HOME_LAT >> 8 * i);
            p[4 + i] = (byte) (DroneStandIn.HOME_LON >> 8 * i);
        }
        p[18] = 84;
        p[19] = 14;
        p[20] = 3;
        p[21] = 2;
        // Pairs are written after the defaults, so a pair can override a default such as voltage
        // at 18 or satellites at 19.
        for (int i = 0; i < set.length; i += 2) {
            p[set[i]] = (byte) set[i + 1];
        }
        return p;
    }

    /** Whether this test played the sound (or loaded it to play). */
    private static boolean sounded(int raw) {
        // setUp clears this static, so a null pool means no sound was loaded during this test.
        SoundPool pool = ReflectionHelpers.getStaticField(SoundPoolUtils.class, "soundPool");
        if (pool == null) {
            return false;
        }
        ShadowSoundPool shadow = shadowOf(pool);
        try {
            // A sound that was only loaded has not played yet: reporting its load as complete lets
            // a play waiting on it happen before the second check. The shadow throws
            // IllegalArgumentException for a resource the pool never loaded, which counts as not
            // sounded.
            if (!shadow.wasResourcePlayed(raw)) {
                shadow.notifyResourceLoaded(raw, true);
            }
        } catch (IllegalArgumentException notLoaded) {
            return false;
        }
        return shadow.wasResourcePlayed(raw);
    }

    /**
     * Pushes a phone fix at longitude 113.5 with the given accuracy; the refusal test shows 10.5
     * refused and 10 accepted for follow.
     */
    private static void fix(float accuracy) {
        idleFor(600); // the follow thread asks for a fix every 500 ms
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .simulateLocation(StandInRule.fix(113.5, accuracy));
        // Draining here lets the location listener run before the caller picks a button.
        idle();
    }

    /** The flight record, all days. */
    private static String log() {
        StringBuilder all = new StringBuilder();
        // Concatenates every file in the log folder of the external files dir, in listFiles order;
        // a missing folder yields an empty string.
        File[] files = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "log").listFiles();
        for (File f : files == null ? new File[0] : files) {
            try {
                all.append(Files.readString(f.toPath()));
            } catch (IOException e) {
                // Rethrown unchecked so log() needs no throws clause and can sit inside until()
                // conditions.
                throw new UncheckedIOException(e);
            }
        }
        return all.toString();
    }

    // ---- the jobs ----

    @Test
    public void screenOpensAndAsksForTheSettingsUntilTheDroneAnswers() throws Exception {
        // Kept for the replacement drone built below, since the first one is stopped before
        // launch.
        int udpPort = drone.getUdpPort();
        drone.stop(); // nothing answers yet
        drone.appPort = 0;
        launch();
        // The five root children appear even though no drone answers.
        assertEquals(5, layout().getChildCount());
        run(1000);
        // The new drone comes up only after the screen has been asking for a second; its 60000 cm
        // must arrive as the 600 m distance setting.
        drone = new DroneStandIn(SettingSPUtils.getInstance().getAppUdpPort(), udpPort, 0, 0);
        drone.print = false;
        drone.distanceCm = 60000;
        drone.start();
        until(() -> SettingSPUtils.getInstance().getDistance() == 600, 3000);
        // Once the reply has landed, the request count must stay flat for another second: the
        // screen stops asking after an answer.
        int asked = drone.count("settings-request");
        run(1000);
        assertEquals(asked, drone.count("settings-request"));
    }

    @Test
    public void statusFramesShowSatellitesTipReadoutsBatteryAndPosition() throws Exception {
        // Altitude 200 reads as 20.0 m and voltage 80 as 8.0 V; 900 units of 1e-7 degree latitude
        // are about 900e-7 × 111320 ≈ 10.0 m, hence the 10.0 distance.
        drone.satellites = 10;
        drone.voltage = 80;
        drone.altitude = 200;
        drone.lat = DroneStandIn.HOME_LAT + 900; // 10 m north of home
        launch();
        until(() -> text(a.heightTv).equals(" 20.0"), 3000);
        assertEquals(" 10.0", text(a.distanceTv));
        assertEquals("10", text(a.gpsValue));
        assertEquals(R.drawable.ic_gps_4, img(a.gpsStatusIv));
        assertEquals(s(R.string.gps_mode_can_fly), tip());
        assertEquals("8.0V", text(a.planeVoltageTv));
        assertEquals(R.drawable.ic_plane_v_2, img(a.planeVoltageIv));
        // 8.0 V sits at 61 on the voltage bar; the levels test shows 8.4 V at 83 and 9.0 V held at
        // 100.
        assertEquals(61, a.voltageSeekBar.getProgress());
        // Private fields of the map and the angle view prove the plane position reached both
        // views, not just the text readouts.
        LngLat plane = ReflectionHelpers.getField(map(), "drone");
        assertEquals(22.54319, plane.getLatitude(), 1e-5);
        String angleInfo = ReflectionHelpers.getField(a.findViewById(R.id.angle_view), "droneInfo");
        assertTrue(angleInfo, angleInfo.startsWith("22.54319"));
    }

    @Test
    public void takeOffButtonUnlocksTakesOffThenLands() throws Exception {
        launch();
        click(R.id.to_fly_btn);
        Dialog dialog = slide();
        // Only motors are awaited; the altitude check shows the slide unlocked the drone before
        // any climb.
        until(() -> drone.motors, 2000);
        assertEquals(0, drone.altitude);
        // The cancel button closes the slide dialog at once.
        dialog.findViewById(R.id.dialog_cancel_btn).performClick();
        assertFalse(dialog.isShowing());
        until(() -> img(toFly()) == R.drawable.ic_to_land_off, 3000); // flying from 1 m
        click(R.id.to_fly_btn);
        slide();
        // The descent gets up to 6 s; both flight log entries must then be written.
        until(() -> !drone.motors && img(toFly()) == R.drawable.ic_to_fly_off, 6000);
        until(() -> log().contains("飞行器降落"), 2000);
        assertTrue(log().contains("飞行器起飞"));
    }

    @Test
    public void goHomeSlideReturnsAndASecondPressCancels() throws Exception {
        drone.altitude = 200;
        drone.lat = DroneStandIn.HOME_LAT + 9000; // 100 m out: 6 s to fly back
        launch();
        click(R.id.go_home_btn);
        slide();
        // All three must hold together: the drone returning, the go-home icon on and the return
        // tip.
        until(() -> drone.returning && img(a.goHomeBtn) == R.drawable.ic_go_home_on
                && tip().equals(s(R.string.fs_back_home)), 3000);
        // The icon turns off on the press itself, before the drone confirms; the tip changes only
        // once the drone stops returning.
        click(R.id.go_home_btn);
        assertEquals(R.drawable.ic_go_home_off, img(a.goHomeBtn));
        until(() -> !drone.returning && tip().equals(s(R.string.fs_back_home_cancel)), 2000);
    }

    @Test
    public void functionButtonOpensThePopupOrCancelsTheActiveMode() throws Exception {
        launch();
        FunctionPopupWindow popup = a.functionPopupWindow;
        // Gesture photo waits on a slide dialog: until it is slid the popup is closed yet the mode
        // stays off.
        pick(R.id.gesture_photo_btn);
        assertFalse(popup.isShowing() || popup.isGesturePhoto()); // asks first
        slide();
        assertTrue(popup.isGesturePhoto());
        assertEquals(R.drawable.ic_gesture_on, img(a.functionBtn));
        // With a mode active the function button cancels it instead of opening the popup.
        click(R.id.function_btn);
        assertFalse(popup.isShowing() || popup.isGesturePhoto());
        assertEquals(R.drawable.icon_function, img(a.functionBtn));

        // VR has no confirming dialog: the pick alone turns it on.
        pick(R.id.vr_btn);
        assertEquals(R.drawable.ic_vr_on, img(a.functionBtn));
        click(R.id.function_btn);
        assertFalse(popup.isVr() || popup.isShowing());

        pick(R.id.track_btn);
        slide();
        assertEquals(R.drawable.ic_track_on, img(a.functionBtn));
        click(R.id.function_btn);
        assertFalse(popup.isTrack() || popup.isShowing());
        assertEquals(R.drawable.icon_function, img(a.functionBtn));
    }

    @Test
    public void gpsFollowAsksThenSendsThePhonePositionUntilStopped() throws Exception {
        drone.altitude = 200;
        launch();
        // The 5 m fix is taken before the pick, so the follow check finds a position.
        fix(5);
        pick(R.id.follow_btn);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SlideAnimDialog);
        slide();
        assertEquals(R.drawable.ic_gps_follow_on, img(a.functionBtn));
        // The phone position arrives scaled by 1e7, so 22.5 and 113.5 degrees become 225000000 and
        // 1135000000; navState 3 marks following on the drone.
        until(() -> drone.follow[0] == 225000000 && drone.follow[1] == 1135000000 && drone.navState == 3, 3000);
        click(R.id.function_btn); // stops the follow
        until(() -> drone.navState == 2 && !a.functionPopupWindow.isFollow(), 2000);
        // After the stop (navState 2) no follow message may arrive in 700 ms, longer than the 500
        // ms fix period.
        int sent = drone.count("follow");
        run(700);
        assertEquals(sent, drone.count("follow"));
    }

    @Test
    public void surroundAsksCirclesAndTheFunctionButtonStopsIt() throws Exception {
        drone.altitude = 200;
        launch();
        pick(R.id.surround_btn);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SurroundDialog);
        slide();
        until(() -> drone.circling && a.isSurround, 2000);
        assertEquals(R.drawable.ic_function_around_on, img(a.functionBtn));
        idleFor(1000); // the circle command repeats for a second
        run(300);
        // Counted after the repeats end, so the two extra nav messages come only from the stop.
        int nav = drone.count("nav");
        click(R.id.function_btn);
        until(() -> drone.count("nav") == nav + 2 && !drone.circling, 2000); // stop, delete all
        until(() -> !a.isSurround && img(a.functionBtn) == R.drawable.icon_function, 2000);
    }

    @Test
    public void hackFlyFarSkyAndSpiralPulseTheExtensionFrameForTwoSeconds() throws Exception {
        SJBaseApplication.protocol = ProtocolEnum.HACK_FLY;
        // Cleared so the wait below sees the settings reply of this launch, not one left by an
        // earlier test.
        FeiShaUtils.SETTING_DATA = null;
        drone.appPort = 0; // no FeiSha status
        launch();
        // A HackFly drone would not answer the FeiSha settings request; the stand-in does.
        until(() -> FeiShaUtils.SETTING_DATA != null && drone.hyExtend != null, 3000);
        assertEquals(128, drone.hyControl[3] & 0xFF); // the yaw stick rests in the middle
        run(300);
        SJBaseApplication.protocol = ProtocolEnum.HACK_FLY;
        pick(R.id.far_btn);
        long t = SystemClock.uptimeMillis();
        // Under HackFly the popup hides the music button.
        assertEquals(View.GONE, a.functionPopupWindow.getContentView().findViewById(R.id.music_btn).getVisibility());
        until(() -> drone.hyExtend[1] == 2, 1000);
        // Runs the clock to 1.9 s after the pick, then sleeps 250 ms of real time so the drone
        // receives the frames sent then; the flag must still be 2 inside the 2 s pulse, and 200 ms
        // later (2.1 s) it falls back to 0.
        idleFor(1900 - (SystemClock.uptimeMillis() - t));
        Thread.sleep(250);
        assertEquals(2, drone.hyExtend[1]);
        idleFor(200);
        until(() -> drone.hyExtend[1] == 0, 1000);
        pick(R.id.sky_btn);
        // Sky and spiral picked in a row pulse two different flags together for 2 s, after which
        // both return to 0.
        pick(R.id.spiral_fly_btn);
        until(() -> drone.hyExtend[0] == 1 && drone.hyExtend[2] == 2, 1000);
        idleFor(2000);
        until(() -> drone.hyExtend[0] == 0 && drone.hyExtend[2] == 0, 1000);

        // With no points on the map, fly-line is refused with a toast.
        pick(R.id.fly_line_btn);
        assertEquals(s(R.string.not_point_toast), ShadowToast.getTextOfLatestToast());
        // The portrait pick turns the screen to portrait, and the function button returns it to
        // landscape.
        pick(R.id.portrait_btn);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        click(R.id.function_btn);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
    }

    @Test
    public void flyLineTapsAddPointsThatTheSlideSendsAndTheDroneFlies() throws Exception {
        drone.altitude = 200;
        launch();
        until(() -> text(a.heightTv).equals(" 20.0"), 3000); // the map knows the plane
        pick(R.id.fly_line_btn);
        MyMapView map = map();
        // Fly-line mode gives the map the full width, hides take-off and shows the send button.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, map.getLayoutParams().width);
        assertEquals(View.GONE, toFly().getVisibility());
        View send = a.findViewById(R.id.send_point_btn);
        assertEquals(View.VISIBLE, send.getVisibility());
        float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
        // The first tap at the map centre lands on the plane's position at home; the next two step
        // 20 px east, then 20 px north.
        tap(map, x, y);
        tap(map, x + 20, y); // 20 m east
        tap(map, x + 20, y - 20); // then 20 m north
        assertEquals(3, map.getLngLatList().size());
        send.performClick();
        idle();
        slide();
        // flown: the drone went along the route and ended it, and the map cleared its points
        until(() -> drone.wpIndex == 3 && map.getLngLatList().isEmpty(), 5000);
        int[] first = drone.waypoints.get(0), second = drone.waypoints.get(1), third = drone.waypoints.get(2);
        assertEquals(DroneStandIn.HOME_LAT, first[0], 50);
        assertEquals(DroneStandIn.HOME_LON, first[1], 150);
        // Coordinates are in 1e-7 degree: 20 m north is 20 / 111320 ≈ 1.797e-4 degree, 1797 units;
        // 20 m east divides that by cos 22.54° ≈ 0.924, about 1945 units.
        assertEquals(1945, second[1] - first[1], 200);
        assertEquals(1797, third[0] - second[0], 50);
        // Waypoints carry the drone's altitude, 200, and the drone ends on the last one.
        assertEquals(200, third[2]);
        assertEquals(third[0], drone.lat);
        assertEquals(third[1], drone.lon);
    }

    @Test
    public void windowsButtonSwapsMapAndVideoAndClosesTheAngleView() {
        // Built without launch(), so there is no status wait: this test needs only the layout.
        controller = Robolectric.buildActivity(ControlFSHyActivity.class).setup();
        a = controller.get();
        ViewGroup layout = layout();
        // Children 0, 3 and 4 are the video, the map and the content overlay.
        View video = layout.getChildAt(0), map = layout.getChildAt(3), content = layout.getChildAt(4);
        // The first press swaps video and map: map full width at index 0, video shrunk to 142 dp
        // at index 1, overlay kept at 4.
        click(R.id.windows_btn);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, map.getLayoutParams().width);
        assertEquals(ViewUtils.dp2px(a, 142), video.getLayoutParams().width);
        assertSame(map, layout.getChildAt(0));
        assertSame(video, layout.getChildAt(1));
        assertSame(content, layout.getChildAt(4));
        // While the angle view shows, the video is hidden.
        click(R.id.show_angle_btn);
        View angle = a.findViewById(R.id.angle_view);
        assertEquals(View.VISIBLE, angle.getVisibility());
        assertEquals(View.GONE, video.getVisibility());
        click(R.id.windows_btn); // only closes the angle view
        assertEquals(View.GONE, angle.getVisibility());
        assertEquals(View.VISIBLE, video.getVisibility());
        assertSame(map, layout.getChildAt(0));
        // Another press restores the starting order and the video's full width.
        click(R.id.windows_btn);
        assertSame(video, layout.getChildAt(0));
        assertSame(map, layout.getChildAt(3));
        assertSame(content, layout.getChildAt(4));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.getLayoutParams().width);
    }

    @Test
    public void cameraModePopupPicksTheModeAndAudioToggles() throws Exception {
        launch();
        CameraButton shutter = a.findViewById(R.id.shut_btn);
        click(R.id.btn_camera_mode);
        // Popups are found as the latest one shown, so modes must be captured before the
        // time-lapse pick opens the speed list.
        PopupWindow modes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View panel = modes.getContentView();
        assertTrue(modes.isShowing());
        panel.findViewById(R.id.btn_camera_mode_video).performClick();
        assertEquals(CameraButton.Mode.VIDEO, shutter.getMode());
        assertEquals(R.drawable.ic_camera_mode_video, img(a.cameraMode));
        panel.findViewById(R.id.btn_camera_mode_time_lapse_photography).performClick();
        assertEquals(CameraButton.Mode.TIME_LAPSE_PHOTOGRAPHY, shutter.getMode());
        PopupWindow speeds = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(speeds != modes && speeds.isShowing());
        ((ViewGroup) speeds.getContentView()).getChildAt(3).performClick();
        assertEquals(20, (int) ReflectionHelpers.getField(a, "timeLapsePhotographySpeed"));
        panel.findViewById(R.id.btn_camera_mode_panoramic).performClick();
        assertEquals(CameraButton.Mode.PANORAMIC, shutter.getMode());
        // Panoramic asks through a slide dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof SlideAnimDialog);
        // Pressing the mode button again closes both popups.
        click(R.id.btn_camera_mode);
        assertFalse(modes.isShowing() || speeds.isShowing());

        // The audio button keeps its on state as a Boolean tag alongside the icon.
        click(R.id.audio_btn);
        assertEquals(true, a.audioBtn.getTag());
        assertEquals(R.drawable.ic_audio_on, img(a.audioBtn));
        click(R.id.audio_btn);
        assertEquals(false, a.audioBtn.getTag());
        assertEquals(R.drawable.ic_audio_off, img(a.audioBtn));
    }

    @Test
    public void moreAppliesSettingsOnClosePtzSendsTheAngleSdAsksFirst() throws Exception {
        drone.appPort = 0; // only the frame below
        launch();
        click(R.id.more);
        // Settings open as a dialog fragment tagged setting; values written to SettingSPUtils
        // while it is open take effect on dismiss.
        DialogFragment settings = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("setting");
        assertTrue(settings.getDialog().isShowing());
        SettingSPUtils sp = SettingSPUtils.getInstance();
        // Unit 15 selects km/h, so 10 m/s shows as 36.0 (10 × 3.6).
        sp.setUnit(15);
        sp.setShowTextHint(false);
        sp.setOpenAudio(false);
        sp.setShowFlyLine(false);
        settings.dismiss();
        idle();
        assertEquals("km/h", text(a.horizontalSpeedUnitTv));
        a.data(5000, status(14, 100, 23, 2)); // 10 m/s, low voltage
        assertEquals(" 36.0", text(a.horizontalSpeedTv));
        // Hints off hides the tip line, audio off keeps the low-voltage sound silent, and fly-line
        // off clears the map's flag.
        assertEquals(View.GONE, a.planeAlertTv.getVisibility());
        assertFalse(sounded(R.raw.raw_low_voltage));
        assertEquals(false, ReflectionHelpers.getField(map(), "showToFlyLine"));

        click(R.id.ptz_btn);
        ((SeekBar) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setProgress(30);
        click(R.id.sd_stream_tv);
        // The SD stream change waits for a positive confirmation; then the drone must see the
        // resolution, the angle and exactly one module-11 message.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> drone.tfResolution == 16 && drone.gimbalAngle == 30 && drone.count("module-11") == 1, 2000);
    }

    @Test
    public void remoteShutterPressesInItsModeAndSensorFramesAreLogged() throws Exception {
        launch();
        CameraButton shutter = a.findViewById(R.id.shut_btn);
        // A remote shutter press switches the shutter to video and shows the record timer; the
        // release switches back to photo.
        drone.pressRemoteShutter(true);
        until(() -> a.videoTimeChronometer.getVisibility() == View.VISIBLE, 2000);
        assertEquals(CameraButton.Mode.VIDEO, shutter.getMode());
        drone.pressRemoteShutter(false);
        until(() -> shutter.getMode() == CameraButton.Mode.PHOTO, 2000);
        assertEquals(R.drawable.ic_camera_mode_photo, img(a.cameraMode));
        // Sensor frames from the drone reach the flight log with the temperature 25.
        until(() -> log().contains("传感器温度：25"), 3000);
    }

    // ---- the rules ----

    @Test
    public void tipFollowsItsPriority() throws Exception {
        drone.appPort = 0;
        launch();
        // Each line sets two conditions in one frame and checks which tip wins; the trailing
        // comment names the loser.
        assertEquals(s(R.string.Geomagnetic_interference), tip(status(23, 3))); // over low voltage
        assertEquals(s(R.string.无人机电压低_正强行返航), tip(status(23, 2, 24, 4)));
        // The forced return also turns the go-home icon on; a later frame without it turns the
        // icon off.
        assertEquals(R.drawable.ic_go_home_on, img(a.goHomeBtn));
        assertEquals(s(R.string.low_electricity), tip(status(23, 6, 24, 4))); // remote link lost
        assertEquals(s(R.string.到达限制距离), tip(status(24, 6))); // over return
        assertEquals(s(R.string.signal_disconnected), tip(status(23, 4, 24, 4)));
        assertEquals(s(R.string.fs_landing), tip(status(24, 12)));
        assertEquals(s(R.string.fs_back_home), tip(status(24, 4)));
        // The first plain frame after a return shows the cancel tip; only the next one shows the
        // normal GPS tip.
        assertEquals(s(R.string.fs_back_home_cancel), tip(status()));
        assertEquals(R.drawable.ic_go_home_off, img(a.goHomeBtn));
        assertEquals(s(R.string.gps_mode_can_fly), tip(status()));
        assertEquals(s(R.string.fs_point_mode), tip(status(21, 0, 20, 5))); // over no-hand
        assertEquals(s(R.string.no_hand), tip(status(20, 5, 24, 16))); // over circle
        assertEquals(s(R.string.fs_around_mode), tip(status(24, 48))); // over take-off
        assertEquals(s(R.string.search_gps), tip(status(19, 8)));
        tip(status(23, 8)); // the motors unlock after this frame's tip
        assertEquals(s(R.string.gps_mode), tip(status(23, 8)));
        assertEquals(s(R.string.indoor_mode), tip(status(20, 1)));
    }

    @Test
    public void tipSoundPlaysAtMostOnceInThreeSeconds() throws Exception {
        drone.appPort = 0;
        launch();
        // The low-voltage tip sounds; the search tip right after is shown but stays silent, and
        // after 3 s the indoor tip sounds again.
        tip(status(23, 2));
        assertTrue(sounded(R.raw.raw_low_voltage));
        assertEquals(s(R.string.search_gps), tip(status(19, 8)));
        assertFalse(sounded(R.raw.raw_search_gps));
        idleFor(3000);
        tip(status(20, 1));
        assertTrue(sounded(R.raw.raw_mode_indoor));
    }

    @Test
    public void feetConvertHeightDistanceAndSpeeds() throws Exception {
        SettingSPUtils.getInstance().setUnit(5);
        drone.appPort = 0;
        launch();
        a.data(5000, status(8, 200, 10, 10, 12, 20, 14, 100)); // 20 m, 10 m, 2 m/s up, 10 m/s
        assertEquals("ft", text(a.heightUnitTv));
        assertEquals("ft/s", text(a.horizontalSpeedUnitTv));
        // At 3.2808 ft per m: 20 m → 65.6, 10 m → 32.8, 10 m/s → 32.8 ft/s and 2 m/s → 6.6 ft/s.
        assertEquals(" 65.6", text(a.heightTv));
        assertEquals(" 32.8", text(a.distanceTv));
        assertEquals(" 32.8", text(a.horizontalSpeedTv));
        assertEquals(" 6.6", text(a.verticalSpeedTv));
    }

    @Test
    public void satelliteAndVoltageLevelsAndTheFarAwayTakeOffLock() throws Exception {
        drone.appPort = 0;
        launch();
        // 12 satellites give five bars, 11 four, 8 and 4 two, 0 none; after 0 the count text is
        // hidden.
        int[][] gps = {{12, R.drawable.ic_gps_5}, {11, R.drawable.ic_gps_4}, {8, R.drawable.ic_gps_2},
                {4, R.drawable.ic_gps_2}, {0, R.drawable.ic_gps_0}};
        for (int[] level : gps) {
            a.data(5000, status(19, level[0]));
            assertEquals("satellites " + level[0], level[1], img(a.gpsStatusIv));
        }
        assertEquals(View.GONE, a.gpsValue.getVisibility());
        // Voltage in tenths: 8.4 V top level, 8.3 V level 2, 7.7 and 7.1 V level 1.
        int[][] volts = {{84, R.drawable.ic_plane_v_3}, {83, R.drawable.ic_plane_v_2},
                {77, R.drawable.ic_plane_v_1}, {71, R.drawable.ic_plane_v_1}};
        for (int[] level : volts) {
            a.data(5000, status(18, level[0]));
            assertEquals("voltage " + level[0], level[1], img(a.planeVoltageIv));
        }
        // The flag forces the empty icon even at 8.4 V, while the bar still shows 83.
        a.data(5000, status(18, 84, 23, 2)); // low-voltage flag
        assertEquals(R.drawable.ic_plane_v_0, img(a.planeVoltageIv));
        assertEquals(83, a.voltageSeekBar.getProgress());
        a.data(5000, status(18, 90));
        assertEquals(100, a.voltageSeekBar.getProgress());

        // Unlocked at 2 m and 31 m from home, take-off is disabled and shows the land icon.
        a.data(5000, status(23, 8, 8, 20, 10, 31)); // unlocked, 2 m up, 31 m away
        assertFalse(toFly().isEnabled());
        assertEquals(R.drawable.ic_to_land_off, img(toFly()));
        // With 0.9 m and 30 m together the button is enabled again and, below 1 m, shows take-off.
        a.data(5000, status(23, 8, 8, 9, 10, 30));
        assertTrue(toFly().isEnabled());
        assertEquals(R.drawable.ic_to_fly_off, img(toFly())); // under 1 m
    }

    @Test
    public void compassCalibrationStepsAndTheInterferenceDialogOnItsEdge() throws Exception {
        drone.appPort = 0;
        launch();
        // Byte 23 rising from 0 to 1 opens the interference dialog; confirming closes it and shows
        // the calibration start image.
        a.data(5000, status(23, 1));
        Dialog mag = ShadowDialog.getLatestDialog();
        assertTrue(mag instanceof MagStateDialog && mag.isShowing());
        mag.findViewById(R.id.dialog_confirm_btn).performClick();
        assertFalse(mag.isShowing());
        assertEquals(R.drawable.ic_mag_start, res(a.ivCaliImg.getBackground()));
        a.data(5000, status(23, 1)); // no edge, no dialog
        assertFalse(mag.isShowing());
        // Byte 22 steps the calibration: 1 horizontal, 2 vertical, back to 0 complete.
        a.data(5000, status(22, 1));
        assertEquals(R.drawable.ic_mag_hor, res(a.ivCaliImg.getBackground()));
        a.data(5000, status(22, 2, 23, 1)); // an edge while calibrating: no dialog
        assertFalse(mag.isShowing());
        assertEquals(R.drawable.ic_mag_ver, res(a.ivCaliImg.getBackground()));
        a.data(5000, status());
        assertEquals(R.drawable.ic_mag_compete, res(a.ivCaliImg.getBackground()));
        // The completed image hides itself 2 s later.
        idleFor(2000);
        assertEquals(View.GONE, a.ivCaliImg.getVisibility());
    }

    @Test
    public void followAndSurroundRefuseWithoutLinkOnLowPowerUnder15mOrWithAWeakFix() throws Exception {
        // The status port is saved and zeroed so the screen first sees only the settings reply;
        // 7.0 V and 14.9 m wait for the later steps.
        int appPort = drone.appPort;
        drone.appPort = 0;
        drone.voltage = 70;
        drone.altitude = 149;
        FeiShaUtils.SETTING_DATA = null;
        launch();
        until(() -> FeiShaUtils.SETTING_DATA != null, 3000);
        run(300);
        idleFor(4000); // the settings reply was the last frame
        // With no status frames both buttons refuse with the no-connection toast.
        refused(R.string.text_no_connect);
        drone.appPort = appPort;
        // Restoring the port brings frames at 7.0 V, which set lowPower.
        until(() -> a.lowPower, 3000);
        refused(R.string.low_power_hint);
        drone.voltage = 84;
        until(() -> !a.lowPower, 2000);
        // At 8.4 V the 14.9 m height is the reason; 15.0 m is then accepted.
        refused(R.string.attitude_over_20);
        drone.altitude = 150;
        until(() -> text(a.heightTv).equals(" 15.0"), 2000);
        pick(R.id.surround_btn);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SurroundDialog);
        // Surround opens its dialog at 15 m, but follow also needs a phone fix; with none yet it
        // shows the weak-signal toast.
        pick(R.id.follow_btn);
        assertEquals(s(R.string.weak_satellite_signal), ShadowToast.getTextOfLatestToast());
        // A 10.5 accuracy is still refused, so the latest dialog stays the surround one; at 10
        // follow opens its slide dialog.
        fix(10.5f);
        pick(R.id.follow_btn);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SurroundDialog);
        fix(10);
        pick(R.id.follow_btn);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SlideAnimDialog);
    }

    /**
     * Each button must add exactly one toast with the given text, and no dialog may have been
     * shown.
     */
    private void refused(int toast) {
        for (int button : new int[]{R.id.follow_btn, R.id.surround_btn}) {
            int shown = ShadowToast.shownToastCount();
            pick(button);
            assertEquals(shown + 1, ShadowToast.shownToastCount());
            assertEquals(s(toast), ShadowToast.getTextOfLatestToast());
        }
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void sendPointNeedsHeightPowerAndPoints() throws Exception {
        // Feet units choose the feet-worded height toast; the checks run in order height, power,
        // then points.
        SettingSPUtils.getInstance().setUnit(5);
        // 14.0 m is below the 15 m floor.
        drone.altitude = 140;
        launch();
        View send = a.findViewById(R.id.send_point_btn);
        send.performClick();
        assertEquals(s(R.string.attitude_over_ft_20), ShadowToast.getTextOfLatestToast());
        drone.altitude = 150;
        drone.voltage = 70;
        until(() -> a.lowPower, 2000);
        send.performClick();
        assertEquals(s(R.string.low_power_hint), ShadowToast.getTextOfLatestToast());
        drone.voltage = 84;
        until(() -> !a.lowPower, 2000);
        send.performClick();
        assertEquals(s(R.string.not_point_toast), ShadowToast.getTextOfLatestToast());
        // None of the three refusals opened a dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
