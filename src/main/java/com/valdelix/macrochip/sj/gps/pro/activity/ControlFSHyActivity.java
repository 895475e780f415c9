/*
 * Runs the drone flight-control screen: it shows live video or a map, decodes packets in data()
 * into telemetry text, icons, audio alerts and mode flags, and sends commands through FeiShaUtils
 * and the inherited control threads. Taps reach onClick through ButterKnife bindings, the map's
 * send-point listener or the mode popup, while popup grid buttons and mode callbacks go through
 * the listener set in initListener. Each feature (GPS follow, image tracking, gesture capture,
 * surround, waypoints, VR, panorama) starts behind a slide-to-confirm dialog and is stopped from
 * the same control or from the function button. Delayed work goes through myHandler;
 * onHandleMessage resets one-shot commands and hints, and messages it has no case for, such as the
 * track-box and rotate resets, are left to the base handler. onCreate must bind views before
 * initView and initListener use them, and the EventBus registration made there is undone in
 * onDestroy.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.photoalbum.activity.MediaActivity;
import com.sj.baselibrary.base.BaseHyControlActivity;
import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.fragment.MoreFragment;
import com.sj.baselibrary.model.EventMessage;
import com.sj.baselibrary.model.LngLat;
import com.sj.baselibrary.thread.DetectorHandThread;
import com.sj.baselibrary.thread.FSSendControlThread;
import com.sj.baselibrary.thread.FsAroundThread;
import com.sj.baselibrary.thread.FsGetParamConsumer;
import com.sj.baselibrary.thread.RxThread;
import com.sj.baselibrary.thread.SendHyControlThread;
import com.sj.baselibrary.thread.TrackThread;
import com.sj.baselibrary.utils.AnalysisUtils;
import com.sj.baselibrary.utils.ByteUtils;
import com.sj.baselibrary.utils.ConvertUtils;
import com.sj.baselibrary.utils.FeiShaUtils;
import com.sj.baselibrary.utils.FollowUtils;
import com.sj.baselibrary.utils.LoggingData;
import com.sj.baselibrary.utils.PanoramicRotateManager;
import com.sj.baselibrary.utils.SettingSPUtils;
import com.sj.baselibrary.utils.SharedPreferencesUtils;
import com.sj.baselibrary.utils.SoundPoolUtils;
import com.sj.baselibrary.utils.TFCardUtils;
import com.sj.baselibrary.view.CameraButton;
import com.sj.baselibrary.view.LevelCalibrationDialog;
import com.sj.baselibrary.view.MagStateDialog;
import com.sj.baselibrary.view.SJUnLookDialog;
import com.sj.baselibrary.view.SettingDialogFragment;
import com.sj.baselibrary.view.SlideAnimDialog;
import com.sj.baselibrary.view.SwitchCameraModePopupWindow;
import com.sj.baselibrary.view.TLPSpeedPopupWindow;
import com.sj.baselibrary.view.UnLookDialog;
import com.sj.baselibrary.view.VerticalSeekBar;
import com.sj.baselibrary.view.VoltageSeekBar;
import com.valdelix.baselibrary.helper.FunctionHelper;
import com.valdelix.baselibrary.listeners.OnRecordListener;
import com.valdelix.baselibrary.listeners.OnSwitchVRModeListener;
import com.valdelix.baselibrary.model.OrientationUtils;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.baselibrary.utils.SoundPoolUtil;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.baselibrary.widgets.SlideUnLockView;
import com.valdelix.macrochip.mode.FSFlyStateDataInfoByLS;
import com.valdelix.macrochip.sdk.FSDataUtil;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.view.FunctionPopupWindow;
import com.valdelix.macrochip.sj.gps.pro.view.SurroundDialog;

import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fields here are read and written from three places: tap handlers, the packet parser data(), and
 * onHandleMessage. Flags that data() writes from each status packet (lowPower, height, isSurround,
 * isGoHome, isFlying) gate what the tap handlers allow, so a request is judged against the last
 * packet received.
 */
public class ControlFSHyActivity extends BaseHyControlActivity {

    @BindView(R.id.top_layout)
    RelativeLayout topLayout;
    @BindView(R.id.left_layout)
    LinearLayout leftLayout;
    @BindView(R.id.steering_layout)
    LinearLayout steeringLayout;
    @BindView(R.id.show_angle_btn)
    ImageButton showAngleBtn;//角度控件显示按钮
    @BindView(R.id.iv_cross)
    ImageView ivCross;
    @BindView(R.id.iv_well)
    ImageView ivWell;
    @BindView(R.id.iv_plus_sign)
    ImageView ivPlusSign;
    @BindView(R.id.album_btn)
    CustomButton albumBtn;//相册按钮
    @BindView(R.id.audio_btn)
    CustomButton audioBtn;//声音按钮
    @BindView(R.id.back_btn)
    CustomButton backBtn;
    @BindView(R.id.windows_btn)
    ImageButton windowsBtn;//小窗按钮
    @BindView(R.id.plane_alert_tv)
    TextView planeAlertTv;
    @BindView(R.id.plane_alert_bg)
    RelativeLayout planeAlertBg;
    @BindView(R.id.plane_voltage_iv)
    ImageView planeVoltageIv;
    @BindView(R.id.plane_voltage_tv)
    TextView planeVoltageTv;
    @BindView(R.id.gps_status_iv)
    ImageView gpsStatusIv;
    @BindView(R.id.gps_number_tv)
    TextView gpsValue;
    @BindView(R.id.remote_control_tv)
    TextView remoteControlTv;
    @BindView(R.id.remote_control_iv)
    ImageView remoteControlVIv;
    @BindView(R.id.distance_tv)
    TextView distanceTv;
    @BindView(R.id.height_tv)
    TextView heightTv;
    @BindView(R.id.distance_unit_tv)
    TextView distanceUnitTv;
    @BindView(R.id.height_unit_tv)
    TextView heightUnitTv;
    @BindView(R.id.horizontal_speed_unit_tv)
    TextView horizontalSpeedUnitTv;
    @BindView(R.id.vertical_speed_unit_tv)
    TextView verticalSpeedUnitTv;
    @BindView(R.id.horizontal_speed_tv)
    TextView horizontalSpeedTv;
    @BindView(R.id.vertical_speed_tv)
    TextView verticalSpeedTv;
    @BindView(R.id.video_time_chronometer)
    Chronometer videoTimeChronometer;
    @BindView(R.id.cali_img)
    ImageView ivCaliImg;
    @BindView(R.id.voltage_seek_bar)
    VoltageSeekBar voltageSeekBar;
    @BindView(R.id.sd_stream_layout)
    LinearLayout sdStreamLayout;
    @BindView(R.id.go_home_btn)
    CustomButton goHomeBtn;//一键返航按钮
    @BindView(R.id.function_btn)
    CustomButton functionBtn;//功能按钮
    /**
     * Built in onCreate before initListener registers on it. Its on/off flags for gesture photo,
     * gesture video, VR, track, follow, around, portrait and point are the state that
     * updateFunctionIcon and the function button read, so every start or stop of a feature also
     * has to set the matching flag here.
     */
    FunctionPopupWindow functionPopupWindow;
    @BindView(R.id.ptz_btn)
    CustomButton ptzBtn;//云台按钮
    @BindView(R.id.ptz_layout)
    LinearLayout ptzLayout;
    @BindView(R.id.ptz_seek_bar)
    VerticalSeekBar ptzSeekBar;
    private int ptzValue = 0;
    @BindView(R.id.more)
    ImageView moreBtn;//更多菜单按钮
    @BindView(R.id.btn_camera_mode)
    CustomButton cameraMode;
    /**
     * Exists only while the mode chooser is open from btn_camera_mode; closing it through that
     * button sets it back to null, so each opening builds a fresh popup.
     */
    private SwitchCameraModePopupWindow switchCameraModePopupWindow = null;
    /**
     * Speed factor for time-lapse: passed to timeLapsePhotography and used as the divisor of the
     * on-screen clock. Starts at 10 and changes only through the speed popup's listener.
     */
    private int timeLapsePhotographySpeed = 10;
    private TLPSpeedPopupWindow tlpSpeedPopupWindow = null;
    /**
     * Loaded from SettingSPUtils in updateConfigSetting: showTextAlert decides whether status tips
     * are written to planeAlertTv, and playAudio whether a changed tip also plays a sound.
     */
    private boolean showTextAlert = false;
    private boolean playAudio = true;
    /**
     * Written by data() from each status packet (circle flight or FlyMode 6), not by the surround
     * button, so onSurround and the surround case act on what the aircraft last reported.
     */
    boolean isSurround = false;
    private boolean isFollow = false;
    private boolean isPointFlight = false;
    /**
     * Copied from IsLowVoltage on every status packet; follow, surround and send-point requests
     * refuse to start while it is true.
     */
    boolean lowPower = false;

    private boolean showDefaultMessage = true;
    private boolean isFirst = true;
    private boolean isLevelDismiss = false;
    /**
     * Dismissed and cleared by MESSAGE_LEVEL_DISMISS in onHandleMessage, which does nothing while
     * this is null.
     */
    private LevelCalibrationDialog levelCalibrationDialog;
    private int videoCount = 0;
    private boolean isSteer = false;
    private boolean isPoint = false;
    private boolean isEndFar = false;
    private boolean isEndSky = false;
    private boolean isEndSpiralFly = false;
    private int cameraCount = 0;
    private boolean videoFlag = false;
    private boolean isPointTrack = false;
    private boolean isShowLineMap = false;
    /**
     * Battery voltage from the latest status packet, already divided by ten. The sensor log line
     * in data() prints this value, so it carries the last status reading, not a reading from the
     * log packet.
     */
    private float voltage;
    /**
     * Created on the first magnetometer calibration request and reused afterwards; data() calls
     * show only when it is not already showing.
     */
    private MagStateDialog magStateDialog = null;
    /**
     * True while the camera mode chooser is open; btn_camera_mode uses it to choose between
     * closing and opening.
     */
    private boolean isShowSw = false;

    /**
     * Stops a running recording before the activity is paused. record(false) hands the stop to
     * recordVideo or timeLapsePhotography, whichever matches the shutter's mode.
     */
    @Override
    protected void onPause() {
        if (isRecord) {
            record(false);
        }
        super.onPause();
    }

    /**
     * Surround worker started when surround is confirmed. It is cancelled and set to null one
     * second later, on a surround stop, or when a status packet shows circle flight has ended or
     * navState has gone from 3 to 2.
     */
    FsAroundThread aroundThread;
    /**
     * Order matters: glFrameView comes from super.onCreate, views must be bound before initView
     * and initListener use them, the popup must exist before initListener adds its listeners, and
     * updateConfigSetting writes to bound TextViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // glFrameView is a base-class view; its background is the control image drawn at full
        // alpha, 255 of 255.
        glFrameView.setBackgroundResource(R.drawable.img_control_bg);
        glFrameView.getBackground().setAlpha(255);
        setContentView(R.layout.activity_control_f);
        ButterKnife.bind(this);
        functionPopupWindow = new FunctionPopupWindow(getContext());
        initView();
        initListener();
        updateConfigSetting();
        // Registered last, after every view that onMessage touches is bound.
        EventBus.getDefault().register(this);
    }

    /**
     * Fills the base-class view fields, sets the starting tags and visibilities, and starts the
     * settings poll that the settings reply in data() ends.
     */
    private void initView() {
        // Fills view fields declared in the base class by id. This has to follow setContentView,
        // because findViewById returns null before a layout is set.
        this.handCountDownTv = findViewById(R.id.hand_count_down_tv);
        this.angleView = findViewById(R.id.angle_view);
        this.shutBtn = findViewById(R.id.shut_btn);
        this.photoAnimView = findViewById(R.id.photo_anim_view);
        this.photoReceiveTv = findViewById(R.id.photo_receive_tv);
        this.streamTv = findViewById(R.id.stream_tv);
        this.toFlyBtn = findViewById(R.id.to_fly_btn);
        sdStreamTv = findViewById(R.id.sd_stream_tv);

        // audioBtn's tag holds a Boolean (true shows ic_audio_on) and windowsBtn's tag an Integer
        // (1 = map full screen with the video in the small window, 0 = the reverse). onClick and
        // record cast these tags, so they must be set before any tap.
        audioBtn.setTag(false);
        windowsBtn.setTag(0);

        // The alert line starts visible; updateConfigSetting, called right after initView, hides
        // it again when text hints are turned off in settings.
        planeAlertTv.setVisibility(View.VISIBLE);

        // Requests settings every 300 ms, starting at once, until the 5003 reply (or onDestroy)
        // disposes this subscription.
        mGetSettingDisposable = RxThread.getInstance().getObservable(0L, 300L).subscribe(new FsGetParamConsumer());
        // The remote-control indicator stays hidden on this screen; nothing in this class makes it
        // visible again.
        remoteControlTv.setVisibility(View.GONE);
        remoteControlVIv.setVisibility(View.GONE);
    }

