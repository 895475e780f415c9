package com.sj.baselibrary.base;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.RectF;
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
import com.sj.baselibrary.utils.FollowUtils;
import com.sj.baselibrary.utils.VideoRecorder;
import com.sj.baselibrary.view.AngleView;
import com.sj.baselibrary.view.CameraButton;
import com.sj.baselibrary.view.FollowView;
import com.sj.baselibrary.view.GLFrameView;
import com.sj.baselibrary.view.MusicEditView;
import com.sj.baselibrary.view.MyMapView;
import com.valdelix.baselibrary.connect.PlayStreamClient;
import com.valdelix.baselibrary.helper.FunctionHelper;
import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.listeners.OnRecordListener;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.IntConsumer;

/**
 * Base of the flight control screens. Its window is mLayout, a FrameLayout of five children in
 * this order: the camera picture (glFrameView, full screen), the track box over it (followView),
 * an empty overlay over the picture, the map (small, at the bottom left) and the content view that
 * setContentView inflates; the music edit view (editModeView) is added on top while open. It
 * receives the drone's frames (data), shows the camera's, takes photos and videos from them, runs
 * the control, follow, track and gesture threads and keeps the state the screens share.
 */
public class BaseHyControlActivity extends FragmentActivity implements AnalysisListener {

    protected static final int MESSAGE_CLEAR_TRACK_BOX = 5014;
    protected static final int MESSAGE_RESET_ROTATE = 5011;

