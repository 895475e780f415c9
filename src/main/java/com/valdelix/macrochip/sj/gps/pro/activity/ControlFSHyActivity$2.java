package com.valdelix.macrochip.sj.gps.pro.activity;

import android.view.View;
import android.widget.FrameLayout;

import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.thread.FSSendControlThread;
import com.sj.baselibrary.thread.FsAroundThread;
import com.sj.baselibrary.thread.TrackThread;
import com.sj.baselibrary.utils.FeiShaUtils;
import com.sj.baselibrary.utils.FollowUtils;
import com.sj.baselibrary.view.SlideAnimDialog;
import com.sj.baselibrary.view.UnLookDialog;
import com.valdelix.baselibrary.helper.FunctionHelper;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.view.FunctionPopupWindow;
import com.valdelix.macrochip.sj.gps.pro.view.SurroundDialog;

// ======================================== 功能管理器 ========================================
class ControlFSHyActivity$2 implements FunctionPopupWindow.OnFunctionClickListener {
    final ControlFSHyActivity activity;

    ControlFSHyActivity$2(ControlFSHyActivity activity) {
        this.activity = activity;
    }

    /**
     * Handles a function popup click by view id. The toggle features check the connection first
     * and return without changing anything when it is down.
     */
    @Override
    public void onClick(int id) {
        switch(id) {
            case R.id.filter_btn:
                this.activity.showFilterDialog();
                break;
            case R.id.fly_line_btn:
                // 这里只是用作更改UI。
                if ((Integer)this.activity.windowsBtn.getTag() != 1) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)this.activity.myMapView.getLayoutParams();
                    // -1 is MATCH_PARENT, so the map fills the frame.
                    params.width = -1;
                    params.height = -1;
                    params.leftMargin = 0;
                    params.bottomMargin = 0;
                    this.activity.myMapView.setLayoutParams(params);
                    FrameLayout.LayoutParams glParams = (FrameLayout.LayoutParams)this.activity.glFrameView.getLayoutParams();
                    // 80 is Gravity.BOTTOM. The video shrinks to a 142x80 dp view, 13 dp from the
                    // left and bottom edges.
                    glParams.gravity = 80;
                    glParams.width = ViewUtils.dp2px(this.activity.getContext(), 142.0F);
                    glParams.height = ViewUtils.dp2px(this.activity.getContext(), 80.0F);
                    glParams.leftMargin = ViewUtils.dp2px(this.activity.getContext(), 13.0F);
                    glParams.bottomMargin = ViewUtils.dp2px(this.activity.getContext(), 13.0F);
                    this.activity.glFrameView.setLayoutParams(glParams);
                    this.activity.myMapView.setFullScreen(true);
                    // bringToFront moves a child to the end of the child list, so it is drawn on
                    // top.
                    this.activity.mLayout.getChildAt(3).bringToFront();
                    // Each call moves whichever child is first at that moment. The four calls
                    // therefore lift the next four children above the rest in their existing
                    // order, so the count matters.
                    this.activity.mLayout.getChildAt(0).bringToFront();
                    this.activity.mLayout.getChildAt(0).bringToFront();
                    this.activity.mLayout.getChildAt(0).bringToFront();
                    this.activity.mLayout.getChildAt(0).bringToFront();
                    ViewUtils.gone(this.activity.sdStreamLayout);
                    // Set only after the relayout, so later clicks skip it.
                    this.activity.windowsBtn.setTag(1);
                    this.activity.showAngleBtn.setVisibility(View.VISIBLE);
                    // If the angle view was shown in place of the map and video, swap back so the
                    // full-screen map is visible.
                    if (ViewUtils.isVisible(this.activity.angleView)) {
                        this.activity.angleView.setVisibility(View.GONE);
                        this.activity.myMapView.setVisibility(View.VISIBLE);
                        this.activity.glFrameView.setVisibility(View.VISIBLE);
                    }
                }

                // Runs on every click, whether or not the layout was just changed.
                this.activity.myMapView.setFlyLineMode(true);
                this.activity.myMapView.moveMyLocation();
                // Hides the flight and camera controls while fly-line mode is on.
                ViewUtils.gone(this.activity.toFlyBtn, this.activity.goHomeBtn, this.activity.functionBtn, this.activity.shutBtn, this.activity.albumBtn, this.activity.audioBtn, this.activity.ptzBtn, this.activity.cameraMode, this.activity.steeringLayout);
                break;
                // 跟随
            case R.id.follow_btn:
                if (!MyApplication.getInstance().isConnected()) {
                    this.activity.showToast(R.string.text_no_connect);
                    return;
                }

