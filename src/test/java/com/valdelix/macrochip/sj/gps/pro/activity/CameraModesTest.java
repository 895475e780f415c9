/*
 * Launches ControlFSHyActivity against the drone started in setUp and drives its camera functions
 * through real views: the shutter, the camera-mode popup, the function popup with its
 * slide-to-unlock dialog, and touches on the track box. Checks read the drone's frame count,
 * recorded sticks and control bytes, the files under MyApplication.SAVE_PATH, toasts and dialogs.
 * Waits go through StandInDrone.until with a time limit, because frames arrive on other threads.
 * Every launched screen is kept so tearDown can destroy it before stopping the drone.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.valdelix.macrochip.sj.gps.pro.activity.StandInDrone.run;
import static com.valdelix.macrochip.sj.gps.pro.activity.StandInDrone.until;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.photoalbum.activity.MediaActivity;
import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.model.ProtocolEnum;
import com.sj.baselibrary.thread.TrackThread;
import com.sj.baselibrary.utils.SoundPoolUtils;
import com.sj.baselibrary.view.CameraButton;
import com.valdelix.baselibrary.widgets.SlideUnLockView;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import standin.DroneStandIn;
import standin.PanoramaStitcher;

/**
 * The control screen's camera, recording and vision modes, each against the stand-in
 * drone and its camera on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraModesTest {

    private DroneStandIn drone;
    /**
     * Holds every screen a test opens, including the second screen the last test launches, so
     * tearDown can destroy them all.
     */
    private final List<ActivityController<ControlFSHyActivity>> launched = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        drone = StandInDrone.start();
        // FeiSha is the default; the panorama and popup tests switch to HACK_FLY themselves.
        SJBaseApplication.protocol = ProtocolEnum.FEI_SHA;
        // SAVE_PATH starts as null, so saved() finds nothing until the app has set a folder.
        MyApplication.SAVE_PATH = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        for (ActivityController<ControlFSHyActivity> c : launched) {
            c.pause().stop().destroy();
        }
        drone.stop();
        // setDefault(null) restores the JVM's original time zone after the time-lapse test changes
        // it.
        TimeZone.setDefault(null);
    }

    /** The screen, once the drone is connected and its picture shows. */
    private ControlFSHyActivity launch() throws Exception {
        ActivityController<ControlFSHyActivity> c = Robolectric.buildActivity(ControlFSHyActivity.class).setup();
        launched.add(c);
        // The frame count is taken before waiting, so only frames sent after this launch count.
        // Three or more new frames plus a drawable mean the picture is live.
        int before = drone.videoFrames;
        until(() -> drone.videoFrames > before + 2 && video(c.get()).getDrawable() != null, 5000);
        // Under FeiSha the wait also covers the connection; a HackFly launch leaves that wait to
        // the test.
        if (SJBaseApplication.protocol == ProtocolEnum.FEI_SHA) {
            until(() -> SJBaseApplication.getInstance().isConnected(), 3000);
        }
        return c.get();
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** mLayout's children: 0 the picture, 1 the track box. */
    private static ViewGroup layers(ControlFSHyActivity a) {
        // The content view's first child is the screen's layered layout.
        return (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static ImageView video(ControlFSHyActivity a) {
        return (ImageView) layers(a).getChildAt(0);
    }

    /** Width of the picture the video view shows. */
    private static int width(ControlFSHyActivity a) {
        // This is 320 for the drone's full picture; zoom and VR change it.
        return ((BitmapDrawable) video(a).getDrawable()).getBitmap().getWidth();
    }

    private static CameraButton shutter(ControlFSHyActivity a) {
        return a.findViewById(R.id.shut_btn);
    }

    private static void function(ControlFSHyActivity a, int id) {
        click(a.functionPopupWindow.getContentView().findViewById(id));
    }

    private static void cameraMode(ControlFSHyActivity a, int id) {
        click(a.cameraMode);
        // The mode list opens in a popup window, found as the application's latest popup.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id));
    }

    /** Slides the latest dialog's slider to the end. */
    private static void unlock() {
        View slider = find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        long t = SystemClock.uptimeMillis();
        // The slider gets a down at x 0, then a move and an up at x 5000, far past any slider's
        // width, so it counts as slid to the end.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 5000}, {MotionEvent.ACTION_UP, 5000}}) {
            slider.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], step[1], 1, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view) {
        if (view instanceof SlideUnLockView) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Draws the box round (x, y) of the 320x180 picture, 30 px square. */
    private static void drawBox(ControlFSHyActivity a, int x, int y) {
        View box = layers(a).getChildAt(1);
        // Picture coordinates are scaled to the box view by width/320 and height/180. With a box
        // 640 px wide, x 100 presses at 170 and lifts at 230.
        float w = box.getWidth() / 320f, h = box.getHeight() / 180f;
        long t = SystemClock.uptimeMillis();
        box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, (x - 15) * w, (y - 15) * h, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, (x + 15) * w, (y + 15) * h, 0));
    }

    private static File[] saved(String suffix) {
        if (MyApplication.SAVE_PATH == null) {
            return new File[0];
        }
        // listFiles returns null for a missing folder, which is treated as no files.
        File[] files = new File(MyApplication.SAVE_PATH).listFiles((d, name) -> name.endsWith(suffix));
        return files == null ? new File[0] : files;
    }

    /** avih's total frames and microseconds per frame, checking the RIFF AVI form. */
    private static int[] avi(File file) throws Exception {
        byte[] b = Files.readAllBytes(file.toPath());
        assertEquals("RIFF", new String(b, 0, 4));
        assertEquals("AVI ", new String(b, 8, 4));
        ByteBuffer le = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size must equal the file length minus the 8-byte header, so a file not properly
        // finished fails here.
        assertEquals(b.length - 8, le.getInt(4));
        // In the avih header, offset 32 holds microseconds per frame and offset 48 holds total
        // frames.
        return new int[]{le.getInt(48), le.getInt(32)};
    }

    private static boolean canPlay() throws Exception {
        // canPlay is a private static field, so it is read by reflection with a null instance.
        java.lang.reflect.Field f = SoundPoolUtils.class.getDeclaredField("canPlay");
        f.setAccessible(true);
        return f.getBoolean(null);
    }

    @Test
    public void shutterInPhotoModeSavesTheFrameAndTheAlbumListsIt() throws Exception {
        ControlFSHyActivity a = launch();
        click(shutter(a));
        File[] photos = saved(".jpg");
        assertEquals(1, photos.length);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photos[0].getPath(), bounds);
        // The saved photo has the width of the drone's 320 px picture.
        assertEquals(320, bounds.outWidth);
        assertEquals(a.getString(R.string.photo_saved), ShadowToast.getTextOfLatestToast());

        click(a.albumBtn);
        // The album is built from the intent the control screen started.
        MediaActivity album = Robolectric.buildActivity(MediaActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // The album's list is the second child of its root layout.
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) album.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        assertEquals(photos[0].getName(), list.getAdapter().getItem(0));
    }

    @Test
    public void shutterInVideoModeRecordsWithTheShutterLockedAndSoundsMuted() throws Exception {
        ControlFSHyActivity a = launch();
        // The audio button is pressed before recording. The test then expects sounds to be off
        // while recording and on again afterwards.
        click(a.audioBtn);
        cameraMode(a, R.id.btn_camera_mode_video);
        click(shutter(a));
        until(() -> shutter(a).isRecord(), 3000);
        assertEquals(View.VISIBLE, a.videoTimeChronometer.getVisibility());
        // While recording, the shutter, album and audio buttons are disabled. The shutter comes
        // back after 3 s of looper time so the recording can be stopped.
        assertFalse(shutter(a).isEnabled());
        assertFalse(a.albumBtn.isEnabled());
        assertFalse(a.audioBtn.isEnabled());
        assertFalse(canPlay());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(shutter(a).isEnabled());
        run(1500);
        click(shutter(a));
        until(() -> !shutter(a).isRecord() && saved(".avi").length == 1, 3000);
        assertTrue(canPlay());
        assertTrue(a.albumBtn.isEnabled());
        int[] avi = avi(saved(".avi")[0]);
        assertTrue("frames " + avi[0], avi[0] >= 8);
        // At least 8 frames must be in the file, and 100000 µs per frame means 10 frames a second.
        assertEquals(100000, avi[1]);
    }

    @Test
    public void timeLapseKeepsEverySpeedthFrameAndShowsPlaybackTime() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // a half-hour offset must not show
        ControlFSHyActivity a = launch();
        cameraMode(a, R.id.btn_camera_mode_time_lapse_photography);
        ViewGroup speeds = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The first speed in the list is 5x.
        click(speeds.getChildAt(0)); // 5x
        click(shutter(a));
        until(() -> shutter(a).isRecord(), 3000);
        int first = drone.videoFrames;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // the chronometer ticks only in a visible window, which Robolectric's is not
        a.videoTimeChronometer.getOnChronometerTickListener().onChronometerTick(a.videoTimeChronometer);
        // 10 s of looper time at 5x must read as 2 s of playback.
        assertEquals("00:02", a.videoTimeChronometer.getText().toString());
        run(2000);
        click(shutter(a));
        int sent = drone.videoFrames - first;
        until(() -> saved(".avi").length == 1, 3000);
        int[] avi = avi(saved(".avi")[0]);
        // Keeping one frame in five, the file may hold at most sent / 5 + 2 frames and must hold
        // at least 3.
        assertTrue("frames " + avi[0] + " of " + sent, avi[0] >= 3 && avi[0] <= sent / 5 + 2);
        assertEquals(100000, avi[1]);
    }

    @Test
    public void panoramaTurnsTheAircraftAndSavesTheStitchedPictureOrStopsOnASecondPress() throws Exception {
        SJBaseApplication.protocol = ProtocolEnum.HACK_FLY;
        drone.feiSha = false; // a HackFly drone: no FeiSha frames; the camera module answers
        ControlFSHyActivity a = launch();
        cameraMode(a, R.id.btn_camera_mode_panoramic);
        until(() -> SJBaseApplication.getInstance().isConnected(), 3000); // by its HackFly status
        click(shutter(a));
        until(() -> drone.hyControl != null && (drone.hyControl[3] & 0xFF) == 80, 3000); // turning
        until(() -> a.getString(R.string.text_panoramic_success).equals(ShadowToast.getTextOfLatestToast()), 8000);
        assertEquals("100%", a.videoTimeChronometer.getText().toString());
        File[] panoramas = saved(".jpg");
        assertEquals(1, panoramas.length);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(panoramas[0].getPath(), bounds);
        // The panorama's width comes from PanoramaStitcher.width for 5 shots of 320 px, and its
        // height stays 180.
        assertEquals(PanoramaStitcher.width(5, 320), bounds.outWidth);
        assertEquals(180, bounds.outHeight);

        // A second run, stopped by another press 700 ms in, shows the fail toast, saves no new jpg
        // and leaves the shutter enabled.
        click(shutter(a));
        run(700);
        click(shutter(a));
        until(() -> a.getString(R.string.text_panoramic_fail).equals(ShadowToast.getTextOfLatestToast()), 3000);
        assertEquals(1, saved(".jpg").length);
        assertTrue(shutter(a).isEnabled());
    }

    @Test
    public void trackFollowsTheDrawnBoxWithTheYawAndStoppingResetsIt() throws Exception {
        ControlFSHyActivity a = launch();
        click(a.functionBtn);
        function(a, R.id.track_btn);
        unlock();
        assertTrue(a.functionPopupWindow.isTrack());
        drawBox(a, drone.targetX, drone.targetY); // the target is left of the middle
        // The box is drawn on the drone's target, left of the middle, so the yaw stick goes to
        // -100.
        until(() -> drone.sticks[1] == -100, 3000);
        // Seven steps 300 ms apart move the target from x 70 to x 130. The box follows it, and the
        // yaw eases to between -50 and 0.
        for (int x = 70; x <= 130; x += 10) { // the target moves toward the middle, the box with it
            drone.targetX = x;
            run(300);
        }
        until(() -> drone.sticks[1] > -50 && drone.sticks[1] < 0, 3000);
        click(a.functionBtn);
        // Pressing the function button ends tracking, and the stick returns to 0.
        until(() -> drone.sticks[1] == 0, 3000);
        assertFalse(a.functionPopupWindow.isTrack());
    }

    @Test
    public void gestureCountsDownThenTakesAPhotoOrStartsAndStopsAVideo() throws Exception {
        ControlFSHyActivity a = launch();
        View countDown = a.findViewById(R.id.hand_count_down_tv);
        click(a.functionBtn);
        function(a, R.id.gesture_photo_btn);
        unlock();
        drone.palm = true;
        // A palm in view starts a count from 3 that ends in a photo, after which the countdown is
        // hidden.
        until(() -> "3".equals(((TextView) countDown).getText().toString()) && countDown.isShown(), 2000);
        until(() -> saved(".jpg").length == 1, 5000);
        assertEquals(View.GONE, countDown.getVisibility());
        drone.palm = false;
        click(a.functionBtn); // ends gesture photo

        click(a.functionBtn);
        function(a, R.id.gesture_video_btn);
        unlock();
        drone.palm = true;
        // For gesture video, a palm starts recording and a palm shown again after a pause stops
        // it. No extra photo is taken along the way.
        until(() -> shutter(a).isRecord(), 6000);
        drone.palm = false;
        run(500);
        drone.palm = true;
        until(() -> !shutter(a).isRecord() && saved(".avi").length == 1, 6000);
        assertEquals(1, saved(".jpg").length);
    }

    @Test
    public void popupFunctionsChangeThePictureOpenMusicAndFollowTheImage() throws Exception {
        ControlFSHyActivity a = launch();
        function(a, R.id.filter_btn);
        AlertDialog filters = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the filter list gives the video view a colour-matrix filter.
        filters.getListView().performItemClick(null, 1, 1);
        assertTrue(video(a).getColorFilter() instanceof ColorMatrixColorFilter);

        function(a, R.id.zoom_btn);
        Dialog zoom = ShadowDialog.getLatestDialog();
        ((SeekBar) shadowOf((AlertDialog) zoom).getView()).setProgress(10); // 2x
        // 2x zoom shows half of the 320 px picture, 160 px.
        assertEquals(160, width(a));
        function(a, R.id.vr_btn);
        assertTrue(a.functionPopupWindow.isVr());
        run(300);
        assertEquals(320, width(a)); // both eyes

        // A file created in the save folder must appear in the music list, which opens as layer 5.
        // Closing it removes that layer and leaves 5 children.
        File song = MyApplication.newSaveFile("SONG", ".mp3");
        assertTrue(song.createNewFile());
        function(a, R.id.music_btn);
        ViewGroup music = (ViewGroup) layers(a).getChildAt(5);
        assertTrue(music.isShown());
        TextView item = (TextView) ((ViewGroup) music.getChildAt(1)).getChildAt(0);
        assertTrue(item.getText().toString().contains(song.getName()));
        click(music.findViewById(R.id.music_close_btn));
        assertEquals(5, layers(a).getChildCount());
        assertTrue(a.findViewById(R.id.function_btn).isShown());

        // FeiSha frames stop, half a second passes, and a second screen launches under HACK_FLY.
        drone.feiSha = false;
        run(500);
        SJBaseApplication.protocol = ProtocolEnum.HACK_FLY;
        ControlFSHyActivity hy = launch();
        function(hy, R.id.portrait_btn);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, hy.getRequestedOrientation());
        function(hy, R.id.portrait_btn);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, hy.getRequestedOrientation());

        // Follow is started twice: the first run is stopped by the function button, the second by
        // the popup's Follow button.
        for (View stop : new View[]{hy.functionBtn, hy.functionPopupWindow.getContentView().findViewById(R.id.follow_btn)}) {
            function(hy, R.id.follow_btn);
            assertTrue(TrackThread.isImageFollow);
            drawBox(hy, drone.targetX, drone.targetY);
            // While following, bit 0x10 of control byte 7 is set and byte 3 drops below 128.
            // Stopping clears the bit and puts byte 3 back at 128.
            until(() -> drone.hyControl != null && (drone.hyControl[7] & 0x10) != 0 && (drone.hyControl[3] & 0xFF) < 128, 3000);
            click(stop); // the function button, then the popup's Follow
            assertFalse(TrackThread.isImageFollow || hy.functionPopupWindow.isFollow());
            until(() -> (drone.hyControl[7] & 0x10) == 0 && (drone.hyControl[3] & 0xFF) == 128, 3000);
        }
    }
}