    /**
     * Wires the map's send-point button and the function popup. The popup's onClick(int) handles
     * its grid buttons by id, while its named callbacks (onFar, onTrack, onFollow and the rest)
     * toggle single modes.
     */
    private void initListener() {
        // Hands the map's click to this activity's onClick, which dispatches on the view id, so a
        // view with id send_point_btn gets the same point-flight, height and battery checks as the
        // on-screen button.
        myMapView.setOnSendPointClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ControlFSHyActivity.this.onClick(v);
            }
        });
        functionPopupWindow.setOnFunctionClickListener(new FunctionPopupWindow.OnFunctionClickListener() {
            // ======================================== 功能管理器 ========================================
            @Override
            public void onClick(int id) {
                // Each case returns early on a failed check (no connection, low battery, too low,
                // weak GPS) before any dialog opens, so a refused request changes no state.
                switch(id) {
                    case R.id.filter_btn:
                        showFilterDialog();
                        break;
                    case R.id.fly_line_btn:
                        // 这里只是用作更改UI。
                        if ((Integer)windowsBtn.getTag() != 1) {
                            // Runs only while the video fills the screen (tag not 1): it repeats
                            // the tag-1 branch of windows_btn, making the map full screen and the
                            // video the small window, and records the new layout in windowsBtn's
                            // tag.
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)myMapView.getLayoutParams();
                            // The map fills the frame.
                            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
                            params.height = FrameLayout.LayoutParams.MATCH_PARENT;
                            params.leftMargin = 0;
                            params.bottomMargin = 0;
                            myMapView.setLayoutParams(params);
                            FrameLayout.LayoutParams glParams = (FrameLayout.LayoutParams)glFrameView.getLayoutParams();
                            // The video shrinks to a 142x80 dp view, 13 dp from the left and bottom
                            // edges.
                            glParams.gravity = Gravity.BOTTOM;
                            glParams.width = ViewUtils.dp2px(getContext(), 142.0F);
                            glParams.height = ViewUtils.dp2px(getContext(), 80.0F);
                            glParams.leftMargin = ViewUtils.dp2px(getContext(), 13.0F);
                            glParams.bottomMargin = ViewUtils.dp2px(getContext(), 13.0F);
                            glFrameView.setLayoutParams(glParams);
                            myMapView.setFullScreen(true);
                            // bringToFront moves a child to the end of mLayout's child list, so it
                            // draws above the others. Child 3 goes last first, then four calls on
                            // index 0 move the first four children to the end in turn; the final
                            // stacking depends on how many children mLayout holds.
                            mLayout.getChildAt(3).bringToFront();
                            mLayout.getChildAt(0).bringToFront();
                            mLayout.getChildAt(0).bringToFront();
                            mLayout.getChildAt(0).bringToFront();
                            mLayout.getChildAt(0).bringToFront();
                            ViewUtils.gone(sdStreamLayout);
                            windowsBtn.setTag(1);
                            // The angle button reappears; if the angle view was open it is closed
                            // and both map and video are shown, the same reset windows_btn
                            // performs.
                            showAngleBtn.setVisibility(View.VISIBLE);
                            if (ViewUtils.isVisible(angleView)) {
                                angleView.setVisibility(View.GONE);
                                myMapView.setVisibility(View.VISIBLE);
                                glFrameView.setVisibility(View.VISIBLE);
                            }
                        }

                        // Puts the map into fly-line mode, calls moveMyLocation and hides the
                        // flight and camera controls; windows_btn makes the camera and flight
                        // buttons visible again.
                        myMapView.setFlyLineMode(true);
                        myMapView.moveMyLocation();
                        ViewUtils.gone(toFlyBtn, goHomeBtn, functionBtn, shutBtn, albumBtn, audioBtn, ptzBtn, cameraMode, steeringLayout);
                        break;
                        // 跟随
                    case R.id.follow_btn:
                        if (!MyApplication.getInstance().isConnected()) {
                            showToast(R.string.text_no_connect);
                            return;
                        }

                        // The button toggles. With follow on it turns the follow thread off and
                        // sends Stop and dellAll; otherwise it runs the start checks and asks for
                        // slide confirmation.
                        if (sendFollowThread.isFollow()) {
                            sendFollowThread.setFollow(false);
                            functionPopupWindow.setFollowState(false);
                            updateFunctionIcon();
                            // Stop is sent before dellAll; the surround and point stops send the
                            // same pair in the same order.
                            FeiShaUtils.Stop();
                            FeiShaUtils.dellAll();
                        } else {
                            if (lowPower) {
                                showToast(R.string.low_power_hint);
                                return;
                            }

                            // Needs at least 15 after dividing the raw Altitude by ten, the same
                            // scale as the height field set in data(). For example, an Altitude of
                            // 150 passes, and 100 (giving 10) shows HeightToast instead.
                            if (stateDataInfo.Altitude / 10 < 15) {
                                HeightToast();
                                return;
                            }

                            // Follow also refuses while sendFollowThread reports an accuracy above
                            // 10.0; exactly 10.0 is accepted.
                            if (sendFollowThread.getAccuracy() > 10.0F) {
                                showToast(R.string.weak_satellite_signal);
                                return;
                            }

                            SlideAnimDialog followDialog = new SlideAnimDialog(getContext(), SlideAnimDialog.AnimType.FOLLOW_GPS);
                            followDialog.setTitle(R.string.tips);
                            followDialog.setMessage(R.string.follow_dialog_message);
                            followDialog.setSlideText(R.string.follow_dialog_slide);
                            // Follow is switched on only inside the slide listener, so dismissing the
                            // dialog leaves it off.
                            // Turns follow on only after the slide confirmation. Connection, battery, height and GPS accuracy
                            // were checked before the dialog opened.
                            followDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                                @Override
                                public void onSuccess() {
                                    followDialog.dismiss();
                                    functionPopupWindow.setFollowState(true);
                                    sendFollowThread.setFollow(true);
                                    updateFunctionIcon();
                                }
                            });
                            followDialog.show();
                        }
                        break;
                    case R.id.gesture_video_btn:
                        if (!MyApplication.getInstance().isConnected()) {
                            showToast(R.string.text_no_connect);
                            return;
                        }

                        // One detectorHandThread serves both gesture buttons. When one exists,
                        // either gesture button cancels it, whichever button started it.
                        if (detectorHandThread == null) {
                            UnLookDialog gestureVideoDialog = new UnLookDialog(getContext());
                            gestureVideoDialog.setIcon(R.drawable.ic_unlock_gesture);
                            gestureVideoDialog.setTitle(R.string.tips);
                            gestureVideoDialog.setMessage(getDetectorHandDialogTitle());
                            gestureVideoDialog.setSlideText(R.string.detector_hand_dialog_message);
                            gestureVideoDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                                @Override
                                public void onSuccess() {
                                    gestureVideoDialog.dismiss();
                                    // The detector posts to myHandler. Type 0 is set here for the
                                    // video button and type 1 in the photo case below, and the
                                    // thread starts only after its type is set.
                                    detectorHandThread = new DetectorHandThread(myHandler);
                                    detectorHandThread.setDetectorType(0);
                                    detectorHandThread.start();
                                    functionPopupWindow.setGestureVideoState(true);
                                    updateFunctionIcon();
                                }
                            });
                            gestureVideoDialog.show();
                        } else {
                            detectorHandThread.cancel();
                            detectorHandThread = null;
                            functionPopupWindow.setGestureVideoState(false);
                            updateFunctionIcon();
                        }
                        break;
                    case R.id.gesture_photo_btn:
                        if (!MyApplication.getInstance().isConnected()) {
                            showToast(R.string.text_no_connect);
                            return;
                        }

                        if (detectorHandThread == null) {
                            UnLookDialog gesturePhotoDialog = new UnLookDialog(getContext());
                            gesturePhotoDialog.setIcon(R.drawable.ic_unlock_gesture);
                            gesturePhotoDialog.setTitle(R.string.tips);
                            gesturePhotoDialog.setMessage(getDetectorHandDialogTitle());
                            gesturePhotoDialog.setSlideText(R.string.detector_hand_dialog_message);
                            gesturePhotoDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                                @Override
                                public void onSuccess() {
                                    gesturePhotoDialog.dismiss();
                                    detectorHandThread = new DetectorHandThread(myHandler);
                                    detectorHandThread.setDetectorType(1);
                                    detectorHandThread.start();
                                    functionPopupWindow.setGesturePhotoState(true);
                                    updateFunctionIcon();
                                }
                            });
                            gesturePhotoDialog.show();
                        } else {
                            detectorHandThread.cancel();
                            detectorHandThread = null;
                            functionPopupWindow.setGesturePhotoState(false);
                            updateFunctionIcon();
                        }
                        break;
                    case R.id.zoom_btn:
                        showZoomDialog();
                        break;
                    case R.id.surround_btn:
                        if (!SJBaseApplication.getInstance().isConnected()) {
                            showToast(R.string.text_no_connect);
                            return;
                        }

                        // isSurround comes from status packets, so the stop branch runs only after
                        // the aircraft has reported circle flight. Stopping cancels a
                        // still-pending aroundThread before sending Stop and dellAll.
                        if (isSurround) {
                            if (aroundThread != null) {
                                aroundThread.cancel();
                                aroundThread = null;
                            }

                            FeiShaUtils.Stop();
                            FeiShaUtils.dellAll();
                            functionPopupWindow.setSurroundState(false);
                            updateFunctionIcon();
                        } else {
                            if (lowPower) {
                                showToast(R.string.low_power_hint);
                                return;
                            }

                            // height is the raw Altitude divided by ten from the last status
                            // packet; below 15 surround is refused with the height toast.
                            if (height < 15.0F) {
                                HeightToast();
                                return;
                            }

                            // The dialog is shown before its listener is set; the worker starts
                            // only on slide success.
                            SurroundDialog surroundDialog = new SurroundDialog(getContext());
                            surroundDialog.show();
                            surroundDialog.setOnUnLockListener(() -> {
                                surroundDialog.dismiss();
                                // Builds the surround worker from the latest raw status values,
                                // unscaled: Altitude as received and Lat/Lon in the 1e7-scaled
                                // form that data() divides before display, with radius 5.
                                aroundThread = new FsAroundThread();
                                aroundThread.setRadius(5);
                                aroundThread.setData(stateDataInfo.Altitude, stateDataInfo.Lat, stateDataInfo.Lon);
                                aroundThread.start();
                                functionPopupWindow.setSurroundState(true);
                                updateFunctionIcon();
                                // Schedules the Runnable below to cancel aroundThread after 1000 ms.
                                // Posted one second after surround starts; it cancels aroundThread and clears the field.
                                myHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (aroundThread != null) {
                                            aroundThread.cancel();
                                            aroundThread = null;
                                        }

                                    }
                                }, 1000L);
                            });
                        }
                        break;
                    case R.id.track_btn:
                        if (!SJBaseApplication.getInstance().isConnected()) {
                            showToast(R.string.text_no_connect);
                            return;
                        }

                        // trackThread doubles as the on/off state for image tracking here: null
                        // means off.
                        if (trackThread == null) {
                            SlideAnimDialog trackDialog = new SlideAnimDialog(getContext(), SlideAnimDialog.AnimType.FOLLOW_IMAGE);
                            trackDialog.setTitle(R.string.tips);
                            trackDialog.setMessage(R.string.track_dialog_message);
                            trackDialog.setSlideText(R.string.track_dialog_slide);
                            trackDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                                @Override
                                public void onSuccess() {
                                    trackDialog.dismiss();
                                    // startSendControl is called before sendControlThread is cast
                                    // and used. Rotation is zeroed and image follow turned on
                                    // before the tracker starts posting to myHandler.
                                    startSendControl();
                                    ((FSSendControlThread)sendControlThread).setRotate(0);
                                    ((FSSendControlThread)sendControlThread).setImageFollow(true);
                                    trackThread = new TrackThread(myHandler);
                                    trackThread.start();
                                    functionPopupWindow.setTrackState(true);
                                    followView.setTouch(true);
                                    updateFunctionIcon();
                                }
                            });
                            trackDialog.show();
                        } else {
                            // Stopping also clears the static TrackThread.isImageFollow flag,
                            // which outlives this thread instance. It then ends PID following and
                            // zeroes rotation.
                            trackThread.cancel();
                            trackThread = null;
                            TrackThread.isImageFollow = false;
                            functionPopupWindow.setTrackState(false);
                            followView.setTouch(false);
                            FollowUtils.cancelPid();
                            ((FSSendControlThread)sendControlThread).setImageFollow(false);
                            if (sendControlThread != null) {
                                sendControlThread.setRotate(0);
                            }

                            // MESSAGE_CLEAR_TRACK_BOX after 200 ms and MESSAGE_RESET_ROTATE after
                            // 1000 ms have no case in this class's onHandleMessage, so only
                            // super.onHandleMessage can act on them.
                            myHandler.sendEmptyMessageDelayed(MESSAGE_CLEAR_TRACK_BOX, 200L);
                            myHandler.sendEmptyMessageDelayed(MESSAGE_RESET_ROTATE, 1000L);
                        }
                        break;
                    case R.id.music_btn:
                        if (!MyApplication.getInstance().isConnected()) {
                            showToast(R.string.text_no_connect);
                            return;
                        }

                        // Switches to the edit-mode screen: the control content is hidden,
                        // editModeView is attached to mLayout, and the map is hidden and paused.
                        contentView.setVisibility(View.GONE);
                        editModeView.setVisibility(View.VISIBLE);
                        mLayout.addView(editModeView);
                        myMapView.setVisibility(View.GONE);
                        myMapView.onPause();
                        break;
                    case R.id.vr_btn:
                        if (!MyApplication.getInstance().isConnected()) {
                            showToast(R.string.text_no_connect);
                            return;
                        }

                        // The popup's VR state is updated by the callback, not here.
                        // Relays VR mode changes to the function popup so its VR button shows the mode actually in effect.
                        FunctionHelper.switchVRMode(new OnSwitchVRModeListener() {
                            @Override
                            public void onOpen() {
                                functionPopupWindow.setVrState(true);
                            }

                            @Override
                            public void onClose() {
                                functionPopupWindow.setVrState(false);
                            }
                        });
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onPoint() {
                // Stops a waypoint mission only while isPoint is set; it then resets the popup
                // flag and the function icon.
                if (isPoint) {
                    FeiShaUtils.Stop();
                    FeiShaUtils.dellAll();
                    functionPopupWindow.setPoint(false);
                    updateFunctionIcon();
                    functionBtn.setImageResource(R.drawable.icon_function);
                }
            }

            @Override
            public void onFlyLine() {
                showSendFsPointDialog();
            }

            @Override
            public void onFar() {
                // One-shot command: setFarFly(2) holds for 2 s, then MESSAGE_FAR_FLY sets it back
                // to 0. The pending reset is removed first, so the window restarts: taps at 0 s
                // and 1.5 s keep the value at 2 until 3.5 s.
                if (!isEndFar && sendControlThread != null) {
                    ((SendHyControlThread) sendControlThread).setFarFly(2);
                    myHandler.removeMessages(MESSAGE_FAR_FLY);
                    myHandler.sendEmptyMessageDelayed(MESSAGE_FAR_FLY, 2000);
                }
            }

            @Override
            public void onSky() {
                // Same pattern as onFar, with value 1 and MESSAGE_SKY_FLY; isEndSky, when true,
                // blocks the request.
                if (!isEndSky && sendControlThread != null) {
                    ((SendHyControlThread) sendControlThread).setSkyFly(1);
                    myHandler.removeMessages(MESSAGE_SKY_FLY);
                    myHandler.sendEmptyMessageDelayed(MESSAGE_SKY_FLY, 2000);
                }
            }

            @Override
            public void onSpiralFly() {
                // Same pattern with setSpiralFly(2), reset to 0 by MESSAGE_SPIRAL_FLY 2 s after
                // the last tap.
                if (!isEndSpiralFly && sendControlThread != null) {
                    ((SendHyControlThread) sendControlThread).setSpiralFly(2);
                    myHandler.removeMessages(MESSAGE_SPIRAL_FLY);
                    myHandler.sendEmptyMessageDelayed(MESSAGE_SPIRAL_FLY, 2000);
                }
            }

            @Override
            public void onSurround() {
                // Acts only while the aircraft reports surround. It cancels the local worker,
                // sends Stop and dellAll, and sets the plain function icon directly after
                // updateFunctionIcon.
                if (isSurround) {
                    if (aroundThread != null) {
                        aroundThread.cancel();
                        aroundThread = null;
                    }
                    FeiShaUtils.Stop();
                    FeiShaUtils.dellAll();
                    functionPopupWindow.setSurroundState(false);
                    updateFunctionIcon();
                    functionBtn.setImageResource(R.drawable.icon_function);
                }
            }

            @Override
            public void onTrack() {
                // Tracking is refused while isLaserVideo is set. Starting it turns off fly-line
                // mode and ends gesture detection before startTrack runs.
                if (isLaserVideo) {
                    showToast(R.string.checking_tracking);
                    return;
                }
                if (functionPopupWindow.isTrack()) {
                    functionPopupWindow.setTrackState(false);
                    followView.setTouch(false);
                    FollowUtils.cancelPid();
                    if (sendControlThread != null) {
                        sendControlThread.setRotate(0);
                    }
                    myHandler.sendEmptyMessageDelayed(MESSAGE_CLEAR_TRACK_BOX, 200);
                    myHandler.sendEmptyMessageDelayed(MESSAGE_RESET_ROTATE, 1000);
                    trackThread.cancel();
                    trackThread = null;
                    TrackThread.isImageFollow = false;
                } else {
                    functionPopupWindow.setTrackState(true);
                    isFlyLine = false;
                    followView.setEnable(true);

                    if (functionPopupWindow.isGesturePhoto()) {
                        functionPopupWindow.setGesturePhotoState(false);
                        functionPopupWindow.setGestureVideoState(false);
                        detectorHandThread.cancel();
                        detectorHandThread = null;
                    }
                    if (functionPopupWindow.isGestureVideo()) {
                        functionPopupWindow.setGestureVideoState(false);
                        detectorHandThread.cancel();
                        detectorHandThread = null;
                    }
                    startTrack();
                }
            }

            @Override
            public void onGesturePhoto() {
                if (isShowLineMap) {
                    showToast(R.string.update_map_message);
                    return;
                }

                // The two gesture modes exclude each other: this callback does nothing while
                // gesture video is on. Turning photo mode on replaces any existing detector with a
                // new one.
                if (!functionPopupWindow.isGestureVideo()) {
                    if (functionPopupWindow.isGesturePhoto()) {
                        functionPopupWindow.setGesturePhotoState(false);
                        detectorHandThread.cancel();
                        detectorHandThread = null;
                    } else {
                        functionPopupWindow.setGesturePhotoState(true);
                        if (detectorHandThread == null) {
                            // startDetectorHandThread must leave a new thread in
                            // detectorHandThread, because start and setVideo are called on it
                            // right after.
                            startDetectorHandThread();
                        } else {
                            detectorHandThread.cancel();
                            detectorHandThread = null;
                            startDetectorHandThread();
                        }
                        detectorHandThread.start();
                        detectorHandThread.setVideo(false);
                    }
                }
            }

            @Override
            public void onGestureVideo() {
                if (isShowLineMap) {
                    showToast(R.string.update_map_message);
                    return;
                }
                if (!functionPopupWindow.isGesturePhoto()) {
                    if (functionPopupWindow.isGestureVideo()) {
                        functionPopupWindow.setGestureVideoState(false);
                        detectorHandThread.cancel();
                        detectorHandThread = null;
                    } else {
                        functionPopupWindow.setGestureVideoState(true);
                        // Copies the shutter's recording state into isRecord, so isRecord matches
                        // the button before the video detector starts.
                        isRecord = ((CameraButton) shutBtn).isRecord();
                        if (detectorHandThread == null) {
                            startDetectorHandThread();
                        } else {
                            detectorHandThread.cancel();
                            detectorHandThread = null;
                            startDetectorHandThread();
                        }
                        detectorHandThread.start();
                        detectorHandThread.setVideo(true);
                    }
                }
            }

            @Override
            public void onFollow() {
                // Image follow is refused while isLaserVideo is set. Starting it ends gesture
                // detection and fly-line mode; stopping it also ends PID following and disables
                // the follow view.
                if (isLaserVideo) {
                    showToast(R.string.laser_onfollow);
                    return;
                }
                if (functionPopupWindow.isFollow()) {
                    functionPopupWindow.setFollowState(false);
                    FollowUtils.cancelPid();
                    cancelFollowImage();
                    followView.setEnable(false);
                    followView.setTouch(false);
                } else {
                    if (functionPopupWindow.isGesturePhoto()) {
                        functionPopupWindow.setGesturePhotoState(false);
                        functionPopupWindow.setGestureVideoState(false);
                        detectorHandThread.cancel();
                        detectorHandThread = null;
                    }
                    if (functionPopupWindow.isGestureVideo()) {
                        functionPopupWindow.setGestureVideoState(false);
                        detectorHandThread.cancel();
                        detectorHandThread = null;
                    }
                    startFollowImage();
                    isFlyLine = false;
                    followView.setEnable(true);

                    functionPopupWindow.setFollowState(true);
                }
            }

            @Override
            public void onVR() {
                // Opening VR also ends gesture detection, photo or video; closing only clears the
                // popup's VR flag.
                FunctionHelper.switchVRMode(new OnSwitchVRModeListener() {
                    @Override
                    public void onOpen() {
                        functionPopupWindow.setVrState(true);
                        if (functionPopupWindow.isGesturePhoto()) {
                            functionPopupWindow.setGesturePhotoState(false);
                            functionPopupWindow.setGestureVideoState(false);
                            detectorHandThread.cancel();
                            detectorHandThread = null;
                        }
                        if (functionPopupWindow.isGestureVideo()) {
                            functionPopupWindow.setGestureVideoState(false);
                            detectorHandThread.cancel();
                            detectorHandThread = null;
                        }
                    }

                    @Override
                    public void onClose() {
                        functionPopupWindow.setVrState(false);
                    }
                });
            }

            @Override
            public void onItemClick() {
                follow();
            }

            @Override
            public void onPortrait() {
                // Toggles between landscape and portrait and keeps the popup's portrait flag in
                // step with the requested orientation.
                if (functionPopupWindow.isPortrait()) {
                    functionPopupWindow.setPortrait(false);
                    FunctionHelper.screenOrientation(OrientationUtils.ScreenOrientation.LANDSCAPE);
                } else {
                    functionPopupWindow.setPortrait(true);
                    FunctionHelper.screenOrientation(OrientationUtils.ScreenOrientation.PORTRAIT);
                    //竖屏在主屏显示
                    myMapView.setShowMapView(true);
                }
            }
        });
        functionPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                LogUtils.i("----onDismiss---");
                // Whatever changed inside the popup, the function button icon is recomputed when
                // it closes.
                updateFunctionIcon();
            }
        });
    }

    /**
     * 更新更多功能icon
     */
    final void updateFunctionIcon() {
        // Picks one icon by fixed priority: gesture photo, gesture video, VR, track, follow,
        // around, portrait, then the plain icon. For example, with VR and track both on, the VR
        // icon shows.
        if (functionPopupWindow.isGesturePhoto()) {
            functionBtn.setImageResource(R.drawable.ic_gesture_on);
        } else if (functionPopupWindow.isGestureVideo()) {
            functionBtn.setImageResource(R.drawable.ic_gesture_video_on);
        } else if (functionPopupWindow.isVr()) {
            functionBtn.setImageResource(R.drawable.ic_vr_on);
        } else if (functionPopupWindow.isTrack()) {
            functionBtn.setImageResource(R.drawable.ic_track_on);
        } else if (functionPopupWindow.isFollow()) {
            functionBtn.setImageResource(R.drawable.ic_gps_follow_on);
        } else if(functionPopupWindow.isAround()){
            functionBtn.setImageResource(R.drawable.ic_function_around_on);
        } else if (functionPopupWindow.isPortrait()) {
            functionBtn.setImageResource(R.drawable.ic_function_screen_press);
        } else {
            functionBtn.setImageResource(R.drawable.icon_function);
        }
    }

    @Optional
    @OnClick({R.id.back_btn, R.id.go_home_btn, R.id.btn_camera_mode, R.id.btn_camera_mode_photo, R.id.btn_camera_mode_video,
            R.id.btn_camera_mode_panoramic, R.id.btn_camera_mode_time_lapse_photography, R.id.more, R.id.ptz_btn,
            R.id.send_point_btn, R.id.function_btn, R.id.show_angle_btn, R.id.windows_btn, R.id.sd_stream_tv,
            R.id.album_btn, R.id.audio_btn, R.id.shut_btn, R.id.to_fly_btn})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_camera_mode:
                // Opening or closing the mode chooser first closes the time-lapse speed popup, so
                // the two are not open together.
                if (tlpSpeedPopupWindow != null && tlpSpeedPopupWindow.isShowing()) {
                    tlpSpeedPopupWindow.dismiss();
                }
                if (isShowSw) {
                    isShowSw = false;
                    switchCameraModePopupWindow.dismiss();
                    switchCameraModePopupWindow = null;
                } else {
                    if (switchCameraModePopupWindow == null) {
                        switchCameraModePopupWindow = new SwitchCameraModePopupWindow(getContext());
                        // Mode buttons inside the popup call back into this method and land in the
                        // btn_camera_mode_* cases below.
                        switchCameraModePopupWindow.setOnClickListener(this::onClick);
                        isShowSw = true;
                        switchCameraModePopupWindow.show(v);
                    }
                }
                break;
            case R.id.btn_camera_mode_photo:
                // isPhoto decides the shutter path outside panoramic mode: true takes a photo,
                // false toggles recording. Within recording, the CameraButton mode chooses between
                // video and time-lapse.
                isPhoto = true;
                cameraMode.setImageResource(R.drawable.ic_camera_mode_photo);
                ((CameraButton) shutBtn).switchMode(CameraButton.Mode.PHOTO);
                break;
            case R.id.btn_camera_mode_video:
                isPhoto = false;
                cameraMode.setImageResource(R.drawable.ic_camera_mode_video);
                ((CameraButton) shutBtn).switchMode(CameraButton.Mode.VIDEO);
                break;
            case R.id.btn_camera_mode_time_lapse_photography:
                isPhoto = false;
                cameraMode.setImageResource(R.drawable.ic_camera_mode_time_lapse_photography);
                ((CameraButton) shutBtn).switchMode(CameraButton.Mode.TIME_LAPSE_PHOTOGRAPHY);
                // The speed popup is created once and reused, so the chosen speed persists, and it
                // opens each time time-lapse is picked. Entering time-lapse ends gesture detection
                // and clears whichever gesture flag was set.
                if (tlpSpeedPopupWindow == null) {
                    tlpSpeedPopupWindow = new TLPSpeedPopupWindow(getContext(), timeLapsePhotographySpeed);
                    tlpSpeedPopupWindow.setOnSpeedChangeListener(new TLPSpeedPopupWindow.OnSpeedChangeListener() {
                        @Override
                        public void onSpeedChange(int speed) {
                            timeLapsePhotographySpeed = speed;
                        }
                    });
                }
                if (!tlpSpeedPopupWindow.isShowing()) {
                    tlpSpeedPopupWindow.show(v);
                }
                if (detectorHandThread != null) {
                    detectorHandThread.cancel();
                    detectorHandThread = null;
                    if (functionPopupWindow.isGesturePhoto()) {
                        functionPopupWindow.setGesturePhotoState(false);
                    }
                    if (functionPopupWindow.isGestureVideo()) {
                        functionPopupWindow.setGestureVideoState(false);
                    }
                }
                updateFunctionIcon();
                break;
            case R.id.btn_camera_mode_panoramic:
                cameraMode.setImageResource(R.drawable.ic_camera_mode_all_picture);
                // Panoramic mode only shows a hint here; shooting starts from the shutter.
                // Entering it ends gesture detection and image tracking.
                SlideAnimDialog slideAnimDialog = new SlideAnimDialog(getContext(), SlideAnimDialog.AnimType.PANORAMIC_PHOTOGRAPHY);
                slideAnimDialog.setTitle(R.string.tips);
                slideAnimDialog.setMessage(R.string.text_panoramic_hint);
                slideAnimDialog.show();
                ((CameraButton) shutBtn).switchMode(CameraButton.Mode.PANORAMIC);
                if (detectorHandThread != null) {
                    detectorHandThread.cancel();
                    detectorHandThread = null;
                    if (functionPopupWindow.isGesturePhoto()) {
                        functionPopupWindow.setGesturePhotoState(false);
                    }
                    if (functionPopupWindow.isGestureVideo()) {
                        functionPopupWindow.setGestureVideoState(false);
                    }
                }
                if (trackThread != null) {
                    trackThread.cancel();
                    trackThread = null;
                    functionPopupWindow.setTrackState(false);
                    followView.setTouch(false);
                    FollowUtils.cancelPid();
                    if (sendControlThread != null) {
                        sendControlThread.setRotate(0);
                    }
                    myHandler.sendEmptyMessageDelayed(MESSAGE_CLEAR_TRACK_BOX, 200);
                    myHandler.sendEmptyMessageDelayed(MESSAGE_RESET_ROTATE, 1000);
                }
                updateFunctionIcon();
                break;
            case R.id.send_point_btn:
                // Waypoint sending is refused while isPointFlight is set, below a height of 15, or
                // on low battery; showSendFsPointDialog then checks that the map holds points.
                if (isPointFlight) {
                    return;
                }
                if (height < 15.0f) {
                    HeightToast();
                    return;
                }
                if (lowPower) {
                    showToast(R.string.low_power_hint);
                    return;
                }
                showSendFsPointDialog();
                break;
            case R.id.sd_stream_tv:
                showSdDeleteDialog();
                break;
            // With any mode on, the function button acts as a stop button and turns off the first
            // active one in this order: gesture photo, gesture video, VR, portrait, track, follow,
            // around, point. Only with none active does it open the popup.
            case R.id.function_btn:
                if (functionPopupWindow.isGesturePhoto()) {
                    detectorHandThread.cancel();
                    detectorHandThread = null;
                    functionPopupWindow.setGesturePhotoState(false);
                    functionBtn.setImageResource(R.drawable.icon_function);
                } else if (functionPopupWindow.isGestureVideo()) {
                    detectorHandThread.cancel();
                    detectorHandThread = null;
                    functionPopupWindow.setGestureVideoState(false);
                    functionBtn.setImageResource(R.drawable.icon_function);
                } else if (functionPopupWindow.isVr()) {
                    FunctionHelper.switchVRMode(new OnSwitchVRModeListener() {
                        @Override
                        public void onOpen() {
                            functionPopupWindow.setVrState(true);
                        }

                        @Override
                        public void onClose() {
                            functionPopupWindow.setVrState(false);
                        }
                    });
                    functionBtn.setImageResource(R.drawable.icon_function);
                } else if (functionPopupWindow.isPortrait()) {
                    functionPopupWindow.setPortrait(false);
                    FunctionHelper.screenOrientation(OrientationUtils.ScreenOrientation.LANDSCAPE);
                    functionBtn.setImageResource(R.drawable.icon_function);
                } else if (functionPopupWindow.isTrack()) {
                    trackThread.cancel();
                    trackThread = null;
                    TrackThread.isImageFollow = false;
                    functionPopupWindow.setTrackState(false);
                    followView.setTouch(false);
                    FollowUtils.cancelPid();
                    if (sendControlThread != null) {
                        sendControlThread.setRotate(0);
                    }
                    myHandler.sendEmptyMessageDelayed(MESSAGE_CLEAR_TRACK_BOX, 200);
                    myHandler.sendEmptyMessageDelayed(MESSAGE_RESET_ROTATE, 1000);
                    functionBtn.setImageResource(R.drawable.icon_function);
                } else if (functionPopupWindow.isFollow()) {
                    functionPopupWindow.setFollowState(false);
                    updateFunctionIcon();
                    FollowUtils.cancelPid();
                    cancelFollowImage();
                    followView.setEnable(false);
                    followView.setTouch(false);
                    sendFollowThread.setFollow(false);
                    FeiShaUtils.Stop();
                    FeiShaUtils.dellAll();
                    functionBtn.setImageResource(R.drawable.icon_function);
                } else if (functionPopupWindow.isAround()) {
                    if (aroundThread != null) {
                        aroundThread.cancel();
                        aroundThread = null;
                    }
                    FeiShaUtils.Stop();
                    FeiShaUtils.dellAll();
                    functionPopupWindow.setSurroundState(false);
                    updateFunctionIcon();
                    functionBtn.setImageResource(R.drawable.icon_function);
                } else if (functionPopupWindow.isPoint()) {
                    FeiShaUtils.Stop();
                    FeiShaUtils.dellAll();
                    functionPopupWindow.setPoint(false);
                    updateFunctionIcon();
                    functionBtn.setImageResource(R.drawable.icon_function);
                } else {
                    functionPopupWindow.show(findViewById(R.id.function_btn));
                }
                break;
            case R.id.ptz_btn:
                showPTZDialog();
                break;
            case R.id.more: {
                SJBaseApplication.setTFResolution(16);
                // Opens the settings sheet; when it closes, updateConfigSetting reloads the units,
                // the alert and audio choices and the fly-line option.
                SettingDialogFragment fragment = new SettingDialogFragment();
                fragment.setOnDismissListener(new SettingDialogFragment.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        updateConfigSetting();
                    }
                });
                fragment.show(getSupportFragmentManager(), "setting");
                break;
            }
            case R.id.show_angle_btn:
                // Shows the attitude view in place of the small window: with tag 1 (map full
                // screen) the small video is hidden, otherwise the small map.
                if (!ViewUtils.isVisible(angleView)) {
                    angleView.setVisibility(View.VISIBLE);
                    showAngleBtn.setVisibility(View.GONE);
                    if ((Integer) windowsBtn.getTag() == 1) {
                        this.glFrameView.setVisibility(View.GONE);
                    } else {
                        this.myMapView.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.audio_btn:
                // The tag is the stored audio choice and the icon follows it; record reads the
                // same tag when a recording starts.
                boolean isOpen = (boolean) audioBtn.getTag();
                if (isOpen) {
                    audioBtn.setImageResource(R.drawable.ic_audio_off);
                    audioBtn.setTag(false);
                } else {
                    audioBtn.setImageResource(R.drawable.ic_audio_on);
                    audioBtn.setTag(true);
                }
                break;
            case R.id.album_btn:
                startActivity(MediaActivity.intent(getContext(), MyApplication.SAVE_PATH));
                break;
            case R.id.shut_btn:
                // The shutter needs a connection. Photo, recording, time-lapse and panorama all
                // start from here, including presses triggered by packets and handler messages
                // through callOnClick.
                if (!MyApplication.getInstance().isConnected()) {
                    showToast(R.string.text_no_connect);
                    return;
                }
                if (switchCameraModePopupWindow != null && switchCameraModePopupWindow.isShowing()) {
                    switchCameraModePopupWindow.dismiss();
                }
                if (tlpSpeedPopupWindow != null && tlpSpeedPopupWindow.isShowing()) {
                    tlpSpeedPopupWindow.dismiss();
                }
                // The mode icon is re-synced from the CameraButton's current mode on every shutter
                // press.
                if (((CameraButton) shutBtn).getMode() == CameraButton.Mode.PHOTO) {
                    cameraMode.setImageResource(R.drawable.ic_camera_mode_photo);
                } else if (((CameraButton) shutBtn).getMode() == CameraButton.Mode.VIDEO) {
                    cameraMode.setImageResource(R.drawable.ic_camera_mode_video);
                } else if (((CameraButton) shutBtn).getMode() == CameraButton.Mode.TIME_LAPSE_PHOTOGRAPHY) {
                    cameraMode.setImageResource(R.drawable.ic_camera_mode_time_lapse_photography);
                } else if (((CameraButton) shutBtn).getMode() == CameraButton.Mode.PANORAMIC) {
                    cameraMode.setImageResource(R.drawable.ic_camera_mode_all_picture);
                }
                // In panoramic mode the shutter toggles the rotation: start when
                // PanoramicRotateManager is idle, stop when it is running. The listener is set
                // again before each start.
                if (((CameraButton) shutBtn).getMode() == CameraButton.Mode.PANORAMIC) {
                    if (!PanoramicRotateManager.getInstance().isStarted()) {
                        PanoramicRotateManager.getInstance().setOnStateListener(new PanoramicRotateManager.OnStateListener() {
                            @Override
                            public void onStartDrawing() {
                                // When drawing starts, tracking and gestures are cancelled and the
                                // popup's feature buttons, album, mode and audio buttons are
                                // disabled until onStitchFinish enables them again.
                                cancelTrack();
                                cancelGesture();

                                functionPopupWindow.setGesturePhotoEnabled(false);
                                functionPopupWindow.setGestureVideoEnabled(false);
                                functionPopupWindow.setFollowEnabled(false);
                                functionPopupWindow.setTrackEnabled(false);
                                functionPopupWindow.setFlyLineEnabled(false);
                                functionPopupWindow.setFarFlyEnabled(false);
                                functionPopupWindow.setSkyFlyEnabled(false);
                                functionPopupWindow.setSpiralFlyEnabled(false);
                                functionPopupWindow.setSurroundBtnEnabled(false);

                                updateFunctionIcon();
                                ((CameraButton) shutBtn).setRecordState(true);
                                ViewUtils.setEnabledByAlpha(albumBtn, false);
                                ViewUtils.setEnabledByAlpha(cameraMode, false);
                                ViewUtils.setEnabledByAlpha(audioBtn, false);
                                if (sendControlThread != null) {
                                    ((SendHyControlThread) sendControlThread).setVisionFollow(true);
                                }
                            }

                            @Override
                            public void onStitchPercentage(float percentage) {
                                videoTimeChronometer.setVisibility(View.VISIBLE);
                                // Shows stitch progress as a whole percent; 0.375 becomes 37
                                // because the cast truncates.
                                videoTimeChronometer.setText(String.format(Locale.ENGLISH, "%d%%", (int) (percentage * 100)));
                            }

                            @Override
                            public void onStitchRotate(boolean isStart) {
                                LogUtils.d("PanoramicRotateManager ", isStart);
                                // Rotation is requested only while the manager reports rotating:
                                // startSendControl runs first, then value 40 is sent. When
                                // rotation stops, 64 is sent, the same value cancelTrack and
                                // onStartStitch use.
                                if (isStart) {
                                    startSendControl();
                                    if(sendControlThread != null){
                                        sendControlThread.setRotate(40);
                                    }
                                } else {
                                    if(sendControlThread != null){
                                        sendControlThread.setRotate(64);
                                    }
                                }
                            }

                            @Override
                            public void onStartStitch() {
                                // Stitching sends rotate 64, turns vision follow off and locks the
                                // shutter until onStitchFinish.
                                if(sendControlThread != null){
                                    sendControlThread.setRotate(64);
                                }
                                if (sendControlThread != null) {
                                    ((SendHyControlThread) sendControlThread).setVisionFollow(false);
                                }
                                ((CameraButton) shutBtn).setRecordState(false);
                                ViewUtils.setEnabledByAlpha(shutBtn, false);
                            }

                            @Override
                            public void onStitchFinish(boolean isSuccess) {
                                // Restores every control disabled during drawing and stitching and
                                // hides the progress text.
                                ViewUtils.setEnabledByAlpha(albumBtn, true);
                                ViewUtils.setEnabledByAlpha(cameraMode, true);
                                ViewUtils.setEnabledByAlpha(audioBtn, true);
                                ViewUtils.setEnabledByAlpha(shutBtn, true);
                                ViewUtils.setEnabledByAlpha(shutBtn, true);

                                functionPopupWindow.setGesturePhotoEnabled(true);
                                functionPopupWindow.setGestureVideoEnabled(true);
                                functionPopupWindow.setFollowEnabled(true);
                                functionPopupWindow.setTrackEnabled(true);
                                functionPopupWindow.setFlyLineEnabled(true);
                                functionPopupWindow.setFarFlyEnabled(true);
                                functionPopupWindow.setSkyFlyEnabled(true);
                                functionPopupWindow.setSpiralFlyEnabled(true);
                                functionPopupWindow.setSurroundBtnEnabled(true);

                                videoTimeChronometer.setVisibility(View.GONE);
                                // The rotate reset is posted with two delays in series: this
                                // runnable runs after 1 s and, if sendControlThread exists then,
                                // queues MESSAGE_RESET_ROTATE for another 1 s, about 2 s after the
                                // stitch ends.
                                myHandler.postDelayed(() -> {
                                    if (sendControlThread != null) {
                                        myHandler.sendEmptyMessageDelayed(MESSAGE_RESET_ROTATE, 1000);
                                    }
                                }, 1000);
                                if (isSuccess) {
                                    showToast(R.string.text_panoramic_success);
                                } else {
                                    showToast(R.string.text_panoramic_fail);
                                }
                            }
                        });
                        PanoramicRotateManager.getInstance().start();
                    } else {
                        PanoramicRotateManager.getInstance().stop();
                    }
                } else {
                    // Queries the TF card status before each photo or recording toggle.
                    TFCardUtils.getStatus();
                    if (isPhoto) {
                        photograph();
                    } else {
                        // Each tap flips isRecord and passes the new value to record, so taps
                        // alternate between start and stop.
                        isRecord = !isRecord;
                        record(isRecord);
                    }
                }
                break;
            case R.id.to_fly_btn:
                // isFlying comes from data() (motors unlocked and height at least 1.0). When
                // flying, the button lands after confirmation; otherwise it opens the takeoff
                // dialog.
                if (isFlying) {
                    UnLookDialog landDialog = new UnLookDialog(getContext());
                    landDialog.setIcon(R.drawable.ic_unlock_land);
                    landDialog.setTitle(R.string.to_land_dialog_title);
                    landDialog.setMessage(R.string.to_land_dialog_message);
                    landDialog.setSlideText(R.string.to_land_dialog_slide);
                    landDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                        @Override
                        public void onSuccess() {
                            landDialog.dismiss();
                            FeiShaUtils.land();
                        }
                    });
                    landDialog.show();
                } else {
                    SJUnLookDialog unLockDialog = new SJUnLookDialog(getContext());
                    unLockDialog.setIcon(R.drawable.ic_unlock_fly);
                    unLockDialog.setTitle(R.string.to_fly_dialog_title);
                    unLockDialog.setMessage(R.string.to_fly_dialog_message);
                    unLockDialog.setSlideText(getString(R.string.text_slide_lock));
                    // Sliding only sends unLock and leaves the dialog open; takeoff is sent from
                    // the listener registered through cancelClickListener, which also closes the
                    // dialog.
                    unLockDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                        @Override
                        public void onSuccess() {
                            FeiShaUtils.unLock();
                        }
                    });
                    unLockDialog.cancelClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            unLockDialog.dismiss();
                            FeiShaUtils.tackOff();
                        }
                    });
                    unLockDialog.show();
                }
                break;
            case R.id.windows_btn:

                // If the attitude view is open, this tap only closes it and shows both windows
                // again; the layout swap needs another tap.
                showAngleBtn.setVisibility(View.VISIBLE);
                if (ViewUtils.isVisible(angleView)) {
                    this.angleView.setVisibility(View.GONE);
                    this.myMapView.setVisibility(View.VISIBLE);
                    this.glFrameView.setVisibility(View.VISIBLE);
                    return;
                }
                // Flips the tag between 0 and 1. Going from 0 to 1 makes the map full screen with
                // the video in the 142x80 dp corner window; going from 1 to 0 does the reverse.
                // The popup is told whether the map is now the main view.
                int tag = (Integer) windowsBtn.getTag() == 0 ? 1 : 0;
                windowsBtn.setTag(tag);
                functionPopupWindow.setShowMapState(tag == 1);

                if (tag == 1) {
                    //地图全屏显示
                    FrameLayout.LayoutParams mapParams = (FrameLayout.LayoutParams) myMapView.getLayoutParams();
                    mapParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                    mapParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
                    mapParams.leftMargin = 0;
                    mapParams.bottomMargin = 0;
                    myMapView.setLayoutParams(mapParams);

                    //视频显示在小窗口
                    FrameLayout.LayoutParams videoParams = (FrameLayout.LayoutParams) glFrameView.getLayoutParams();
                    videoParams.gravity = Gravity.BOTTOM;
                    videoParams.width = ViewUtils.dp2px(this, 142);
                    videoParams.height = ViewUtils.dp2px(this, 80);
                    videoParams.leftMargin = ViewUtils.dp2px(this, 13);
                    videoParams.bottomMargin = ViewUtils.dp2px(this, 13);
                    glFrameView.setLayoutParams(videoParams);

                    myMapView.setFullScreen(true);
                    // Same reordering as in the fly-line case, so the stacking matches whichever
                    // control produced the map-full layout.
                    mLayout.getChildAt(3).bringToFront();
                    mLayout.getChildAt(0).bringToFront();
                    mLayout.getChildAt(0).bringToFront();
                    mLayout.getChildAt(0).bringToFront();
                    mLayout.getChildAt(0).bringToFront();
                    ViewUtils.gone(sdStreamLayout);
                } else {
                    FrameLayout.LayoutParams videoParams = (FrameLayout.LayoutParams) glFrameView.getLayoutParams();
                    videoParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                    videoParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
                    videoParams.leftMargin = 0;
                    videoParams.bottomMargin = 0;
                    glFrameView.setLayoutParams(videoParams);

                    FrameLayout.LayoutParams mapParams = (FrameLayout.LayoutParams) myMapView.getLayoutParams();
                    mapParams.gravity = Gravity.BOTTOM;
                    mapParams.width = ViewUtils.dp2px(this, 142);
                    mapParams.height = ViewUtils.dp2px(this, 80);
                    mapParams.leftMargin = ViewUtils.dp2px(this, 13);
                    mapParams.bottomMargin = ViewUtils.dp2px(this, 13);

                    myMapView.setLayoutParams(mapParams);

                    myMapView.setFullScreen(false);
                    // In the video-full layout, child 0 and then child 3 are moved to the end, so
                    // the second of the two draws on top.
                    mLayout.getChildAt(0).bringToFront();
                    mLayout.getChildAt(3).bringToFront();
                    ViewUtils.visible(sdStreamLayout);
                }
                // Both branches call moveMyLocation and show the camera and flight buttons again,
                // undoing the fly-line case's hiding of them.
                myMapView.moveMyLocation();
                ViewUtils.visible(toFlyBtn, goHomeBtn, functionBtn, shutBtn, albumBtn, audioBtn,
                        cameraMode);
                break;
            case R.id.back_btn:
                finish();
                break;
            case R.id.go_home_btn:
                if (!MyApplication.getInstance().isConnected()) {
                    showToast(R.string.text_no_connect);
                    return;
                }
                // isGoHome toggles. With it clear, the slide dialog sends goHome and cancels image
                // tracking; with it set, the tap clears it and sends dellAll. data() also sets or
                // clears isGoHome from the aircraft's return state.
                if (!isGoHome) {
                    final UnLookDialog goHomeDialog = new UnLookDialog(getContext());
                    goHomeDialog.setIcon(R.drawable.ic_unlock_back);
                    goHomeDialog.setTitle(R.string.return_title);
                    goHomeDialog.setMessage(R.string.return_mesage);
                    goHomeDialog.setSlideText(R.string.return_slide);
                    goHomeDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                        @Override
                        public void onSuccess() {
                            goHomeDialog.dismiss();
                            isGoHome = true;
                            FeiShaUtils.goHome();
                            goHomeBtn.setImageResource(R.drawable.ic_go_home_on);
                            // trackThread is cancelled only if it runs, but the track flag,
                            // follow-view touch and PID are reset in every case.
                            if (trackThread != null) {
                                trackThread.cancel();
                                showToast(R.string.clear_the_picture_frame);
                            }
                            trackThread = null;
                            functionPopupWindow.setTrackState(false);
                            followView.setTouch(false);
                            FollowUtils.cancelPid();
                            myHandler.sendEmptyMessageDelayed(MESSAGE_CLEAR_TRACK_BOX, 200);
                        }
                    });
                    goHomeDialog.show();
                } else {
                    isGoHome = false;
                    goHomeBtn.setImageResource(R.drawable.ic_go_home_off);
                    FeiShaUtils.dellAll();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Picks the feet message when the unit setting is 5, the same value that makes
     * updateConfigSetting label heights in ft.
     */
    final void HeightToast(){
        if (SettingSPUtils.getInstance().getUnit() == 5) {
            showToast(R.string.attitude_over_ft_20);
        } else {
            showToast(R.string.attitude_over_20);
        }
    }

    /**
     * 展示发点Dialog
     */
    protected void showSendFsPointDialog() {
        // Refuses with a toast when the map holds no points. On slide, the point list is sent with
        // the current raw Altitude before pointGo, so the points are loaded before the mission
        // starts.
        if (myMapView.getLngLatList().isEmpty()) {
            showToast(R.string.not_point_toast);
            return;
        }
        final UnLookDialog unLookDialog = new UnLookDialog(getContext());
        unLookDialog.setIcon(R.drawable.ic_unlock_point);
        unLookDialog.setTitle(R.string.point_title);
        unLookDialog.setMessage(R.string.point_message);
        unLookDialog.setSlideText(R.string.point_slide);
        unLookDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
            @Override
            public void onSuccess() {
                unLookDialog.dismiss();
                FeiShaUtils.sendPointData(myMapView.getLngLatList(), stateDataInfo.Altitude);
                FeiShaUtils.pointGo();
            }
        });
        unLookDialog.show();
    }

    /**
     * Writes a log line and clears the popup's follow flag, and only when sendFollowThread exists.
     * data() calls it when a packet reports user control or a return that is not landing.
     */
    public void stopFollowGps() {
        if (sendFollowThread != null) {
            LoggingData.write(" 关闭跟随线程");
            functionPopupWindow.setFollowState(false);
        }
    }

    /**
     * Does nothing when no track runs. The other track stops zero rotation, while this one sends
     * 64, the value the panorama listener sends when rotation stops.
     */
    public void cancelTrack() {
        if (trackThread != null) {
            trackThread.cancel();
            trackThread = null;
            TrackThread.isImageFollow = false;
            functionPopupWindow.setTrackState(false);
            followView.setTouch(false);
            FollowUtils.cancelPid();
            if (sendControlThread != null) {
                sendControlThread.setRotate(64);
            }
            myHandler.sendEmptyMessageDelayed(MESSAGE_CLEAR_TRACK_BOX, 200);
            myHandler.sendEmptyMessageDelayed(MESSAGE_RESET_ROTATE, 1000);
        }
    }

    /**
     * Clears both gesture flags whichever one started the detector; does nothing when none runs.
     */
    public void cancelGesture() {
        if (detectorHandThread != null) {
            detectorHandThread.cancel();
            detectorHandThread = null;
            functionPopupWindow.setGestureVideoState(false);
            functionPopupWindow.setGesturePhotoState(false);
        }
    }

    private static final long SAVE_LOG_TIME = 1000;
    private long lastSavePowerInfoTime;
    private long lastSaveGPSInfoTime;
    private long lastSave9CInfoTime;
    /**
     * Message codes for myHandler. onHandleMessage passes every message to the base class first,
     * so these values must not clash with codes the base class acts on.
     */
    public static final int MESSAGE_AUDIO_DELAYED = 6040;
    private static final int MESSAGE_LEVEL_DISMISS = 6038;
    private static final int MESSAGE_SKY_FLY = 6036;
    private static final int MESSAGE_SPIRAL_FLY = 6037;
    private static final int MESSAGE_FAR_FLY = 6035;
    private static final int NOTIFY_HIDE_TEXT_ALERT = 5031;
    private static final int NOTIFY_REMOTE_CONTROL_CONNECT = 5032;
    public static final int NOTIFY_CALIIMG_DELAY_HINT = 6039;

    /**
     * Reads the saved settings into fields and labels. Unit types 5, 15 and 10 set the unit
     * labels; any other value keeps the previous labels, while data() shows the values
     * unconverted, as in its default case.
     */
    private void updateConfigSetting() {
        SettingSPUtils settingSPUtils = SettingSPUtils.getInstance();
        showTextAlert = settingSPUtils.isShowTextHint();
        playAudio = settingSPUtils.isOpenAudio();
        unitType = settingSPUtils.getUnit();
        if (showTextAlert) {
            planeAlertTv.setVisibility(View.VISIBLE);
        } else {
            planeAlertTv.setVisibility(View.GONE);
        }
        if (unitType == 5) {
            distanceUnitTv.setText("ft");
            heightUnitTv.setText("ft");
            horizontalSpeedUnitTv.setText("ft/s");
            verticalSpeedUnitTv.setText("ft/s");
        } else if (unitType == 15) {
            distanceUnitTv.setText("m");
            heightUnitTv.setText("m");
            horizontalSpeedUnitTv.setText("km/h");
            verticalSpeedUnitTv.setText("m/s");
        } else if (unitType == 10) {
            distanceUnitTv.setText("m");
            heightUnitTv.setText("m");
            horizontalSpeedUnitTv.setText("m/s");
            verticalSpeedUnitTv.setText("m/s");
        }
        // Passes the fly-line display choice to the map when the map exists.
        if (myMapView != null) {
            myMapView.setShowToFlyLine(settingSPUtils.isShowFlyLine());
        }
    }


    /**
     * Overlay toggles posted on the EventBus: types 600, 601 and 602 show or hide ivCross, ivWell
     * and ivPlusSign from MoreFragment's static flags. Other types, including the 103 posted in
     * data(), are ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(EventMessage message) {
        if (message.type == 600) {
            ivCross.setVisibility(MoreFragment.isCross ? View.VISIBLE : View.GONE);
        }
        if (message.type == 601) {
            ivWell.setVisibility(MoreFragment.isWell ? View.VISIBLE : View.GONE);
        }
        if (message.type == 602) {
            ivPlusSign.setVisibility(MoreFragment.isPlusSign ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Builds the listener that recordVideo or timeLapsePhotography calls on start and stop; the
     * shutter's mode decides which of the two runs.
     */
    private void record(boolean isRecord) {
        OnRecordListener listener = new OnRecordListener() {
            @Override
            public void onStart() {
                // With audioBtn's tag true, SoundPoolUtils playback is turned off before the start
                // sound; onStop turns it on again before its own sound.
                if ((boolean) audioBtn.getTag()) {
                    SoundPoolUtils.setCanPlay(false);
                }
                SoundPoolUtils.play(getContext(), R.raw.video_rec);
                ControlFSHyActivity.this.isRecord = true;
                ViewUtils.setEnabledByAlpha(albumBtn, false);
                ViewUtils.setEnabledByAlpha(audioBtn, false);
                // A tick listener left from an earlier time-lapse recording is removed first, so a
                // plain video shows the chronometer's own elapsed time.
                videoTimeChronometer.setOnChronometerTickListener(null);
                videoTimeChronometer.setVisibility(View.VISIBLE);
                videoTimeChronometer.setBase(SystemClock.elapsedRealtime());
                videoTimeChronometer.start();
                TFCardUtils.startRepeatTfStatus();
                LogRecordUtils.addLog("录像开始");
                // The shutter is disabled for 3 s after a start, and again after a stop, so a
                // quick double tap cannot toggle recording twice.
                ViewUtils.setEnabledByAlpha(shutBtn, false);
                shutBtn.setEnabled(false);
                myHandler.postDelayed(() -> {
                    ViewUtils.setEnabledByAlpha(shutBtn, true);
                    shutBtn.setEnabled(true);
                }, 3000);
                if (((CameraButton) shutBtn).getMode() == CameraButton.Mode.TIME_LAPSE_PHOTOGRAPHY) {
                    videoTimeChronometer.setOnChronometerTickListener(chronometer -> {
                        // Time-lapse shows compressed time: elapsed real milliseconds divided by
                        // the speed. With speed 10, 60 s of recording shows 00:06; the mm:ss
                        // pattern wraps after 60 minutes of shown time.
                        long time = (SystemClock.elapsedRealtime() - chronometer.getBase()) / timeLapsePhotographySpeed;
                        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss", Locale.CHINA);
                        // a duration, not a time of day: no zone offset
                        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                        String hms = formatter.format(new Date(time));
                        videoTimeChronometer.setText(hms);
                    });
                }
            }

            @Override
            public void onStop() {
                ControlFSHyActivity.this.isRecord = false;
                SoundPoolUtils.setCanPlay(true);
                SoundPoolUtils.play(getContext(), R.raw.video_rec);
                ViewUtils.setEnabledByAlpha(albumBtn, true);
                ViewUtils.setEnabledByAlpha(audioBtn, true);
                videoTimeChronometer.setVisibility(View.INVISIBLE);
                videoTimeChronometer.stop();
                TFCardUtils.stopRepeatTfStatus();
                LogRecordUtils.addLog("录像结束");
                ViewUtils.setEnabledByAlpha(shutBtn, false);
                shutBtn.setEnabled(false);
                myHandler.postDelayed(() -> {
                    ViewUtils.setEnabledByAlpha(shutBtn, true);
                    shutBtn.setEnabled(true);
                }, 3000);
            }
        };
        if (((CameraButton) shutBtn).getMode() == CameraButton.Mode.TIME_LAPSE_PHOTOGRAPHY) {
            timeLapsePhotography(isRecord, timeLapsePhotographySpeed, listener);
        } else {
            recordVideo(isRecord, (boolean) audioBtn.getTag(), listener);
        }
    }

    /**
     * Resource id of the last tip, 0 at start. Resource ids are never 0, so the first status
     * packet always counts as a change.
     */
    private int lastTip ;
    /**
     * isReturn from the previous packet, used to notice a return ending from 1 to 0.
     */
    private int lastReturn;
    /**
     * Latest decoded status packet. It starts as an empty object, so handlers that read Altitude,
     * Lat or Lon before the first packet get its defaults, not a null reference.
     */
    FSFlyStateDataInfoByLS stateDataInfo = new FSFlyStateDataInfoByLS();

    /**
     * navState from the previous packet, starting at 2, so a first packet with navState 0 counts
     * as a change and shows the sent toast.
     */
    private int lastNavState = 2;
    /**
     * Previous IsMotoUnlock value. A change away from 0 marks motor unlock and starts the flight
     * record; a change back to 0 stops it.
     */
    private int lastMotoUnlock = 0;
    private boolean isUnLock = false;

    /**
     * 1 while magnetometer calibration is in progress, so the completed image shows only once when
     * MagCalState returns to 0.
     */
    private int levelGValue = 0;
    private int lastIsMagCalReq = 0;
    private boolean isGpsMode = false;

    /**
     * Sound gate: false for 3 s after a sound plays, until MESSAGE_AUDIO_DELAYED sets it back.
     */
    private boolean isAudioDelayedPlay = true;

    private int lastPercent = 101;
    /**
     * Dispatches packets by messageId after the base class has handled them. Status packets
     * refresh telemetry and mode state, photo/video packets press the shutter, log packets add
     * sensor readings to the record log, and settings replies end the poll and store the settings.
     */
    @Override
    public void data(int messageId, byte[] bytes) {
        super.data(messageId, bytes);
        switch (messageId) {
            case AnalysisUtils.TYPE_DRONE_STATUS: {//状态数据返回
                // Each status packet replaces stateDataInfo whole; every check below reads the new
                // packet, while the last* fields hold values from the previous one.
                stateDataInfo = FSDataUtil.convertFlyDataByLS(bytes);
                FSFlyStateDataInfoByLS.SysStateOneInfo sysStateOneInfo = stateDataInfo.sysStateOneInfo;
                FSFlyStateDataInfoByLS.SysStateTwoInfo sysStateTwoInfo = stateDataInfo.sysStateTwoInfo;

                gpsValue.setVisibility(View.VISIBLE);
                gpsValue.setText(String.valueOf(sysStateTwoInfo.GpsNum));

                // GPS icon by satellite count: at least 12 gives level 5, at least 9 level 4, at
                // least 5 level 2, and exactly 0 level 0 with the count hidden. Counts between 0
                // and 5 leave the previous icon in place.
                if (sysStateTwoInfo.GpsNum >= 12) {
                    gpsStatusIv.setImageResource(R.drawable.ic_gps_5);
                } else if (sysStateTwoInfo.GpsNum >= 9) {
                    gpsStatusIv.setImageResource(R.drawable.ic_gps_4);
                } else if (sysStateTwoInfo.GpsNum >= 5) {
                    gpsStatusIv.setImageResource(R.drawable.ic_gps_2);
                } else if (sysStateTwoInfo.GpsNum == 0){
                    gpsValue.setVisibility(View.GONE);
                    gpsStatusIv.setImageResource(R.drawable.ic_gps_0);
                }
                LoggingData.write("FlyMode = " + sysStateOneInfo.FlyMode +"navState "+sysStateOneInfo.navState);

                int currentTip;
                // When the packet reports user control, GPS follow is marked off in the popup.
                if(stateDataInfo.tSysStateInfo.IsUserCtr == 1){
                    stopFollowGps();
                }

                // One tip is picked per packet by priority: magnetometer request, low voltage,
                // distance limit, return or FlyMode 7, an ended return, navState 0, FlyMode 5,
                // circle flight, follow, landing, climbing, FlyMode 1 or 2, FlyMode 3, else
                // connected. So low voltage during a return shows the forced-return tip, not the
                // return tip.
                if (sysStateOneInfo.IsMagCalReq == 1) {
                    currentTip = R.string.Geomagnetic_interference;
                    LoggingData.writeState(LoggingData.GEOMAGNETIC);
                } else if (sysStateOneInfo.IsLowVoltage == 1) {
                    // Low voltage during a return (isReturn or FlyMode 7) with RcIsFailed not 1
                    // shows the forced-return tip and lights the go-home icon; otherwise the plain
                    // low-battery tip shows. Either way the alert bar turns red.
                    if ((stateDataInfo.tSysStateInfo.isReturn == 1 || sysStateOneInfo.FlyMode == 7) && sysStateOneInfo.RcIsFailed != 1) {
                        //无人机电压低，正强行返航
                        currentTip = R.string.无人机电压低_正强行返航;
                        goHomeBtn.setImageResource(R.drawable.ic_go_home_on);
                    } else {
                        //低压报警
                        currentTip = R.string.low_electricity;
                    }
                    LoggingData.writeState(LoggingData.LOW_BAT);
                    planeAlertBg.setBackgroundResource(R.drawable.img_ct_top_bg_red);

                } else if (stateDataInfo.tSysStateInfo.IsOverLmt == 1) {
                    currentTip = R.string.到达限制距离;
                } else if (stateDataInfo.tSysStateInfo.isReturn == 1 || sysStateOneInfo.FlyMode == 7) {
                    if (sysStateOneInfo.RcIsFailed == 1) {
                        currentTip = R.string.signal_disconnected;
                    } else if (stateDataInfo.tSysStateInfo.isLanding != 1) {//机器正强行返航
                        currentTip = R.string.fs_back_home;
                        isGoHome = true;
                        goHomeBtn.setImageResource(R.drawable.ic_go_home_on);
                        //停止跟随线程
                        stopFollowGps();
                    } else {
                        currentTip = R.string.fs_landing;
                    }
                } else if (isGoHome) {
                    currentTip = R.string.fs_back_home_cancel;
                    isGoHome = false;
                    goHomeBtn.setImageResource(R.drawable.ic_go_home_off);
                } else if(lastReturn == 1 && stateDataInfo.tSysStateInfo.isReturn == 0){
                     currentTip = R.string.fs_back_home_cancel;
                } else if(sysStateOneInfo.navState == 0){
                    currentTip = R.string.fs_point_mode;
                    functionBtn.setImageResource(R.drawable.ic_function_line_press);
                } else if (sysStateOneInfo.FlyMode == 5){
                    currentTip = R.string.no_hand;
                } else if(stateDataInfo.tSysStateInfo.isCircleFly ==1 || sysStateOneInfo.FlyMode == 6){
                    currentTip = R.string.fs_around_mode;
                } else if(sysStateOneInfo.navState == 3 && isUnLock){
                    currentTip = R.string.fs_follow_mode;
                } else if (stateDataInfo.tSysStateInfo.isLanding == 1) {
                    currentTip = R.string.fs_landing;
                } else if (stateDataInfo.tSysStateInfo.isUping == 1) {
                    currentTip = R.string.fs_fly;
                } else if (sysStateOneInfo.FlyMode == 1 || sysStateOneInfo.FlyMode == 2) {
                    currentTip = R.string.indoor_mode;
                    isGpsMode = false;
                    LoggingData.writeState(LoggingData.MODE_INDOOR);
                } else if (sysStateOneInfo.FlyMode == 3) {
                    if (sysStateTwoInfo.GpsNum > 8) {
                        if (isUnLock) {
                            currentTip = R.string.gps_mode;
                        } else {
                            currentTip = R.string.gps_mode_can_fly;
                        }
                        isGpsMode = true;
                        planeAlertBg.setBackgroundResource(R.drawable.img_ct_top_bg_green);
                        LoggingData.writeState(LoggingData.MODE_GPS);
                    } else {
                        currentTip = R.string.search_gps;
                        planeAlertBg.setBackgroundResource(R.drawable.img_ct_top_bg);
                    }
                } else {
                    currentTip = R.string.connected;
                }

                // A toast confirms the waypoints when navState turns to 0 from any other value.
                if(sysStateOneInfo.navState == 0 && lastNavState != 0){
                    showToast(R.string.sent_successfully);
                }
                // Text and sound fire only when the tip changes. A change that arrives while the 3
                // s sound gate is closed updates the text but plays nothing, and because lastTip
                // is stored below, that sound is not replayed later.
                if (lastTip != currentTip) {
                    if (showTextAlert) {
                        planeAlertTv.setText(currentTip);
                        LoggingData.write(getString(currentTip));
                    }

                    if (playAudio) {
                        if(isAudioDelayedPlay){
                            isAudioDelayedPlay = false;
                            switch (currentTip) {
                                case R.string.low_electricity:
                                    SoundPoolUtil.play(getContext(), R.raw.raw_low_voltage);
                                    break;
                                case R.string.search_gps:
                                    SoundPoolUtil.play(getContext(), R.raw.raw_search_gps);
                                    break;
                                case R.string.gps_mode:
                                    SoundPoolUtil.play(getContext(), R.raw.raw_mode_gps);
                                    break;
                                case R.string.signal_disconnected:
                                    SoundPoolUtil.play(getContext(), R.raw.raw_signal_disconnected);
                                    break;
                                case R.string.fs_landing:
                                    SoundPoolUtil.play(getContext(), R.raw.raw_land);
                                    break;
                                case R.string.fs_back_home:
                                    SoundPoolUtil.play(getContext(), R.raw.raw_go_home);
                                    break;
                                case R.string.到达限制距离:
                                    SoundPoolUtil.play(getContext(), R.raw.raw_limit_distance);
                                    break;
                                case R.string.no_hand:
                                    SoundPoolUtil.play(getContext(), R.raw.raw_no_hand);
                                    break;
                                case R.string.Geomagnetic_interference:
                                    SoundPoolUtil.play(getContext(), R.raw.raw_magcalreq);
                                    break;
                                case R.string.fs_back_home_cancel:
                                    SoundPoolUtil.play(getContext(), R.raw.raw_go_home_cancel);
                                    break;
                                case R.string.fs_fly:
                                    SoundPoolUtil.play(getContext(), R.raw.raw_fly);
                                    break;
                                case R.string.indoor_mode:
                                    SoundPoolUtil.play(getContext(), R.raw.raw_mode_indoor);
                                    break;
                                case R.string.fs_point_mode:
                                    SoundPoolUtil.play(getContext(), R.raw.raw_waypoint);
                                    break;
                                case R.string.fs_around_mode:
                                    SoundPoolUtil.play(getContext(), R.raw.raw_around_mode);
                                    break;
                                case R.string.fs_follow_mode:
                                    SoundPoolUtil.play(getContext(), R.raw.raw_follow);
                                    break;
                                case R.string.gps_mode_can_fly:
                                    SoundPoolUtil.play(getContext(), R.raw.raw_gps_can_fly);
                                    break;
                                default:
                                    break;
                            }
                            // Any pending reopen is removed, so the gate reopens exactly 3 s after
                            // this sound.
                            myHandler.removeMessages(MESSAGE_AUDIO_DELAYED);
                            myHandler.sendEmptyMessageDelayed(MESSAGE_AUDIO_DELAYED,3 * 1000);
                        }
                    }
                }
                lastTip = currentTip;
                lastReturn = stateDataInfo.tSysStateInfo.isReturn;

                // Surround state mirrors the packet: circle flight or FlyMode 6 sets it. The first
                // packet without either clears the flag, resets the icon and cancels a pending
                // aroundThread.
                if(stateDataInfo.tSysStateInfo.isCircleFly ==1 ||sysStateOneInfo.FlyMode == 6){
                    isSurround = true;
                    functionPopupWindow.setSurroundState(true);
                } else {
                   if(isSurround){
                       isSurround= false;
                       functionPopupWindow.setSurroundState(false);
                       functionBtn.setImageResource(R.drawable.icon_function);

                       if (aroundThread != null) {
                           aroundThread.cancel();
                           aroundThread = null;
                       }
                   }
                }

                // navState 3 marks follow on. Going from 3 to 2 marks it off and cancels
                // aroundThread, and going from 0 to 2 removes every waypoint marker from the map.
                if(sysStateOneInfo.navState == 3){
                    functionPopupWindow.setFollowState(true);
                    isFollow = true;
                }

                if(sysStateOneInfo.navState == 2){
                    if(lastNavState == 3){
                        isFollow = false;
                        if (aroundThread != null) {
                            aroundThread.cancel();
                            aroundThread = null;
                        }
                        functionPopupWindow.setFollowState(false);
                    } else if(lastNavState == 0){
                        if(myMapView != null){
                            myMapView.deleteAllPointMarker();
                        }
                    }
                }
                lastNavState = sysStateOneInfo.navState;

                // On unlock, if a plane position is known and the map is ready, the takeoff marker
                // is placed unless already shown. nowPlaneLon and nowPlaneLat still hold the
                // previous packet's position here, because they are updated further down.
                if (lastMotoUnlock != sysStateOneInfo.IsMotoUnlock) {
                    if (lastMotoUnlock == 0) {
                        isUnLock = true;
                        flightRecordUtils.start();
                        if(0.0 != nowPlaneLon && 0.0 != nowPlaneLat){
                            if(myMapView != null && myMapView.isInit() && !myMapView.toFlyMarkerShowed()){
                                myMapView.showPlaneToFlyMarker(new LngLat(nowPlaneLon,nowPlaneLat));
                            }
                        }
                    } else {
                        goHomeBtn.setImageResource(R.drawable.ic_go_home_off);
                        flightRecordUtils.stop();
                        isUnLock = false;
                    }
                }
                lastMotoUnlock = sysStateOneInfo.IsMotoUnlock;

                // Altitude, FlySpeed and VSpeed arrive scaled by ten (Altitude 253 gives 25.3);
                // HomeDestance is used as is. height feeds isFlying and the surround and
                // send-point height checks.
                height = stateDataInfo.Altitude / 10.0f;
                float distance = stateDataInfo.HomeDestance;
                float hSpeed = stateDataInfo.FlySpeed / 10.0f;
                float vSpeed = stateDataInfo.VSpeed / 10.0f;

                LoggingData.writeDistance(distance, height, hSpeed, vSpeed);
                // unitType 5 converts all four values to feet, 15 shows horizontal speed in km/h,
                // and any other value shows the unconverted values.
                switch (unitType) {
                    case 5:
                        distanceTv.setText(ByteUtils.showFloat(" %s", ByteUtils.toFeet(distance)));
                        heightTv.setText(ByteUtils.showFloat(" %s", ByteUtils.toFeet(height)));
                        horizontalSpeedTv.setText(ByteUtils.showFloat(" %s", ByteUtils.toFeet(hSpeed)));
                        verticalSpeedTv.setText(ByteUtils.showFloat(" %s", ByteUtils.toFeet(vSpeed)));
                        break;
                    case 15:
                        distanceTv.setText(ByteUtils.showFloat(" %s", distance));
                        heightTv.setText(ByteUtils.showFloat(" %s", height));
                        horizontalSpeedTv.setText(ByteUtils.showFloat(" %s", ByteUtils.toKMH(hSpeed)));
                        verticalSpeedTv.setText(ByteUtils.showFloat(" %s", vSpeed));
                        break;
                    default:
                        distanceTv.setText(ByteUtils.showFloat(" %s", distance));
                        heightTv.setText(ByteUtils.showFloat(" %s", height));
                        horizontalSpeedTv.setText(ByteUtils.showFloat(" %s", hSpeed));
                        verticalSpeedTv.setText(ByteUtils.showFloat(" %s", vSpeed));
                        break;
                }
                // Flying means the motors are unlocked and height is at least 1.0; this picks the
                // land or takeoff icon and decides what to_fly_btn does.
                if (isUnLock && height >= 1.0f) {
                    isFlying = true;
                } else {
                    isFlying = false;
                }

                if (isFlying) {
                    toFlyBtn.setImageResource(R.drawable.ic_to_land_off);
                } else {
                    toFlyBtn.setImageResource(R.drawable.ic_to_fly_off);
                }
                // The takeoff/land button is disabled while the motors are unlocked and the home
                // distance is above 30, and enabled again once either condition ends; exactly 30
                // keeps it enabled.
                if (distance > 30 && isUnLock) {
                    ViewUtils.setEnabledByAlpha(toFlyBtn, false);
                } else {
                    if (!toFlyBtn.isEnabled()) {
                        ViewUtils.setEnabledByAlpha(toFlyBtn, true);
                    }
                }

                int gpsNum = sysStateTwoInfo.GpsNum;
                lowPower = sysStateOneInfo.IsLowVoltage == 1;

                // Battery icon: the low-voltage flag wins. Otherwise raw Volatge of at least 84
                // gives level 3, at least 78 level 2, at least 72 level 1, and anything lower
                // keeps the previous icon.
                if (sysStateOneInfo.IsLowVoltage == 1) {
                    planeVoltageIv.setImageResource(R.drawable.ic_plane_v_0);
                } else if (stateDataInfo.Volatge >= 84) {
                    planeVoltageIv.setImageResource(R.drawable.ic_plane_v_3);
                } else if (stateDataInfo.Volatge >= 78) {
                    planeVoltageIv.setImageResource(R.drawable.ic_plane_v_2);
                } else if (stateDataInfo.Volatge >= 72) {
                    planeVoltageIv.setImageResource(R.drawable.ic_plane_v_1);
                }

                voltage = stateDataInfo.Volatge / 10.0f;
                planeVoltageTv.setText(voltage + "V");

                // The percent maps 6.9 V to 0 and 8.7 V to 100: raw 78 gives 7.8 V, then 0.9 × 100
                // / 1.8 = 50. The result goes to setProgress without clamping.
                int percent = (int) ((voltage - 6.90f) * 100 / 1.8f);
                voltageSeekBar.setLowPower(sysStateOneInfo.IsLowVoltage == 1);
                voltageSeekBar.setProgress(percent);
                LoggingData.writeGPSinfo(gpsNum, stateDataInfo.Volatge);

                lastPercent = percent;
                // Coordinates arrive as degrees times 1e7 (225000000 gives 22.5). The location is
                // saved, logged and drawn only when both are nonzero, but nowPlaneLat and
                // nowPlaneLon are updated even with zeros.
                float lat = stateDataInfo.Lat / 1e7f;
                float lon = stateDataInfo.Lon / 1e7f;
                 nowPlaneAngle = stateDataInfo.ATTYaw;

                if (angleView != null) {
                    angleView.setDroneAngle(-nowPlaneAngle);
                }
                nowPlaneLat = lat;
                nowPlaneLon = lon;
                if (lon != 0 && lat != 0) {
                    SharedPreferencesUtils.getInstance().savePlaneLastLocation(lon, lat, (int) nowPlaneAngle);
                    angleView.setDroneInfo(lat, lon);
                    LoggingData.writeLocation(lat, lon, (int) nowPlaneAngle);
                    if (myMapView.isInit()) {
                        myMapView.setDroneLocation(lon, lat, -nowPlaneAngle);
                    }
                }

                LoggingData.writeCalibrationInfo(stateDataInfo.sysStateOneInfo.MagCalState);
                // MagCalState 1 shows the horizontal step and 2 the vertical step. When it returns
                // to 0 after either, the completed image shows and NOTIFY_CALIIMG_DELAY_HINT hides
                // it 2 s later.
                if (stateDataInfo.sysStateOneInfo.MagCalState == 1) {
                    levelGValue = 1;
                    ivCaliImg.setBackgroundResource(R.drawable.ic_mag_hor);
                    ivCaliImg.setVisibility(View.VISIBLE);
                } else if (stateDataInfo.sysStateOneInfo.MagCalState == 2) {
                    levelGValue = 1;
                    ivCaliImg.setBackgroundResource(R.drawable.ic_mag_ver);
                } else if (stateDataInfo.sysStateOneInfo.MagCalState == 0 && levelGValue == 1) {
                    levelGValue = 0;
                    ivCaliImg.setBackgroundResource(R.drawable.ic_mag_compete);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CALIIMG_DELAY_HINT, 2000);
                }

                // The calibration dialog opens only when IsMagCalReq rises from 0 to 1 and no
                // calibration is running; confirming it shows the start image.
                if (lastIsMagCalReq == 0 && sysStateOneInfo.IsMagCalReq == 1) {
                    if (stateDataInfo.sysStateOneInfo.MagCalState == 0) {
                        if (magStateDialog == null) {
                            magStateDialog = new MagStateDialog(this);
                            magStateDialog.setConfirmClick(v -> {
                                magStateDialog.dismiss();
                                ivCaliImg.setBackgroundResource(R.drawable.ic_mag_start);
                                ivCaliImg.setVisibility(View.VISIBLE);
                            });
                        }
                        if (!magStateDialog.isShowing()) {
                            magStateDialog.show();
                        }
                    }
                }
                lastIsMagCalReq = sysStateOneInfo.IsMagCalReq;

                break;
            }
            case AnalysisUtils.TYPE_PHOTO_VIDEO: {
                // The first byte selects the capture: 0 or 2 switches to video and presses the
                // shutter, which toggles recording; any other value switches to photo and takes
                // one. callOnClick runs onClick, so its connection check and popup dismissal apply
                // too.
                int cameraType = bytes[0];
                if (cameraType != 2 && cameraType != 0) {
                    isPhoto = true;
                    cameraMode.setImageResource(R.drawable.ic_camera_mode_photo);
                    ((CameraButton) shutBtn).switchMode(CameraButton.Mode.PHOTO);
                    shutBtn.callOnClick();
                } else {
                    isPhoto = false;
                    videoFlag = true;
                    cameraMode.setImageResource(R.drawable.ic_camera_mode_video);
                    ((CameraButton) shutBtn).switchMode(CameraButton.Mode.VIDEO);
                    shutBtn.callOnClick();
                }
                break;
            }
            case AnalysisUtils.TYPE_LOG_INFO: {
                // Expects at least 36 bytes: eighteen two-byte fields in a fixed order, each
                // converted by ConvertUtils.byte2Int. The voltage appended to the line comes from
                // the last status packet.
                int gyroX = ConvertUtils.byte2Int(new byte[]{bytes[0], bytes[1]});
                int gyroY = ConvertUtils.byte2Int(new byte[]{bytes[2], bytes[3]});
                int gyroZ = ConvertUtils.byte2Int(new byte[]{bytes[4], bytes[5]});
                int accX = ConvertUtils.byte2Int(new byte[]{bytes[6], bytes[7]});
                int accY = ConvertUtils.byte2Int(new byte[]{bytes[8], bytes[9]});
                int accZ = ConvertUtils.byte2Int(new byte[]{bytes[10], bytes[11]});
                int magX = ConvertUtils.byte2Int(new byte[]{bytes[12], bytes[13]});
                int magY = ConvertUtils.byte2Int(new byte[]{bytes[14], bytes[15]});
                int magZ = ConvertUtils.byte2Int(new byte[]{bytes[16], bytes[17]});
                int baro = ConvertUtils.byte2Int(new byte[]{bytes[18], bytes[19]});
                int temperature = ConvertUtils.byte2Int(new byte[]{bytes[20], bytes[21]});
                int attX = ConvertUtils.byte2Int(new byte[]{bytes[22], bytes[23]});
                int attY = ConvertUtils.byte2Int(new byte[]{bytes[24], bytes[25]});
                int attZ = ConvertUtils.byte2Int(new byte[]{bytes[26], bytes[27]});
                int altitude = ConvertUtils.byte2Int(new byte[]{bytes[28], bytes[29]});
                int verticalSpeed = ConvertUtils.byte2Int(new byte[]{bytes[30], bytes[31]});
                int flowX = ConvertUtils.byte2Int(new byte[]{bytes[32], bytes[33]});
                int flowY = ConvertUtils.byte2Int(new byte[]{bytes[34], bytes[35]});
                LogRecordUtils.addLog(String.format(Locale.ENGLISH,
                        "陀螺仪X：%d  陀螺仪Y：%d  陀螺仪Z：%d  \n加速记X：%d  加速记Y：%d  加速记Z：%d  \n地磁X：%d  地磁Y：%d  地磁Z：%d  \n气压计：%d  传感器温度：%d  \n姿态角X：%d  姿态角Y：%d  姿态角Z：%d  \n高度：%d   垂直速度：%d  \n 光流X：%d  光流Y：%d  电压：%f\n",
                        gyroX, gyroY, gyroZ, accX, accY, accZ, magX, magY, magZ, baro, temperature,
                        attX, attY, attZ, altitude, verticalSpeed, flowX, flowY, voltage));
                break;
            }
            case AnalysisUtils.TYPE_FS_GET_SETTING_DATA: {//获取到设置数据返回
                // The poll is disposed as soon as any reply arrives, before the length check, so a
                // short reply also ends polling and no settings are stored.
                RxThread.getInstance().dispose(mGetSettingDisposable);
                LogUtils.d("获取到设置数据", ObjectUtils.bytesToHexString(bytes));
                LogRecordUtils.addLog("获取到设置数据-->" + ObjectUtils.bytesToHexString(bytes));
                LogUtils.d("获取到设置数据", ObjectUtils.bytesToHexString(bytes));
                // The reads below go up to offset 55, so a reply under 56 bytes is rejected after
                // its length is logged.
                if (bytes.length < 56) {
                    LogRecordUtils.addLog("获取到设置数据长度错误-->" + bytes.length);
                    return;
                }
                //新手模式
                int mode = bytes[9];
                // 飞行高度
                int height = ByteUtils.byteToShort(new byte[]{bytes[48], bytes[49]});
                // 返航高度
                int returnHeight = bytes[50];
                // 限制距离
                int limit = ByteUtils.bytesToInt(new byte[]{bytes[52], bytes[53], bytes[54], bytes[55]}, 0);

                // Limit and flight height are stored divided by 100 with integer division (limit
                // 50000 gives 500, height 12050 gives 120). The local height hides the field of
                // the same name, which this case leaves unchanged.
                SettingSPUtils.getInstance().setDistance(limit / 100);
                SettingSPUtils.getInstance().setFlyAltitude(height / 100);
                // bytes[50] is a signed Java byte, so raw values above 127 are stored as negative
                // numbers.
                SettingSPUtils.getInstance().setReturnAltitude(returnHeight);

                // Novice mode is on only when byte 9 equals exactly 1.
                SettingSPUtils.getInstance().setNovice(mode == 1);

                // The raw reply is stored in FeiShaUtils.SETTING_DATA before EventMessage 103 is
                // posted, so subscribers that read it on that event see the new bytes.
                FeiShaUtils.SETTING_DATA = bytes;
                EventBus.getDefault().post(new EventMessage(103));

                LogUtils.d("获取到设置数据", ObjectUtils.bytesToHexString(bytes), mode, height, limit, returnHeight);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While VR is on, any touch that reaches the activity calls switchVRMode, and its onClose
        // callback also resets the function icon. The event is always passed on to the base class.
        if (functionPopupWindow.isVr()) {
            FunctionHelper.switchVRMode(new OnSwitchVRModeListener() {
                @Override
                public void onOpen() {
                    functionPopupWindow.setVrState(true);
                }

                @Override
                public void onClose() {
                    functionPopupWindow.setVrState(false);
                    functionBtn.setImageResource(R.drawable.icon_function);
                }
            });
        }
        return super.onTouchEvent(event);
    }

    private static final int MESSAGE_AIRCRAFT_LOCKING_DELAYED = 3035;
    private static final int MESSAGE_GUIDE = 5012;
    private static final int NOTIFY_SHOW_DEFAULT_MESSAGE = 5034;
    private static final int NOTIFY_DOWN_ELEC = 180502;

    @Override
    public void onHandleMessage(Message message) {
        super.onHandleMessage(message);
        switch (message.what) {
            // Sets the lock value on the control thread back to 0, if a control thread exists.
            case MESSAGE_AIRCRAFT_LOCKING_DELAYED:
                if (sendControlThread != null) {
                    sendControlThread.setLockValue(0);
                }
                break;
            case NOTIFY_SHOW_DEFAULT_MESSAGE:
                showDefaultMessage = true;
                break;
            // Clears and hides the alert text; a later updateConfigSetting can show the view
            // again.
            case NOTIFY_HIDE_TEXT_ALERT:
                planeAlertTv.setText("");
                planeAlertTv.setVisibility(View.GONE);
                break;
            // Sets the flag to video and presses the shutter without changing the CameraButton
            // mode, so outside panoramic mode this toggles recording.
            case NOTIFY_DOWN_ELEC:
                isPhoto = false;
                cameraMode.setImageResource(R.drawable.ic_camera_mode_video);
                shutBtn.callOnClick();
                break;
            // Reopens the sound gate that was closed when a status sound played.
            case MESSAGE_AUDIO_DELAYED:
                isAudioDelayedPlay = true;
                break;
            case MESSAGE_LEVEL_DISMISS:
                if (levelCalibrationDialog != null) {
                    isLevelDismiss = false;
                    levelCalibrationDialog.dismiss();
                    levelCalibrationDialog = null;
                }
                break;
            // Sets the flag to photo and presses the shutter; outside panoramic mode this takes
            // one photo.
            case MESSAGE_GUIDE:{
                isPhoto = true;
                cameraMode.setImageResource(R.drawable.ic_camera_mode_photo);
                shutBtn.callOnClick();
                break;
            }
            // Ends the one-shot command set by onFar; the sky and spiral commands are reset the
            // same way below.
            case MESSAGE_FAR_FLY:{
                if (sendControlThread != null) {
                    ((SendHyControlThread) sendControlThread).setFarFly(0);
                }
                break;
            }
            case MESSAGE_SKY_FLY:{
                if (sendControlThread != null) {
                    ((SendHyControlThread) sendControlThread).setSkyFly(0);
                }
                break;
            }
            case MESSAGE_SPIRAL_FLY:{
                if (sendControlThread != null) {
                    ((SendHyControlThread) sendControlThread).setSpiralFly(0);
                }
                break;
            }
            // Hides the calibration image 2 s after calibration completes.
            case NOTIFY_CALIIMG_DELAY_HINT:
                ivCaliImg.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Subscription for the settings poll started in initView, disposed by the settings reply or by
     * onDestroy, whichever comes first.
     */
    private Disposable mGetSettingDisposable;

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate, so the activity gets no events after it is
        // destroyed; a settings poll still waiting for its reply ends with the screen.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        RxThread.getInstance().dispose(mGetSettingDisposable);
    }

}
