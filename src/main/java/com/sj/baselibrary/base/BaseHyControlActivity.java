package com.sj.baselibrary.base;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.sj.baselibrary.model.ProtocolEnum;
import com.sj.baselibrary.thread.BaseControlThread;
import com.sj.baselibrary.thread.BaseFollowThread;
import com.sj.baselibrary.thread.DetectorHandThread;
import com.sj.baselibrary.thread.FSSendControlThread;
import com.sj.baselibrary.thread.FsFollowThread;
import com.sj.baselibrary.thread.SendHyControlThread;
import com.sj.baselibrary.thread.TrackThread;
import com.sj.baselibrary.utils.FlightRecordUtils;
import com.sj.baselibrary.view.AngleView;
import com.sj.baselibrary.view.FollowView;
import com.sj.baselibrary.view.GLFrameView;
import com.sj.baselibrary.view.MyMapView;
import com.valdelix.baselibrary.helper.FunctionHelper;
import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.listeners.OnRecordListener;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.macrochip.sj.gps.pro.R;

/**
 * Base of the flight control screens. Its window is mLayout, a FrameLayout of five children in
 * this order: the camera picture (glFrameView, full screen), the track box over it (followView),
 * a colour mask over the picture, the map (small, at the bottom left) and the content view that
 * setContentView inflates. It receives the drone's frames (data), runs the control and follow
 * threads and keeps the state the screens share.
 */
public class BaseHyControlActivity extends FragmentActivity implements AnalysisListener {

    private static final int MESSAGE_CLEAR_TRACK_BOX = 5014;
    private static final int MESSAGE_RESET_ROTATE = 5011;

    protected FrameLayout mLayout;
    protected GLFrameView glFrameView;
    protected FollowView followView;
    protected View maskView;
    protected MyMapView myMapView;
    protected View contentView;
    protected View editModeView;

    protected AngleView angleView;
    protected View shutBtn;
    protected ImageView toFlyBtn;
    protected TextView handCountDownTv;
    protected View photoAnimView;
    protected TextView photoReceiveTv;
    protected TextView streamTv;
    protected TextView sdStreamTv;

    protected BaseControlThread sendControlThread;
    protected BaseFollowThread sendFollowThread;
    protected TrackThread trackThread;
    protected DetectorHandThread detectorHandThread;
    protected final FlightRecordUtils flightRecordUtils = new FlightRecordUtils();

    protected final Handler myHandler = new Handler(Looper.getMainLooper(), msg -> {
        onHandleMessage(msg);
        return true;
    });

    protected boolean isRecord;
    protected boolean isPhoto = true;
    protected boolean isFlying;
    protected boolean isGoHome;
    protected boolean isLaserVideo;
    protected boolean isFlyLine;
    protected float height;
    protected int unitType;
    protected float nowPlaneLat;
    protected float nowPlaneLon;
    protected float nowPlaneAngle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        FunctionHelper.attach(this);
        mLayout = new FrameLayout(this);
        glFrameView = new GLFrameView(this);
        followView = new FollowView(this);
        maskView = new View(this);
        myMapView = new MyMapView(this);
        mLayout.addView(glFrameView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mLayout.addView(followView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mLayout.addView(maskView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        FrameLayout.LayoutParams mapParams = new FrameLayout.LayoutParams(ViewUtils.dp2px(this, 142), ViewUtils.dp2px(this, 80), Gravity.BOTTOM);
        mapParams.leftMargin = ViewUtils.dp2px(this, 13);
        mapParams.bottomMargin = ViewUtils.dp2px(this, 13);
        mLayout.addView(myMapView, mapParams);
        super.setContentView(mLayout);
        SJBaseApplication.getInstance().setAnalysisListener(this);
        startSendControl();
        sendFollowThread = new FsFollowThread(this);
        sendFollowThread.start();
    }

    /**
     * Puts the layout on top of the camera picture and the map, as mLayout's last child.
     */
    @Override
    public void setContentView(int layoutResID) {
        contentView = LayoutInflater.from(this).inflate(layoutResID, mLayout, false);
        mLayout.addView(contentView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SJBaseApplication.getInstance().setAnalysisListener(null);
        myHandler.removeCallbacksAndMessages(null);
        sendControlThread.cancel();
        sendFollowThread.cancel();
        if (trackThread != null) {
            trackThread.cancel();
        }
        if (detectorHandThread != null) {
            detectorHandThread.cancel();
        }
    }

    /**
     * Frames from the drone, on the main thread.
     */
    @Override
    public void data(int msgId, byte[] data) {
    }

    public void onHandleMessage(Message message) {
        switch (message.what) {
            case MESSAGE_CLEAR_TRACK_BOX:
                followView.clearBox();
                break;
            case MESSAGE_RESET_ROTATE:
                // The yaw at rest: 64 in the HackFly frame, 0 in the FeiSha frame.
                if (sendControlThread instanceof SendHyControlThread) {
                    sendControlThread.setRotate(64);
                } else if (sendControlThread != null) {
                    sendControlThread.setRotate(0);
                }
                break;
            default:
                break;
        }
    }

    public Context getContext() {
        return this;
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * (Re)starts the thread that sends the control frames of the drone's protocol.
     */
    public void startSendControl() {
        if (sendControlThread != null) {
            sendControlThread.cancel();
        }
        sendControlThread = SJBaseApplication.protocol == ProtocolEnum.HACK_FLY
                ? new SendHyControlThread() : new FSSendControlThread();
        sendControlThread.start();
    }

    protected void startTrack() {
        trackThread = new TrackThread(myHandler);
        trackThread.start();
        TrackThread.isImageFollow = true;
    }

    protected void startDetectorHandThread() {
        detectorHandThread = new DetectorHandThread(myHandler);
    }

    protected void startFollowImage() {
        isFlyLine = false;
        startTrack();
    }

    protected void cancelFollowImage() {
        if (trackThread != null) {
            trackThread.cancel();
            trackThread = null;
        }
        TrackThread.isImageFollow = false;
    }

    protected void follow() {
    }

    protected int getDetectorHandDialogTitle() {
        return R.string.detector_hand_dialog_hint;
    }

    protected void photograph() {
    }

    protected void recordVideo(boolean start, boolean withAudio, OnRecordListener listener) {
        recordStateChanged(start, listener);
    }

    protected void timeLapsePhotography(boolean start, int speed, OnRecordListener listener) {
        recordStateChanged(start, listener);
    }

    private void recordStateChanged(boolean start, OnRecordListener listener) {
        if (start) {
            listener.onStart();
        } else {
            listener.onStop();
        }
    }

    protected void showFilterDialog() {
    }

    protected void showZoomDialog() {
    }

    /**
     * Asks before the camera module clears its SD card (module command 0x11).
     */
    protected void showSdDeleteDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.sd_delete_message)
                .setPositiveButton(R.string.sd_delete, (dialog, which) -> SJBaseApplication.writeModuleCmd(0x11))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * The gimbal dialog: its bar sends the gimbal angle (0..90 degrees down) to the module
     * (command 0x15).
     */
    protected void showPTZDialog() {
        SeekBar seekBar = new SeekBar(this);
        seekBar.setMax(90);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                SJBaseApplication.writeModuleCmd(0x15, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        new AlertDialog.Builder(this)
                .setTitle(R.string.ptz_title)
                .setView(seekBar)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
