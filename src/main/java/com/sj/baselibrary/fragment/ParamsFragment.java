/*
 * Shows and edits three flight limits (maximum distance, flight altitude and return altitude) as
 * seek bars whose progress is the value in meters minus a per-range minimum, plus a novice switch
 * that locks them to fixed values. onViewCreated binds the views, then initView picks the distance
 * range from the device checks, sizes the bars and loads the stored settings, then initListener
 * wires the controls. showData rewrites the hints and value labels in meters or, when the stored
 * unit code is 5, through toFeet. Any bar change reveals the save button, which sends the novice
 * flag and the three meter values through SendSettingParamsUtils behind a progress dialog. An
 * EventBus message of type 103, received on the main thread while the view exists, closes that
 * dialog and hides the button again.
 */
package com.sj.baselibrary.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sj.baselibrary.R;
import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.model.EventMessage;
import com.sj.baselibrary.model.ProtocolEnum;
import com.sj.baselibrary.utils.ModuleUtils;
import com.sj.baselibrary.utils.SendSettingParamsUtils;
import com.sj.baselibrary.utils.SettingSPUtils;
import com.sj.baselibrary.utils.TransformationUtils;
import com.valdelix.baselibrary.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ParamsFragment extends Fragment {
    /**
     * Static, so every instance shares them, and initView reassigns all six each time a view is
     * created. Each bar's progress is the value minus its MIN, so the getters add MIN back; e.g.
     * progress 480 with DISTANCE_MIN 20 gives 500 m.
     */
    private static int DISTANCE_MIN = 20; //单位：m
    private static int DISTANCE_MAX = 1500; //单位：m
    private static int ALTITUDE_MIN = 10; //单位：m
    private static int ALTITUDE_MAX = 120; //单位：m
    private static int RETURN_ALTITUDE_MIN = 10; //单位：m
    private static int RETURN_ALTITUDE_MAX = 120; //单位：m


    /**
     * Bound in onViewCreated and null before it runs, so initView, initListener and showData must
     * come after the findViewById calls.
     */
    Switch noviceSwitch;
    TextView flightDistanceHintTv;
    SeekBar distanceSb;
    TextView distanceTv;
    SeekBar altitudeSb;
    TextView altitudeTv;
    TextView altitudeHintTv;
    SeekBar returnAltitudeSb;
    TextView returnAltitudeTv;
    TextView returnAltitudeHintTv;
    Button saveParamsBtn;
    TextView remarkTv;

    /**
     * Created on the first save that finds a connection and reused by later saves; dismissed by
     * the 103 event or when the view is destroyed.
     */
    private ProgressDialog saveFlyParamPd;

    /**
     * Only the displayed numbers are converted with TransformationUtils.toFeet. Progress and the
     * values sent on save always stay in meters.
     */
    private boolean isBritishSystemUNIT = false;//是否是英尺

    /**
     * Taken in the constructor; supplies the stored novice flag and the three meter values that
     * initView turns into bar progress.
     */
    private SettingSPUtils settingSPUtils;

    public ParamsFragment() {
        settingSPUtils = SettingSPUtils.getInstance();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_params, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        noviceSwitch = view.findViewById(R.id.novice_switch);
        flightDistanceHintTv = view.findViewById(R.id.flight_distance_hint_tv);
        distanceSb = view.findViewById(R.id.distance_sb);
        distanceTv = view.findViewById(R.id.distance_tv);
        altitudeSb = view.findViewById(R.id.altitude_sb);
        altitudeTv = view.findViewById(R.id.altitude_tv);
        altitudeHintTv = view.findViewById(R.id.altitude_hint_tv);
        returnAltitudeSb = view.findViewById(R.id.return_altitude_sb);
        returnAltitudeTv = view.findViewById(R.id.return_altitude_tv);
        returnAltitudeHintTv = view.findViewById(R.id.return_altitude_hint_tv);
        saveParamsBtn = view.findViewById(R.id.save_params_btn);
        remarkTv = view.findViewById(R.id.remark_tv);

        // Unit code 5 selects toFeet display; it is read here before initView because the showData
        // call at the end of initView depends on it.
        isBritishSystemUNIT = SettingSPUtils.getInstance().getUnit() == 5;
        initView();
        // Listeners are attached only after initView has set the stored progress, so those
        // setProgress calls reach no onProgressChanged and the save button stays hidden until
        // something changes.
        initListener();

        // Registered per view and matched by the unregister in onDestroyView, so onMessage only
        // runs while the bound views exist.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closed and dropped with the view because the dialog was built on the old context. A later
        // save creates a new one.
        if (saveFlyParamPd != null) {
            saveFlyParamPd.dismiss();
        }
        saveFlyParamPd = null;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-reads the unit and refreshes every label each time the fragment is shown again, so a
        // unit setting changed while hidden is picked up; bar positions are kept as they were.
        if (!hidden) {
            showData();
        }
    }

    /**
     * Recomputes every label from the current progress, so it can run at any time after initView.
     * Each hint takes a default (30 m for distance and altitude, 20 m for return altitude), the
     * unit and, outside the ZhuoYou branch, the range min and max. In feet mode each number passes
     * through toFeet and is cast to int, which drops the fraction.
     */
    private void showData() {
        isBritishSystemUNIT = SettingSPUtils.getInstance().getUnit() == 5;
        if (isBritishSystemUNIT) {
            // In the ZhuoYou branch the hints carry only the default and the unit, and the
            // distance and altitude value labels are made invisible, although they are still
            // written below.
            if (ModuleUtils.isZhuoYou()) {
                flightDistanceHintTv.setText(String.format(getString(R.string.flight_distance_hint_zy)
                        , (int) TransformationUtils.toFeet(30), "ft"));
                altitudeHintTv.setText(String.format(getString(R.string.flight_altitude_hint_zy), (int) TransformationUtils.toFeet(30), "ft"));
                distanceTv.setVisibility(View.INVISIBLE);
                altitudeTv.setVisibility(View.INVISIBLE);
            } else {
                flightDistanceHintTv.setText(String.format(getString(R.string.flight_distance_hint)
                        , (int) TransformationUtils.toFeet(30), "ft", (int) TransformationUtils.toFeet(DISTANCE_MIN), (int) TransformationUtils.toFeet(DISTANCE_MAX), "ft"));
                altitudeHintTv.setText(String.format(getString(R.string.flight_altitude_hint), (int) TransformationUtils.toFeet(30), "ft", (int) TransformationUtils.toFeet(ALTITUDE_MIN), (int) TransformationUtils.toFeet(ALTITUDE_MAX), "ft"));
            }
            returnAltitudeHintTv.setText(String.format(getString(R.string.return_altitude_hint), (int) TransformationUtils.toFeet(20), "ft", (int) TransformationUtils.toFeet(RETURN_ALTITUDE_MIN), (int) TransformationUtils.toFeet(RETURN_ALTITUDE_MAX), "ft"));
            // Value labels are progress plus MIN in meters, converted only for display; e.g.
            // altitude progress 40 shows toFeet(50).
            distanceTv.setText(String.valueOf((int) TransformationUtils.toFeet(distanceSb.getProgress() + DISTANCE_MIN)));
            altitudeTv.setText(String.valueOf((int) TransformationUtils.toFeet(altitudeSb.getProgress() + ALTITUDE_MIN)));
            returnAltitudeTv.setText(String.valueOf((int) TransformationUtils.toFeet(returnAltitudeSb.getProgress() + RETURN_ALTITUDE_MIN)));
        } else {
            if (ModuleUtils.isZhuoYou()) {
                flightDistanceHintTv.setText(String.format(getString(R.string.flight_distance_hint_zy)
                        , 30, "m"));
                altitudeHintTv.setText(String.format(getString(R.string.flight_altitude_hint_zy), 30, "m"));
                distanceTv.setVisibility(View.INVISIBLE);
                altitudeTv.setVisibility(View.INVISIBLE);
            } else {
                flightDistanceHintTv.setText(String.format(getString(R.string.flight_distance_hint)
                        , 30, "m", DISTANCE_MIN, DISTANCE_MAX, "m"));
                altitudeHintTv.setText(String.format(getString(R.string.flight_altitude_hint), 30, "m", ALTITUDE_MIN, ALTITUDE_MAX, "m"));
            }
            returnAltitudeHintTv.setText(String.format(getString(R.string.return_altitude_hint), 20, "m", RETURN_ALTITUDE_MIN, RETURN_ALTITUDE_MAX, "m"));
            distanceTv.setText(String.valueOf(distanceSb.getProgress() + DISTANCE_MIN));
            altitudeTv.setText(String.valueOf(altitudeSb.getProgress() + ALTITUDE_MIN));
            returnAltitudeTv.setText(String.valueOf(returnAltitudeSb.getProgress() + RETURN_ALTITUDE_MIN));
        }

    }

    /**
     * Chooses the distance range by testing the device checks in order: isRukoF11 first (20 to
     * 1200), then SJ protocol without relay (20 to 1500), otherwise by DRONE_TYPE with 3000 as the
     * fallback. Altitude and return altitude always get 10 to 120.
     */
    private void initView() {
        if(ModuleUtils.isRukoF11()){
            DISTANCE_MIN = 20;
            DISTANCE_MAX = 1200;
        }else if (SJBaseApplication.protocol == ProtocolEnum.SJ && !SJBaseApplication.isSupportRelay()) {
            DISTANCE_MIN = 20;
            DISTANCE_MAX = 1500;
        } else {
            if (SJBaseApplication.DRONE_TYPE == 7) {
                DISTANCE_MIN = 20;
                DISTANCE_MAX = 800;
            } else if (SJBaseApplication.DRONE_TYPE == 8) {
                DISTANCE_MIN = 20;
                DISTANCE_MAX = 3000;
            } else if (SJBaseApplication.DRONE_TYPE == 11) {
                DISTANCE_MIN = 20;
                DISTANCE_MAX = 800;
            } else if (SJBaseApplication.DRONE_TYPE == 12) {
                DISTANCE_MIN = 20;
                DISTANCE_MAX = 800;
            } else if (SJBaseApplication.DRONE_TYPE == 9) {
                DISTANCE_MIN = 20;
                DISTANCE_MAX = 3500;
            } else if (SJBaseApplication.DRONE_TYPE == 10) {
                DISTANCE_MIN = 20;
                DISTANCE_MAX = 3500;
            } else {
                DISTANCE_MIN = 20;
                DISTANCE_MAX = 3000;
            }
        }

        ALTITUDE_MIN = 10;
        ALTITUDE_MAX = 120;
        RETURN_ALTITUDE_MIN = 10;
        RETURN_ALTITUDE_MAX = 120;

        // Max is set before progress because SeekBar clamps progress to its max. With 20 to 1500
        // the bar runs 0 to 1480, and a stored 500 m becomes progress 480. A stored value below
        // MIN gives negative progress, which SeekBar clamps to 0.
        distanceSb.setMax(DISTANCE_MAX - DISTANCE_MIN);
        altitudeSb.setMax(ALTITUDE_MAX - ALTITUDE_MIN);
        returnAltitudeSb.setMax(RETURN_ALTITUDE_MAX - RETURN_ALTITUDE_MIN);


        noviceSwitch.setChecked(settingSPUtils.isNovice());
        distanceSb.setProgress(settingSPUtils.getDistance() - DISTANCE_MIN);
        altitudeSb.setProgress(settingSPUtils.getFlyAltitude() - ALTITUDE_MIN);
        returnAltitudeSb.setProgress(settingSPUtils.getReturnAltitude() - RETURN_ALTITUDE_MIN);

        // In novice mode the stored values are shown, but the bars cannot be dragged.
        distanceSb.setEnabled(!settingSPUtils.isNovice());
        altitudeSb.setEnabled(!settingSPUtils.isNovice());
        returnAltitudeSb.setEnabled(!settingSPUtils.isNovice());

        // Stays hidden until a bar changes; onProgressChanged shows it and the 103 event hides it
        // again.
        saveParamsBtn.setVisibility(View.GONE);

        showData();

    }

    private void initListener() {
        // Turning novice on locks the bars at 30 m distance, 30 m altitude and 20 m return
        // altitude. Turning it off asks for confirmation first.
        noviceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    distanceSb.setEnabled(false);
                    altitudeSb.setEnabled(false);
                    returnAltitudeSb.setEnabled(false);

                    // Progress here is meters minus MIN: 30 - 20 = 10, 30 - 10 = 20 and 20 - 10 =
                    // 10. Altitude is set before return altitude, and 10 is not above 20, so the
                    // return-altitude clamp leaves it alone. Each setProgress also fires
                    // onProgressChanged, which rewrites the labels and shows the save button.
                    distanceSb.setProgress(30 - DISTANCE_MIN);
                    altitudeSb.setProgress(30 - ALTITUDE_MIN);
                    returnAltitudeSb.setProgress(20 - RETURN_ALTITUDE_MIN);


                    if (isBritishSystemUNIT) {
                        distanceTv.setText(String.valueOf((int) TransformationUtils.toFeet(30)));
                        altitudeTv.setText(String.valueOf((int) TransformationUtils.toFeet(30)));
                        returnAltitudeTv.setText(String.valueOf((int) TransformationUtils.toFeet(20)));
                    } else {
                        distanceTv.setText(String.valueOf(30));
                        altitudeTv.setText(String.valueOf(30));
                        returnAltitudeTv.setText(String.valueOf(20));
                    }


                } else {
                    LogUtils.i("---onCheckedChanged--");
                    // The dialog cannot be dismissed with back or an outside touch, so one of its
                    // two buttons always decides the switch state.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setCancelable(false);
                    builder.setMessage(getString(R.string.quit_beginner_mode_hint));

                    builder.setNegativeButton(getString(R.string.quit_beginner_mode_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Re-checking the switch runs this listener again with isChecked true,
                            // which re-locks the bars and resets them to the novice values.
                            noviceSwitch.setChecked(true);
                        }
                    });
                    builder.setPositiveButton(getString(R.string.quit_beginner_mode_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            distanceSb.setEnabled(true);
                            altitudeSb.setEnabled(true);
                            returnAltitudeSb.setEnabled(true);
                            // Leaving novice mode moves distance and altitude to their maxima and
                            // return altitude to 100 m (progress 90). Altitude is raised first, to
                            // progress 110, so the return-altitude clamp in onProgressChanged does
                            // not pull 90 down.
                            distanceSb.setProgress(DISTANCE_MAX - DISTANCE_MIN);
                            altitudeSb.setProgress(ALTITUDE_MAX - ALTITUDE_MIN);
                            if (isBritishSystemUNIT) {
                                distanceTv.setText(String.valueOf((int) TransformationUtils.toFeet(DISTANCE_MAX)));
                                altitudeTv.setText(String.valueOf((int) TransformationUtils.toFeet(ALTITUDE_MAX)));
                                returnAltitudeTv.setText(String.valueOf((int) TransformationUtils.toFeet(100)));
                            } else {
                                distanceTv.setText(String.valueOf(DISTANCE_MAX));
                                altitudeTv.setText(String.valueOf(ALTITUDE_MAX));
                                returnAltitudeTv.setText(String.valueOf(100));
                            }
                            returnAltitudeSb.setProgress(100 - RETURN_ALTITUDE_MIN);
                        }
                    });
                    builder.show();
                }
            }
        });
        // One listener serves all three bars, told apart by view id. Any change, whether from the
        // user or from setProgress, makes the save button visible.
        SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int id = seekBar.getId();
                if (id == R.id.distance_sb) {//距离
                    if (isBritishSystemUNIT) {
                        distanceTv.setText(String.valueOf((int) TransformationUtils.toFeet(progress + DISTANCE_MIN)));
                    } else {
                        distanceTv.setText(String.valueOf(progress + DISTANCE_MIN));
                    }
                } else if (id == R.id.altitude_sb) {//高度，最小10米
                    if (isBritishSystemUNIT) {
                        altitudeTv.setText(String.valueOf((int) TransformationUtils.toFeet(progress + ALTITUDE_MIN)));
                    } else {
                        altitudeTv.setText(String.valueOf(progress + ALTITUDE_MIN));
                    }
                } else if (id == R.id.return_altitude_sb) {//返航高度，不超过飞行高度
                    // Return altitude may not exceed flight altitude. Progress is compared
                    // directly because both ranges start at 10 m; e.g. with altitude progress 40
                    // (50 m), a drag to 60 snaps return back to 40 and shows 50. The nested
                    // setProgress fires this method again with progress equal to altitude, and
                    // that call takes the else branch.
                    if (isBritishSystemUNIT) {
                        if (progress > altitudeSb.getProgress()) {
                            returnAltitudeSb.setProgress(altitudeSb.getProgress());
                            returnAltitudeTv.setText(String.valueOf((int) TransformationUtils.toFeet(altitudeSb.getProgress() + RETURN_ALTITUDE_MIN)));
                        } else {
                            returnAltitudeTv.setText(String.valueOf((int) TransformationUtils.toFeet(progress + RETURN_ALTITUDE_MIN)));
                        }
                    } else {
                        if (progress > altitudeSb.getProgress()) {
                            returnAltitudeSb.setProgress(altitudeSb.getProgress());
                            returnAltitudeTv.setText(String.valueOf(altitudeSb.getProgress() + RETURN_ALTITUDE_MIN));
                        } else {
                            returnAltitudeTv.setText(String.valueOf(progress + RETURN_ALTITUDE_MIN));
                        }
                    }
                }


                saveParamsBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // When a drag ends, a return altitude that is now above the flight altitude is pulled
            // down to match it. The label uses ALTITUDE_MIN, which equals RETURN_ALTITUDE_MIN
            // here, so the displayed value is the same.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int id = seekBar.getId();
                if (id == R.id.altitude_sb || id == R.id.return_altitude_sb) {
                    if (returnAltitudeSb.getProgress() > altitudeSb.getProgress()) {
                        if (isBritishSystemUNIT) {
                            returnAltitudeTv.setText(String.valueOf((int) TransformationUtils.toFeet(altitudeSb.getProgress() + ALTITUDE_MIN)));
                        } else {
                            returnAltitudeTv.setText(String.valueOf((altitudeSb.getProgress() + ALTITUDE_MIN)));
                        }
                        returnAltitudeSb.setProgress(altitudeSb.getProgress());
                    }
                }
            }
        };
        distanceSb.setOnSeekBarChangeListener(seekBarListener);
        altitudeSb.setOnSeekBarChangeListener(seekBarListener);
        returnAltitudeSb.setOnSeekBarChangeListener(seekBarListener);

        saveParamsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendSettingParamsUtils.isSetSave = true;
                // Without a connection only a toast appears: the dialog is not shown and nothing
                // is sent.
                if (!SJBaseApplication.getInstance().isConnected()) {
                    Toast.makeText(getContext(), R.string.text_no_connect, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog is built lazily and reused. An outside touch closes it, but the
                // parameters are still sent.
                if (saveFlyParamPd == null) {
                    saveFlyParamPd = new ProgressDialog(getContext());
                    saveFlyParamPd.setCanceledOnTouchOutside(true);
                    saveFlyParamPd.setMessage(getString(R.string.saving));
                }
                if (!saveFlyParamPd.isShowing()) {
                    saveFlyParamPd.show();
                }

                // All three values go out in meters (progress plus MIN), whatever unit is
                // displayed.
                SendSettingParamsUtils.getInstance().sendSetting(noviceSwitch.isChecked(), getDistance(), getFlyAltitude(), getReturnAltitude());
            }
        });
    }

    /**
     * Runs on the main thread, so it may touch views directly. Type 103 closes the save dialog and
     * hides the save button; other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(EventMessage eventMessage) {
        switch (eventMessage.type) {
            case 103://参数保存完成
                if (saveFlyParamPd != null) {
                    saveFlyParamPd.dismiss();
                }
                saveParamsBtn.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Converts bar progress back to meters; e.g. progress 10 with DISTANCE_MIN 20 gives 30.
     */
    private int getDistance() {
        return distanceSb.getProgress() + DISTANCE_MIN;
    }

    private int getFlyAltitude() {
        return altitudeSb.getProgress() + ALTITUDE_MIN;
    }

    private int getReturnAltitude() {
        return returnAltitudeSb.getProgress() + RETURN_ALTITUDE_MIN;
    }
}
