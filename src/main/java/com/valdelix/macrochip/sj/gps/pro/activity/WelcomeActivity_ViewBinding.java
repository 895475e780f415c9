package com.valdelix.macrochip.sj.gps.pro.activity;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdelix.macrochip.sj.gps.pro.R;

/**
 * Binds the welcome screen's view fields, written by hand in the form ButterKnife generates
 * (ButterKnife.bind finds it by name). The screen wires its own listeners, so none are set here.
 */
public class WelcomeActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind().
     */
    private WelcomeActivity target;

    /**
     * Searches the whole window, so the content view must already be set.
     */
    public WelcomeActivity_ViewBinding(WelcomeActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public WelcomeActivity_ViewBinding(WelcomeActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing from source or the view has another type.
        target.contentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'contentLayout'", RelativeLayout.class);
        target.versionTv = Utils.findRequiredViewAsType(source, R.id.version_tv, "field 'versionTv'", TextView.class);
        target.productNameTv = Utils.findRequiredViewAsType(source, R.id.product_name_tv, "field 'productNameTv'", TextView.class);
        target.supportBtn = Utils.findRequiredViewAsType(source, R.id.support_btn, "field 'supportBtn'", Button.class);
        target.videoEditorBtn = Utils.findRequiredViewAsType(source, R.id.video_editor_btn, "field 'videoEditorBtn'", Button.class);
        target.learnBtn = Utils.findRequiredViewAsType(source, R.id.learn_btn, "field 'learnBtn'", Button.class);
        target.controlBtn = Utils.findRequiredViewAsType(source, R.id.control_btn, "field 'controlBtn'", Button.class);
        target.tvUsbRcState = Utils.findRequiredViewAsType(source, R.id.tv_usb_rc_state, "field 'tvUsbRcState'", TextView.class);
    }

    @Override
    public void unbind() {
        WelcomeActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.contentLayout = null;
        target.versionTv = null;
        target.productNameTv = null;
        target.supportBtn = null;
        target.videoEditorBtn = null;
        target.learnBtn = null;
        target.controlBtn = null;
        target.tvUsbRcState = null;
    }
}
