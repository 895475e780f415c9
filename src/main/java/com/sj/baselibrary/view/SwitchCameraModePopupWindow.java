package com.sj.baselibrary.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.sj.baselibrary.R;
import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.model.ProtocolEnum;

/**
 * A column of the four camera modes (photo, video, time-lapse, panorama) beside the mode button.
 * A click hands the clicked button, by its id, to the listener; the popup stays open until its
 * owner dismisses it.
 */
public class SwitchCameraModePopupWindow extends PopupWindow {

    private static final int[] BUTTONS = {R.id.btn_camera_mode_photo, R.id.btn_camera_mode_video,
            R.id.btn_camera_mode_time_lapse_photography, R.id.btn_camera_mode_panoramic};

    /**
     * The panorama turns the aircraft through the HackFly control thread, so only HackFly drones
     * are offered it.
     */
    public SwitchCameraModePopupWindow(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_camera_mode, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getContentView().findViewById(R.id.btn_camera_mode_panoramic)
                .setVisibility(SJBaseApplication.protocol == ProtocolEnum.HACK_FLY ? View.VISIBLE : View.GONE);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        for (int id : BUTTONS) {
            getContentView().findViewById(id).setOnClickListener(listener);
        }
    }

    /**
     * Shows the popup beside the anchor, on the side nearer the middle of the screen.
     */
    public void show(View anchor) {
        showBeside(this, anchor);
    }

    static void showBeside(PopupWindow popup, View anchor) {
        View content = popup.getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        boolean rightHalf = location[0] + anchor.getWidth() / 2
                > anchor.getResources().getDisplayMetrics().widthPixels / 2;
        popup.showAsDropDown(anchor, rightHalf ? -content.getMeasuredWidth() : anchor.getWidth(),
                -(anchor.getHeight() + content.getMeasuredHeight()) / 2);
    }
}