                // If follow is running, stop it. Otherwise the checks run in order, and each shows
                // its own toast and returns before any dialog is made.
                if (this.activity.sendFollowThread.isFollow()) {
                    this.activity.sendFollowThread.setFollow(false);
                    this.activity.functionPopupWindow.setFollowState(false);
                    this.activity.updateFunctionIcon();
                    // The same two calls are made when surround stops.
                    FeiShaUtils.Stop();
                    FeiShaUtils.dellAll();
                } else {
                    if (this.activity.lowPower) {
                        this.activity.showToast(R.string.low_power_hint);
                        return;
                    }

                    // Altitude is divided by 10 and compared with 15. A value of 150 passes;
                    // anything below 150 is refused.
                    if (this.activity.stateDataInfo.Altitude / 10 < 15) {
                        this.activity.HeightToast();
                        return;
                    }

                    // Values above 10.0 are refused; 10.0 itself is still allowed.
                    if (this.activity.sendFollowThread.getAccuracy() > 10.0F) {
                        this.activity.showToast(R.string.weak_satellite_signal);
                        return;
                    }

                    SlideAnimDialog followDialog = new SlideAnimDialog(this.activity.getContext(), SlideAnimDialog.AnimType.FOLLOW_GPS);
                    followDialog.setTitle(R.string.tips);
                    followDialog.setMessage(R.string.follow_dialog_message);
                    followDialog.setSlideText(R.string.follow_dialog_slide);
                    // Follow is switched on only inside the slide listener, so dismissing the
                    // dialog leaves it off.
                    followDialog.setOnUnLockListener(new ControlFSHyActivity$2$5(this, followDialog));
                    followDialog.show();
                }
                break;
            case R.id.gesture_video_btn:
                if (!MyApplication.getInstance().isConnected()) {
                    this.activity.showToast(R.string.text_no_connect);
                    return;
                }

                // Gesture video and photo share detectorHandThread. A running thread of either
                // type is stopped here rather than replaced.
                if (this.activity.detectorHandThread == null) {
                    UnLookDialog dialog1 = new UnLookDialog(this.activity.getContext());
                    dialog1.setIcon(R.drawable.ic_unlock_gesture);
                    dialog1.setTitle(R.string.tips);
                    dialog1.setMessage(this.activity.getDetectorHandDialogTitle());
                    dialog1.setSlideText(R.string.detector_hand_dialog_message);
                    dialog1.setOnUnLockListener(new ControlFSHyActivity$2$4(this, dialog1));
                    dialog1.show();
                } else {
                    this.activity.detectorHandThread.cancel();
                    // Cleared so the next click opens the confirmation dialog again.
                    this.activity.detectorHandThread = null;
                    this.activity.functionPopupWindow.setGestureVideoState(false);
                    this.activity.updateFunctionIcon();
                }
                break;
            case R.id.gesture_photo_btn:
                if (!MyApplication.getInstance().isConnected()) {
                    this.activity.showToast(R.string.text_no_connect);
                    return;
                }

                if (this.activity.detectorHandThread == null) {
                    UnLookDialog dialog = new UnLookDialog(this.activity.getContext());
                    dialog.setIcon(R.drawable.ic_unlock_gesture);
                    dialog.setTitle(R.string.tips);
                    dialog.setMessage(this.activity.getDetectorHandDialogTitle());
                    dialog.setSlideText(R.string.detector_hand_dialog_message);
                    dialog.setOnUnLockListener(new ControlFSHyActivity$2$3(this, dialog));
                    dialog.show();
                } else {
                    this.activity.detectorHandThread.cancel();
                    this.activity.detectorHandThread = null;
                    this.activity.functionPopupWindow.setGesturePhotoState(false);
                    this.activity.updateFunctionIcon();
                }
                break;
            case R.id.zoom_btn:
                this.activity.showZoomDialog();
                break;
            case R.id.surround_btn:
                if (!SJBaseApplication.getInstance().isConnected()) {
                    this.activity.showToast(R.string.text_no_connect);
                    return;
                }

