/*
 * Inflates the display settings page and binds each control to its current value before attaching
 * its listener. The three overlay switches share one listener that updates the static flags and
 * posts an EventMessage. The unit radio group maps its checked button to a numeric code. The text
 * hint, audio and fly line switches write straight through to SettingSPUtils on every change.
 */
package com.sj.baselibrary.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sj.baselibrary.R;
import com.sj.baselibrary.model.EventMessage;
import com.sj.baselibrary.utils.SettingSPUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * The settings dialog's display part. The cross, well and plus overlays switch at once: the flag
 * is set and event 600, 601 or 602 tells the control screen to show or hide it. Unit, text
 * alerts, voice and the flight line are saved in SettingSPUtils and read back by the control
 * screen when the dialog closes.
 */
public class MoreFragment extends Fragment {
    /**
     * Static, so these flags outlive the fragment and seed the switches each time the page is
     * rebuilt, but they are not persisted and start false in a new process.
     */
    public static boolean isCross;
    public static boolean isWell;
    public static boolean isPlusSign;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_more, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SettingSPUtils settingSPUtils = SettingSPUtils.getInstance();

        // One listener serves all three overlay switches and tells them apart by view id. Any id
        // other than cross or well is treated as the plus sign.
        CompoundButton.OnCheckedChangeListener overlayListener = (buttonView, isChecked) -> {
            int id = buttonView.getId();
            int type;
            if (id == R.id.cross_switch) {
                isCross = isChecked;
                type = 600;
            } else if (id == R.id.well_switch) {
                isWell = isChecked;
                type = 601;
            } else {
                isPlusSign = isChecked;
                type = 602;
            }
            // The event carries only its type and data stays null, so the receiver has to read the
            // matching static flag.
            EventBus.getDefault().post(new EventMessage(type));
        };
        bind(view, R.id.cross_switch, isCross, overlayListener);
        bind(view, R.id.well_switch, isWell, overlayListener);
        bind(view, R.id.plus_sign_switch, isPlusSign, overlayListener);

        RadioGroup unitRg = view.findViewById(R.id.unit_rg);
        int unit = settingSPUtils.getUnit();
        // Stored codes are 5 for feet, 15 for kilometres and 10 for metres. Any other stored
        // value, e.g. 0, shows the metres button.
        unitRg.check(unit == 5 ? R.id.unit_ft_rb : unit == 15 ? R.id.unit_km_rb : R.id.unit_m_rb);
        // Any button other than feet or kilometres saves 10.
        unitRg.setOnCheckedChangeListener((group, checkedId) ->
                settingSPUtils.setUnit(checkedId == R.id.unit_ft_rb ? 5 : checkedId == R.id.unit_km_rb ? 15 : 10));

        bind(view, R.id.text_hint_switch, settingSPUtils.isShowTextHint(),
                (buttonView, isChecked) -> settingSPUtils.setShowTextHint(isChecked));
        bind(view, R.id.audio_switch, settingSPUtils.isOpenAudio(),
                (buttonView, isChecked) -> settingSPUtils.setOpenAudio(isChecked));
        bind(view, R.id.fly_line_switch, settingSPUtils.isShowFlyLine(),
                (buttonView, isChecked) -> settingSPUtils.setShowFlyLine(isChecked));
    }

    /**
     * setChecked runs before the listener is attached, so filling in the stored value fires no
     * event and writes nothing back.
     */
    private void bind(View view, int id, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        Switch s = view.findViewById(id);
        s.setChecked(checked);
        s.setOnCheckedChangeListener(listener);
    }
}
