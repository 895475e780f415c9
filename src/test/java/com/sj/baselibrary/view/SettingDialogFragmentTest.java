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
import androidx.fragment.app.FragmentActivity;

import com.sj.baselibrary.R;
import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.fragment.MoreFragment;
import com.sj.baselibrary.model.EventMessage;
import com.sj.baselibrary.model.ProtocolEnum;
import com.sj.baselibrary.utils.SettingSPUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.DroneStandIn;

/**
 * The settings dialog hosted in a plain FragmentActivity: flight limits, save to the stand-in
 * drone, overlays and display settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingDialogFragmentTest {
    private final SettingSPUtils sp = SettingSPUtils.getInstance();
    private final List<Integer> events = new ArrayList<>();
    private SettingDialogFragment dialog;
    private DroneStandIn drone;

    @Before
    public void setUp() {
        SJBaseApplication.protocol = ProtocolEnum.FEI_SHA;
        SJBaseApplication.DRONE_TYPE = 7;//distance 20..800 m
        MoreFragment.isCross = MoreFragment.isWell = MoreFragment.isPlusSign = false;
        sp.setNovice(false);
        sp.setUnit(10);
        sp.setDistance(500);
        sp.setFlyAltitude(100);
        sp.setReturnAltitude(40);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        if (drone != null) {
            drone.stop();
        }
    }

    @Subscribe
    public void onMessage(EventMessage message) {
        events.add(message.type);
    }

    private void open() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        dialog = new SettingDialogFragment();
        dialog.show(activity.getSupportFragmentManager(), "setting");
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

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
        assertEquals(780, bar(R.id.distance_sb).getMax());
        assertEquals("500", text(R.id.distance_tv));
        assertEquals("100", text(R.id.altitude_tv));
        assertEquals("40", text(R.id.return_altitude_tv));
        assertTrue(text(R.id.flight_distance_hint_tv).contains("20–800 m"));

        CompoundButton novice = view("params", R.id.novice_switch);
        novice.performClick();
        idle();
        assertEquals("30", text(R.id.distance_tv));
        assertEquals("30", text(R.id.altitude_tv));
        assertEquals("20", text(R.id.return_altitude_tv));
        assertFalse(bar(R.id.distance_sb).isEnabled());

        novice.performClick();
        idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertFalse(bar(R.id.altitude_sb).isEnabled());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(bar(R.id.altitude_sb).isEnabled());
        assertEquals("800", text(R.id.distance_tv));
        assertEquals("120", text(R.id.altitude_tv));

        bar(R.id.altitude_sb).setProgress(40);
        bar(R.id.return_altitude_sb).setProgress(100);
        assertEquals(40, bar(R.id.return_altitude_sb).getProgress());
        assertEquals("50", text(R.id.return_altitude_tv));

        click(R.id.setting_more_tab);
        ((RadioGroup) view("more", R.id.unit_rg)).check(R.id.unit_ft_rb);
        click(R.id.setting_params_tab);
        assertEquals(5, sp.getUnit());
        assertEquals("164", text(R.id.altitude_tv));
        assertTrue(text(R.id.flight_distance_hint_tv).contains("ft"));
    }

    @Test
    public void saveNeedsTheDroneAndItsReplyEndsTheSave() throws Exception {
        open();
        bar(R.id.distance_sb).setProgress(580);//600 m
        bar(R.id.altitude_sb).setProgress(70);//80 m
        bar(R.id.return_altitude_sb).setProgress(30);//40 m
        View save = view("params", R.id.save_params_btn);
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        idle();
        assertEquals(dialog.getString(R.string.text_no_connect), ShadowToast.getTextOfLatestToast());

        int appPort;
        try (DatagramSocket s = new DatagramSocket(0)) {
            appPort = s.getLocalPort();
        }
        drone = new DroneStandIn(appPort, 0, 0, 0);
        drone.print = false;
        drone.start();
        SJBaseApplication app = SJBaseApplication.getInstance();
        app.getSharedPreferences("setting", 0).edit().putString("drone_host", "127.0.0.1")
                .putInt("drone_udp_port", drone.getUdpPort()).putInt("drone_tcp_port", drone.getTcpPort())
                .putInt("module_udp_port", drone.getModulePort()).putInt("app_udp_port", appPort).commit();
        // The control screen turns the settings reply (5003) into event 103.
        app.setAnalysisListener((msgId, data) -> {
            if (msgId == 5003) {
                EventBus.getDefault().post(new EventMessage(103));
            }
        });
        waitFor(app::isConnected);

        save.performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor(() -> drone.count("settings-write") == 3 && !progress.isShowing());
        assertEquals(60000, drone.distanceCm);
        assertEquals(8000, drone.flyAltitudeCm);
        assertEquals(40, drone.returnAltitudeM);
        assertEquals(0, drone.novice);
        assertEquals(View.GONE, save.getVisibility());
    }

    @Test
    public void overlaysSwitchAtOnceDisplaySettingsApplyOnClose() {
        List<String> read = new ArrayList<>();
        open();
        dialog.setOnDismissListener(() -> read.add(sp.getUnit() + " " + sp.isShowTextHint()
                + " " + sp.isOpenAudio() + " " + sp.isShowFlyLine()));
        click(R.id.setting_more_tab);
        int[] ids = {R.id.cross_switch, R.id.well_switch, R.id.plus_sign_switch};
        for (int id : ids) {
            view("more", id).performClick();
            idle();
        }
        assertEquals(List.of(600, 601, 602), events);
        assertTrue(MoreFragment.isCross && MoreFragment.isWell && MoreFragment.isPlusSign);
        view("more", R.id.well_switch).performClick();
        assertFalse(MoreFragment.isWell);
        assertEquals(601, (int) events.get(3));

        ((RadioGroup) view("more", R.id.unit_rg)).check(R.id.unit_km_rb);
        for (int id : new int[]{R.id.text_hint_switch, R.id.audio_switch, R.id.fly_line_switch}) {
            view("more", id).performClick();
            idle();
        }
        assertTrue(read.isEmpty());
        dialog.dismiss();
        idle();
        assertEquals(List.of("15 false false false"), read);
    }
}