                if (this.activity.isSurround) {
                    // aroundThread may already be null, since it is cancelled one second after it
                    // starts.
                    if (this.activity.aroundThread != null) {
                        this.activity.aroundThread.cancel();
                        this.activity.aroundThread = null;
                    }

                    FeiShaUtils.Stop();
                    FeiShaUtils.dellAll();
                    this.activity.functionPopupWindow.setSurroundState(false);
                    this.activity.updateFunctionIcon();
                } else {
                    if (this.activity.lowPower) {
                        this.activity.showToast(R.string.low_power_hint);
                        return;
                    }

                    // Surround compares the activity's height field with 15, while follow uses
                    // Altitude divided by 10.
                    if (this.activity.height < 15.0F) {
                        this.activity.HeightToast();
                        return;
                    }

                    SurroundDialog trackDialog = new SurroundDialog(this.activity.getContext());
                    trackDialog.show();
                    // The thread takes the altitude, latitude and longitude at the moment of
                    // confirmation, with radius 5.
                    trackDialog.setOnUnLockListener(() -> {
                        trackDialog.dismiss();
                        this.activity.aroundThread = new FsAroundThread();
                        this.activity.aroundThread.setRadius(5);
                        this.activity.aroundThread.setData(this.activity.stateDataInfo.Altitude, this.activity.stateDataInfo.Lat, this.activity.stateDataInfo.Lon);
                        this.activity.aroundThread.start();
                        this.activity.functionPopupWindow.setSurroundState(true);
                        this.activity.updateFunctionIcon();
                        // Schedules ControlFSHyActivity$2$6 to cancel aroundThread after 1000 ms.
                        this.activity.myHandler.postDelayed(new ControlFSHyActivity$2$6(this), 1000L);
                    });
                }
                break;
            case R.id.track_btn:
                if (!SJBaseApplication.getInstance().isConnected()) {
                    this.activity.showToast(R.string.text_no_connect);
                    return;
                }

                // A null trackThread means tracking is off; otherwise this click stops it.
                if (this.activity.trackThread == null) {
                    SlideAnimDialog trackDialog1 = new SlideAnimDialog(this.activity.getContext(), SlideAnimDialog.AnimType.FOLLOW_IMAGE);
                    trackDialog1.setTitle(R.string.tips);
                    trackDialog1.setMessage(R.string.track_dialog_message);
                    trackDialog1.setSlideText(R.string.track_dialog_slide);
                    trackDialog1.setOnUnLockListener(new ControlFSHyActivity$2$2(this, trackDialog1));
                    trackDialog1.show();
                } else {
                    this.activity.trackThread.cancel();
                    this.activity.trackThread = null;
                    // isImageFollow is static on TrackThread, so it is reset here along with the
                    // instance field.
                    TrackThread.isImageFollow = false;
                    this.activity.functionPopupWindow.setTrackState(false);
                    this.activity.followView.setTouch(false);
                    FollowUtils.cancelPid();
                    ((FSSendControlThread)this.activity.sendControlThread).setImageFollow(false);
                    if (this.activity.sendControlThread != null) {
                        this.activity.sendControlThread.setRotate(0);
                    }

                    // The two handler messages arrive 200 ms and 1000 ms after the stop, in that
                    // order.
                    this.activity.myHandler.sendEmptyMessageDelayed(5014, 200L);
                    this.activity.myHandler.sendEmptyMessageDelayed(5011, 1000L);
                }
                break;
            case R.id.music_btn:
                if (!MyApplication.getInstance().isConnected()) {
                    this.activity.showToast(R.string.text_no_connect);
                    return;
                }

                // editModeView is added to mLayout here. addView throws if the view already has a
                // parent, so it must be removed before this branch runs again.
                this.activity.contentView.setVisibility(View.GONE);
                this.activity.editModeView.setVisibility(View.VISIBLE);
                this.activity.mLayout.addView(this.activity.editModeView);
                this.activity.myMapView.setVisibility(View.GONE);
                // The map is paused as well as hidden.
                this.activity.myMapView.onPause();
                break;
            case R.id.vr_btn:
                if (!MyApplication.getInstance().isConnected()) {
                    this.activity.showToast(R.string.text_no_connect);
                    return;
                }

                // The popup's VR state is updated by the callback, not here.
                FunctionHelper.switchVRMode(new ControlFSHyActivity$2$1(this));
                break;
            default:
                break;
        }

    }
}
