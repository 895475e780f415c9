/*
 * Each button from both id lists gets the same click handler once, in the constructor, and the
 * protocol is read again on every show and every click rather than being fixed at construction.
 * show() hides every listed button before revealing the protocol's own set, and a click runs the
 * handler and then dismisses the panel. The mode setters and getters keep no fields: they write
 * and read the selected flag on the button view itself. Because the popup keeps its one inflated
 * content view, those flags outlast a dismiss and the next show.
 */
package com.valdelix.macrochip.sj.gps.pro.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.model.ProtocolEnum;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.macrochip.sj.gps.pro.R;

/**
 * The function panel of the control screen. It shows the buttons that the drone's protocol has
 * handlers for: for FeiSha a click goes to OnFunctionClickListener.onClick(button id), for the
 * others to the callback named after the button. A click also closes the panel. Each mode's state
 * is its button's selected look; the enabled setters grey buttons out while a panorama is taken.
 */
public class FunctionPopupWindow extends PopupWindow {

    /**
     * FeiSha's clicks come to onClick(button id), the other protocols' to the named callbacks.
     */
    public interface OnFunctionClickListener {
        /**
         * Gets the raw view id. This is the only way FeiSha-only buttons such as filter_btn,
         * zoom_btn and music_btn reach the listener, since none of them has a named callback.
         */
        void onClick(int id);

        void onPoint();

        void onFlyLine();

        void onFar();

        void onSky();

        void onSpiralFly();

        void onSurround();

        void onTrack();

        void onGesturePhoto();

        void onGestureVideo();

        void onFollow();

        void onVR();

        /**
         * Called for item_btn, which appears only in OTHER_BUTTONS.
         */
        void onItemClick();

        void onPortrait();
    }

    /**
     * Ten ids. fly_line, follow, both gesture buttons, surround, track and vr are in both lists;
     * filter, zoom and music appear only here.
     */
    private static final int[] FEI_SHA_BUTTONS = {R.id.filter_btn, R.id.fly_line_btn, R.id.follow_btn,
            R.id.gesture_video_btn, R.id.gesture_photo_btn, R.id.zoom_btn, R.id.surround_btn, R.id.track_btn,
            R.id.music_btn, R.id.vr_btn};
    /**
     * Thirteen ids. point, far, sky, spiral_fly, portrait and item appear only here.
     */
    private static final int[] OTHER_BUTTONS = {R.id.point_btn, R.id.fly_line_btn, R.id.far_btn, R.id.sky_btn,
            R.id.spiral_fly_btn, R.id.surround_btn, R.id.track_btn, R.id.gesture_photo_btn,
            R.id.gesture_video_btn, R.id.follow_btn, R.id.vr_btn, R.id.portrait_btn, R.id.item_btn};

    private OnFunctionClickListener onFunctionClickListener;

