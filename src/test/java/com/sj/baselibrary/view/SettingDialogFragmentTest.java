/*
 * Opens ControlFSHyActivity with the drone simulator behind it, waits until the screen has stored
 * the drone's settings reply, then clicks More to get the SettingDialogFragment tagged "setting".
 * Its "params" and "more" child fragments are found by tag. Their views are driven directly, and
 * the main looper is idled after clicks so posted work runs before the asserts. The static state
 * the dialog reads, namely DRONE_TYPE, the MoreFragment overlay flags and the stored unit, is
 * reset in setUp.
 */
package com.sj.baselibrary.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sj.baselibrary.R;
import com.sj.baselibrary.StandInRule;
import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.fragment.MoreFragment;
import com.sj.baselibrary.utils.SettingSPUtils;
import com.valdelix.macrochip.sj.gps.pro.activity.ControlFSHyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The settings dialog as the control screen's More button opens it, against the stand-in drone:
 * flight limits, save, overlays.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingDialogFragmentTest {
    @Rule
    public StandInRule link = new StandInRule();

    private final SettingSPUtils sp = SettingSPUtils.getInstance();
    private ActivityController<ControlFSHyActivity> controller;
    private ControlFSHyActivity screen;
    private SettingDialogFragment dialog;

    @Before
    public void setUp() {
        SJBaseApplication.DRONE_TYPE = 7;//distance 20..800 m
        MoreFragment.isCross = MoreFragment.isWell = MoreFragment.isPlusSign = false;
        // The test starts from unit 10; choosing feet later stores 5.
        sp.setUnit(10);
        // the screen stores the drone's settings from its reply
        link.drone.distanceCm = 50000;
        // The dialog is expected to show these replied limits on opening: 500 m, 100 m and 40 m.
        link.drone.flyAltitudeCm = 10000;
        link.drone.returnAltitudeM = 40;
    }

    @After
    public void tearDown() {
        // Every test calls open, which sets controller, so teardown can always destroy that
        // screen.
        controller.pause().stop().destroy();
    }

    private void open() {
        controller = Robolectric.buildActivity(ControlFSHyActivity.class).setup();
        screen = controller.get();
        // The wait ends when the stored fly altitude reads 100, that is, when the drone's 10000 cm
        // has been stored in metres.
        StandInRule.await(() -> sp.getFlyAltitude() == 100);
        screen.findViewById(com.valdelix.macrochip.sj.gps.pro.R.id.more).performClick();
        idle();
        dialog = (SettingDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("setting");
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Finds a child fragment by tag and a view in its layout. The generic return lets callers take
     * the view type they need without a cast.
     */
    private <T extends View> T view(String part, int id) {
        Fragment fragment = dialog.getChildFragmentManager().findFragmentByTag(part);
        return fragment.requireView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view("params", id)).getText().toString();
    }

    private SeekBar bar(int id) {
        return view("params", id);
    }

    private void click(int id) {
        dialog.requireView().findViewById(id).performClick();
        idle();
    }

    @Test
    public void barsShowStoredLimitsNoviceLocksThemAndFeetLabels() {
        open();
        // The bar runs from 0 to 780 for 20 to 800 m, so progress is metres minus 20, and 580
        // gives 600 m.
        assertEquals(780, bar(R.id.distance_sb).getMax());
        assertEquals("500", text(R.id.distance_tv));
        assertEquals("100", text(R.id.altitude_tv));
        assertEquals("40", text(R.id.return_altitude_tv));
        assertTrue(text(R.id.flight_distance_hint_tv).contains("20–800 m"));

        CompoundButton novice = view("params", R.id.novice_switch);
        // Turning novice on drops the limits to 30, 30 and 20 and disables the distance bar.
        novice.performClick();
        idle();
        assertEquals("30", text(R.id.distance_tv));
        assertEquals("30", text(R.id.altitude_tv));
        assertEquals("20", text(R.id.return_altitude_tv));
        assertFalse(bar(R.id.distance_sb).isEnabled());

        // Turning novice off asks first, and the altitude bar stays disabled until the positive
        // button is pressed.
        novice.performClick();
        idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertFalse(bar(R.id.altitude_sb).isEnabled());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(bar(R.id.altitude_sb).isEnabled());
        // Accepting restores the highest limits for this drone type: 800 m, 120 m and a return
        // altitude of 100 m. Return-altitude progress is metres minus 10, so 100 m sits at 90.
        assertEquals("800", text(R.id.distance_tv));
        assertEquals("120", text(R.id.altitude_tv));
        assertEquals(90, bar(R.id.return_altitude_sb).getProgress());
        assertEquals("100", text(R.id.return_altitude_tv));

        // Altitude progress 40 means 50 m. The return altitude cannot go above it, so asking for
        // 100 is held at progress 40, which is 50 m.
        bar(R.id.altitude_sb).setProgress(40);
        bar(R.id.return_altitude_sb).setProgress(100);
        assertEquals(40, bar(R.id.return_altitude_sb).getProgress());
        assertEquals("50", text(R.id.return_altitude_tv));

        click(R.id.setting_more_tab);
        ((RadioGroup) view("more", R.id.unit_rg)).check(R.id.unit_ft_rb);
        // The unit is changed on the "more" tab and read back on the params tab, where 50 m shows
        // as 164 ft (50 × 3.2808 is about 164.04).
        click(R.id.setting_params_tab);
        assertEquals(5, sp.getUnit());
        assertEquals("164", text(R.id.altitude_tv));
        assertTrue(text(R.id.flight_distance_hint_tv).contains("ft"));
    }

    @Test
    public void saveSendsTheLimitsAndTheDroneReplyEndsIt() throws Exception {
        open();
        bar(R.id.distance_sb).setProgress(580);//600 m
        bar(R.id.altitude_sb).setProgress(70);//80 m
        bar(R.id.return_altitude_sb).setProgress(30);//40 m
        // Save is visible before saving and is hidden once the drone has replied.
        View save = view("params", R.id.save_params_btn);
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        // The latest dialog right after the click is the progress dialog that saving shows.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The save is done when three settings writes have reached the drone and the progress
        // dialog has closed on its reply.
        StandInRule.await(() -> link.drone.count("settings-write") == 3 && !progress.isShowing());
        assertEquals(60000, link.drone.distanceCm);
        assertEquals(8000, link.drone.flyAltitudeCm);
        assertEquals(40, link.drone.returnAltitudeM);
        // Novice stays 0 because the switch was never touched in this test.
        assertEquals(0, link.drone.novice);
        assertEquals(View.GONE, save.getVisibility());

        // the drone gone: after a few seconds without its frames, save refuses
        link.drone.stop();
        // Four seconds of looper time pass with no frames from the stopped drone. The save button
        // is made visible again by hand because the earlier save hid it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        save.setVisibility(View.VISIBLE);
        save.performClick();
        idle();
        assertEquals(dialog.getString(R.string.text_no_connect), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void overlaysShowAndHideOnTheControlScreen() {
        open();
        click(R.id.setting_more_tab);
        int[] switches = {R.id.cross_switch, R.id.well_switch, R.id.plus_sign_switch};
        int[] overlays = {com.valdelix.macrochip.sj.gps.pro.R.id.iv_cross,
                com.valdelix.macrochip.sj.gps.pro.R.id.iv_well, com.valdelix.macrochip.sj.gps.pro.R.id.iv_plus_sign};
        // Each switch turns its own overlay on the control screen from GONE to VISIBLE.
        for (int i = 0; i < 3; i++) {
            assertEquals(View.GONE, screen.findViewById(overlays[i]).getVisibility());
            view("more", switches[i]).performClick();
            idle();
            assertEquals(View.VISIBLE, screen.findViewById(overlays[i]).getVisibility());
        }
        // Switching the well off again clears MoreFragment.isWell and hides only the well, while
        // the cross stays shown.
        view("more", R.id.well_switch).performClick();
        idle();
        assertFalse(MoreFragment.isWell);
        assertEquals(View.GONE, screen.findViewById(overlays[1]).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(overlays[0]).getVisibility());
    }
}