    protected FrameLayout mLayout;
    protected GLFrameView glFrameView;
    protected FollowView followView;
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
    private final PlayStreamClient.OnFrameListener frameListener = (frame, jpeg) -> glFrameView.setFrame(frame);
    private VideoRecorder recorder;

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
        mLayout = new FrameLayout(this);
        glFrameView = new GLFrameView(this);
        FunctionHelper.attach(this, glFrameView);
        PlayStreamClient.getInstance().addOnFrameListener(frameListener);
        followView = new FollowView(this);
        followView.setOnBoxListener(box -> {
            if (trackThread != null) {
                trackThread.setBox(box);
            }
        });
        myMapView = new MyMapView(this);
        mLayout.addView(glFrameView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mLayout.addView(followView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mLayout.addView(new View(this), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        FrameLayout.LayoutParams mapParams = new FrameLayout.LayoutParams(ViewUtils.dp2px(this, 142), ViewUtils.dp2px(this, 80), Gravity.BOTTOM);
        mapParams.leftMargin = ViewUtils.dp2px(this, 13);
        mapParams.bottomMargin = ViewUtils.dp2px(this, 13);
        mLayout.addView(myMapView, mapParams);
        super.setContentView(mLayout);
        MusicEditView musicEditView = new MusicEditView(this);
        musicEditView.setOnCloseListener(this::closeEditMode);
        editModeView = musicEditView;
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
        PlayStreamClient.getInstance().removeOnFrameListener(frameListener);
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
            case TrackThread.MESSAGE_TRACK:
                // A box found after tracking stopped is dropped.
                if (trackThread != null) {
                    RectF box = (RectF) message.obj;
                    followView.setBox(box);
                    // the target's centre in the 1280-wide picture FollowUtils works in
                    int x = (int) ((box.left + box.right) / 2 * 1280);
                    sendControlThread.setRotate(sendControlThread instanceof SendHyControlThread
                            ? FollowUtils.getPidRotate(x) : FollowUtils.getFsPidRotate(x));
                }
                break;
            case DetectorHandThread.MESSAGE_COUNT_DOWN:
                handCountDownTv.setText(String.valueOf(message.arg1));
                handCountDownTv.setVisibility(message.arg1 > 0 ? View.VISIBLE : View.GONE);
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
        if (SJBaseApplication.protocol == ProtocolEnum.HACK_FLY) {
            sendControlThread = new SendHyControlThread();
            // the HackFly yaw stick rests at 64 (it sends rotate * 2, centred on 128)
            sendControlThread.setRotate(64);
        } else {
            sendControlThread = new FSSendControlThread();
        }
        sendControlThread.start();
    }

    /**
     * Tracks the box the user draws on the video: the aircraft turns toward it.
     */
    protected void startTrack() {
        FollowUtils.cancelPid();
        followView.setTouch(true);
        trackThread = new TrackThread(myHandler);
        trackThread.start();
    }

    protected void startDetectorHandThread() {
        detectorHandThread = new DetectorHandThread(myHandler);
    }

    /**
     * Image follow: tracks the box, and the aircraft follows it (vision follow in the control
     * frame).
     */
    protected void startFollowImage() {
        isFlyLine = false;
        startTrack();
        TrackThread.isImageFollow = true;
    }

    protected void cancelFollowImage() {
        if (trackThread != null) {
            trackThread.cancel();
            trackThread = null;
        }
        TrackThread.isImageFollow = false;
        followView.clearBox();
        myHandler.sendEmptyMessage(MESSAGE_RESET_ROTATE);
    }

    /**
     * Starts or stops following the phone.
     */
    protected void follow() {
        boolean follow = !sendFollowThread.isFollow();
        sendFollowThread.setFollow(follow);
        sendControlThread.setFollowValue(follow ? 1 : 0);
    }

    protected int getDetectorHandDialogTitle() {
        return R.string.detector_hand_dialog_hint;
    }

    /**
     * Saves the camera's current frame as a JPEG in the save folder.
     */
    protected void photograph() {
        byte[] jpeg = PlayStreamClient.getInstance().getJpeg();
        if (jpeg == null) {
            showToast(R.string.photo_failed);
            return;
        }
        try (FileOutputStream out = new FileOutputStream(MyApplication.newSaveFile("IMG", ".jpg"))) {
            out.write(jpeg);
            showToast(R.string.photo_saved);
        } catch (IOException e) {
            LogUtils.e(e);
            showToast(R.string.photo_failed);
        }
    }

    /**
     * Records the camera's frames into a video in the save folder. The video has no sound track;
     * with audio on, the screen keeps its own sounds quiet while recording.
     */
    protected void recordVideo(boolean start, boolean withAudio, OnRecordListener listener) {
        record(start, 1, listener);
    }

    /**
     * Records every speed-th frame, so the video plays speed times faster than real time.
     */
    protected void timeLapsePhotography(boolean start, int speed, OnRecordListener listener) {
        record(start, speed, listener);
    }

    private void record(boolean start, int keepEvery, OnRecordListener listener) {
        if (start && recorder == null) {
            recorder = new VideoRecorder(MyApplication.newSaveFile("VID", ".avi"), keepEvery, new OnRecordListener() {
                @Override
                public void onStart() {
                    ((CameraButton) shutBtn).setRecordState(true);
                    listener.onStart();
                }

                @Override
                public void onStop() {
                    ((CameraButton) shutBtn).setRecordState(false);
                    listener.onStop();
                }
            });
            recorder.start();
        } else if (!start && recorder != null) {
            recorder.stop();
            recorder = null;
        }
    }

    /**
     * Colour filters over the picture: none, black and white, warm, cold.
     */
    protected void showFilterDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.filter_title)
                .setItems(R.array.filter_names, (dialog, which) -> {
                    ColorMatrix matrix = new ColorMatrix();
                    if (which == 1) {
                        matrix.setSaturation(0);
                    } else if (which == 2) {
                        matrix.setScale(1.2f, 1f, 0.8f, 1f);
                    } else if (which == 3) {
                        matrix.setScale(0.8f, 1f, 1.2f, 1f);
                    }
                    glFrameView.setColorFilter(which == 0 ? null : new ColorMatrixColorFilter(matrix));
                })
                .show();
    }

    /**
     * Zooms the picture from 1x to 4x in steps of 0.1.
     */
    protected void showZoomDialog() {
        seekBarDialog(R.string.zoom_title, 30, Math.round((glFrameView.getZoom() - 1) * 10),
                progress -> glFrameView.setZoom(1 + progress / 10f));
    }

    private void closeEditMode() {
        mLayout.removeView(editModeView);
        contentView.setVisibility(View.VISIBLE);
        myMapView.setVisibility(View.VISIBLE);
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
        seekBarDialog(R.string.ptz_title, 90, 0, progress -> SJBaseApplication.writeModuleCmd(0x15, progress));
    }

    /**
     * A dialog with a bar from 0 to max that tells onChange each new value.
     */
    private void seekBarDialog(int title, int max, int progress, IntConsumer onChange) {
        SeekBar seekBar = new SeekBar(this);
        seekBar.setMax(max);
        seekBar.setProgress(progress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int value, boolean fromUser) {
                onChange.accept(value);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(seekBar)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