    public FunctionPopupWindow(Context context) {
        // The fourth argument makes the popup focusable, so it takes key input while it is shown.
        super(LayoutInflater.from(context).inflate(R.layout.popup_function, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A touch outside or the back key closes the panel.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        for (int id : FEI_SHA_BUTTONS) {
            // The handler is set for every listed id regardless of protocol, because the routing
            // decision is made later, in onButtonClick.
            button(id).setOnClickListener(this::onButtonClick);
        }
        for (int id : OTHER_BUTTONS) {
            // Ids shared with FEI_SHA_BUTTONS are set a second time here; the same handler simply
            // replaces itself.
            button(id).setOnClickListener(this::onButtonClick);
        }
    }

    /**
     * Searches the inflated popup_function layout on every call. Each id used in this class must
     * exist in that layout, or the lookup returns null.
     */
    private View button(int id) {
        return getContentView().findViewById(id);
    }

    /**
     * May stay null; clicks then only dismiss the panel.
     */
    public void setOnFunctionClickListener(OnFunctionClickListener onFunctionClickListener) {
        this.onFunctionClickListener = onFunctionClickListener;
    }

    /**
     * Shows the protocol's buttons in the middle of the anchor's window.
     */
    public void show(View anchor) {
        // Everything is hidden first because the protocol may have changed since the last show,
        // and the two lists overlap. For example, after a switch to FeiSha, point_btn goes and
        // fly_line_btn stays.
        for (int id : FEI_SHA_BUTTONS) {
            button(id).setVisibility(View.GONE);
        }
        for (int id : OTHER_BUTTONS) {
            button(id).setVisibility(View.GONE);
        }
        // The static protocol is read now, so the visible set always matches the protocol at the
        // moment of showing.
        for (int id : SJBaseApplication.protocol == ProtocolEnum.FEI_SHA ? FEI_SHA_BUTTONS : OTHER_BUTTONS) {
            button(id).setVisibility(View.VISIBLE);
        }
        // Centred with no offset; the anchor only supplies the window the popup is placed in.
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    private void onButtonClick(View v) {
        // Copied once so the null check and the call below use the same reference.
        OnFunctionClickListener listener = onFunctionClickListener;
        // The protocol is checked again at click time, so routing follows whatever it is when the
        // button is pressed.
        if (listener != null && SJBaseApplication.protocol == ProtocolEnum.FEI_SHA) {
            listener.onClick(v.getId());
        } else if (listener != null) {
            switch (v.getId()) {
                case R.id.point_btn:
                    listener.onPoint();
                    break;
                case R.id.fly_line_btn:
                    listener.onFlyLine();
                    break;
                case R.id.far_btn:
                    listener.onFar();
                    break;
                case R.id.sky_btn:
                    listener.onSky();
                    break;
                case R.id.spiral_fly_btn:
                    listener.onSpiralFly();
                    break;
                case R.id.surround_btn:
                    listener.onSurround();
                    break;
                case R.id.track_btn:
                    listener.onTrack();
                    break;
                case R.id.gesture_photo_btn:
                    listener.onGesturePhoto();
                    break;
                case R.id.gesture_video_btn:
                    listener.onGestureVideo();
                    break;
                case R.id.follow_btn:
                    listener.onFollow();
                    break;
                case R.id.vr_btn:
                    listener.onVR();
                    break;
                case R.id.portrait_btn:
                    listener.onPortrait();
                    break;
                case R.id.item_btn:
                    listener.onItemClick();
                    break;
                // Ids without a named callback, such as filter_btn, zoom_btn and music_btn, end
                // here and only dismiss.
                default:
                    break;
            }
        }
        // Closed after the handler, so the dismiss listener sees the new state.
        dismiss();
    }

    /**
     * Point mode lives only in the button's selected flag; isPoint reads the same flag back.
     */
    public void setPoint(boolean point) {
        button(R.id.point_btn).setSelected(point);
    }

    public boolean isPoint() {
        return button(R.id.point_btn).isSelected();
    }

    public void setSurroundState(boolean surround) {
        button(R.id.surround_btn).setSelected(surround);
    }

    /**
     * Pairs with setSurroundState; both use surround_btn's selected flag.
     */
    public boolean isAround() {
        return button(R.id.surround_btn).isSelected();
    }

    public void setTrackState(boolean track) {
        button(R.id.track_btn).setSelected(track);
    }

    public boolean isTrack() {
        return button(R.id.track_btn).isSelected();
    }

    public void setGesturePhotoState(boolean gesturePhoto) {
        button(R.id.gesture_photo_btn).setSelected(gesturePhoto);
    }

    public boolean isGesturePhoto() {
        return button(R.id.gesture_photo_btn).isSelected();
    }

    public void setGestureVideoState(boolean gestureVideo) {
        button(R.id.gesture_video_btn).setSelected(gestureVideo);
    }

    public boolean isGestureVideo() {
        return button(R.id.gesture_video_btn).isSelected();
    }

    public void setFollowState(boolean follow) {
        button(R.id.follow_btn).setSelected(follow);
    }

    public boolean isFollow() {
        return button(R.id.follow_btn).isSelected();
    }

    public void setVrState(boolean vr) {
        button(R.id.vr_btn).setSelected(vr);
    }

    public boolean isVr() {
        return button(R.id.vr_btn).isSelected();
    }

    public void setPortrait(boolean portrait) {
        button(R.id.portrait_btn).setSelected(portrait);
    }

    public boolean isPortrait() {
        return button(R.id.portrait_btn).isSelected();
    }

    /**
     * The fly-line button looks selected while the map fills the screen.
     */
    public void setShowMapState(boolean showMap) {
        // Shares fly_line_btn with setFlyLineEnabled. Selection and greying are independent, so
        // this button can be selected and greyed at once.
        button(R.id.fly_line_btn).setSelected(showMap);
    }

    public void setGesturePhotoEnabled(boolean enabled) {
        // Greying goes through ViewUtils.setEnabledByAlpha and leaves the selected flag untouched,
        // so an active mode keeps its selected look while greyed.
        ViewUtils.setEnabledByAlpha(button(R.id.gesture_photo_btn), enabled);
    }

    public void setGestureVideoEnabled(boolean enabled) {
        ViewUtils.setEnabledByAlpha(button(R.id.gesture_video_btn), enabled);
    }

    public void setFollowEnabled(boolean enabled) {
        ViewUtils.setEnabledByAlpha(button(R.id.follow_btn), enabled);
    }

    public void setTrackEnabled(boolean enabled) {
        ViewUtils.setEnabledByAlpha(button(R.id.track_btn), enabled);
    }

    public void setFlyLineEnabled(boolean enabled) {
        ViewUtils.setEnabledByAlpha(button(R.id.fly_line_btn), enabled);
    }

    public void setFarFlyEnabled(boolean enabled) {
        // far_btn is listed only in OTHER_BUTTONS, so this has a visible effect only while a
        // non-FeiSha protocol is shown.
        ViewUtils.setEnabledByAlpha(button(R.id.far_btn), enabled);
    }

    public void setSkyFlyEnabled(boolean enabled) {
        ViewUtils.setEnabledByAlpha(button(R.id.sky_btn), enabled);
    }

    public void setSpiralFlyEnabled(boolean enabled) {
        ViewUtils.setEnabledByAlpha(button(R.id.spiral_fly_btn), enabled);
    }

    public void setSurroundBtnEnabled(boolean enabled) {
        ViewUtils.setEnabledByAlpha(button(R.id.surround_btn), enabled);
    }
}
