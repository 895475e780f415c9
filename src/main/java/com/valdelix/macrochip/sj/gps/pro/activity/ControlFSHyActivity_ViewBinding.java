/*
 * Binds the views of a ControlFSHyActivity layout to the activity's fields and routes clicks on
 * nineteen of those views to the activity's single onClick method, using ButterKnife's lookup
 * helpers. The constructor looks up each view under a given root and stores it in a target field.
 * For each clickable view it also keeps a private reference, so the listener can be removed later.
 * All field views and eleven of the clickable views are required, and construction throws if any
 * is absent; the other eight clickable views are optional and are wired only when present. unbind
 * undoes all of this once: it clears every target field, detaches each listener, and refuses a
 * second call.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sj.baselibrary.view.VerticalSeekBar;
import com.sj.baselibrary.view.VoltageSeekBar;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.macrochip.sj.gps.pro.R;

/**
 * Holds the activity it wired and the clickable views whose listeners it set, so that unbind can
 * reverse the wiring. Because target is cleared on unbind, one instance serves a single
 * bind/unbind cycle.
 */
public class ControlFSHyActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind. unbind reads a null here as the sign that the
     * bindings were already cleared.
     */
    private ControlFSHyActivity target;

    /**
     * Each view7f0a… field keeps a clickable view wired in the constructor, so unbind can remove
     * its listener. These first eleven are always set once the constructor returns normally.
     */
    private View view7f0a0052;
    private View view7f0a0067;
    private View view7f0a0219;
    private View view7f0a006f;
    private View view7f0a01b8;
    private View view7f0a0144;
    private View view7f0a013c;
    private View view7f0a0310;
    private View view7f0a020a;
    private View view7f0a025f;
    private View view7f0a0084;
    /**
     * These eight stay null when the matching view is missing from the layout under source, and
     * unbind checks for that before detaching.
     */
    private View view7f0a0263;
    private View view7f0a02c8;
    private View view7f0a0243;
    private View view7f0a0086;
    private View view7f0a0088;
    private View view7f0a0087;
    private View view7f0a0289;
    private View view7f0a0287;

    /**
     * Uses the window's decor view as the lookup root, so the activity's content view must already
     * be set; otherwise the required lookups below throw.
     */
    public ControlFSHyActivity_ViewBinding(ControlFSHyActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * All lookups run under source, so a view outside that subtree counts as missing. A required
     * view that is missing, or that is not of the expected class, makes the helper throw an
     * IllegalStateException naming the quoted field, and the bindings made before that point stay
     * on target.
     */
    public ControlFSHyActivity_ViewBinding(final ControlFSHyActivity target, View source) {
        this.target = target;

        // Reused for every lookup; each block copies it into its own field before the next lookup
        // overwrites it.
        View view;
        // findRequiredView returns the view untyped, so one reference can go both into the typed
        // target field and into view7f0a0052 for unbind.
        view = Utils.findRequiredView(source, R.id.album_btn, "field 'albumBtn'");
        target.albumBtn = Utils.castView(view, R.id.album_btn, "field 'albumBtn'", CustomButton.class);
        view7f0a0052 = view;
        // DebouncingOnClickListener drops a click that arrives while an earlier debounced click is
        // still waiting for the main thread to re-enable clicks. As a result, a fast double tap
        // reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Every listener here forwards to the same onClick with the clicked view, so the
                // activity must tell the nineteen sources apart from v itself.
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.audio_btn, "field 'audioBtn'");
        target.audioBtn = Utils.castView(view, R.id.audio_btn, "field 'audioBtn'", CustomButton.class);
        view7f0a0067 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.remote_control_iv, "field 'remoteControlVIv'");
        target.remoteControlVIv = Utils.castView(view, R.id.remote_control_iv, "field 'remoteControlVIv'", ImageView.class);
        view7f0a0219 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Display-only views use findRequiredViewAsType, which looks up and casts in one step.
        // They get no listener and so no view7f0a… field.
        target.remoteControlTv = Utils.findRequiredViewAsType(source, R.id.remote_control_tv, "field 'remoteControlTv'", TextView.class);
        target.gpsStatusIv = Utils.findRequiredViewAsType(source, R.id.gps_status_iv, "field 'gpsStatusIv'", ImageView.class);
        target.planeVoltageIv = Utils.findRequiredViewAsType(source, R.id.plane_voltage_iv, "field 'planeVoltageIv'", ImageView.class);
        target.planeVoltageTv = Utils.findRequiredViewAsType(source, R.id.plane_voltage_tv, "field 'planeVoltageTv'", TextView.class);
        target.planeAlertTv = Utils.findRequiredViewAsType(source, R.id.plane_alert_tv, "field 'planeAlertTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.back_btn, "field 'backBtn'");
        target.backBtn = Utils.castView(view, R.id.back_btn, "field 'backBtn'", CustomButton.class);
        view7f0a006f = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The more id binds to an ImageView rather than a CustomButton. castView checks that
        // class, so changing this element's type in the layout makes construction throw.
        view = Utils.findRequiredView(source, R.id.more, "field 'moreBtn'");
        target.moreBtn = Utils.castView(view, R.id.more, "field 'moreBtn'", ImageView.class);
        view7f0a01b8 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.topLayout = Utils.findRequiredViewAsType(source, R.id.top_layout, "field 'topLayout'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.go_home_btn, "field 'goHomeBtn'");
        target.goHomeBtn = Utils.castView(view, R.id.go_home_btn, "field 'goHomeBtn'", CustomButton.class);
        view7f0a0144 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.function_btn, "field 'functionBtn'");
        target.functionBtn = Utils.castView(view, R.id.function_btn, "field 'functionBtn'", CustomButton.class);
        view7f0a013c = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.leftLayout = Utils.findRequiredViewAsType(source, R.id.left_layout, "field 'leftLayout'", LinearLayout.class);
        target.heightTv = Utils.findRequiredViewAsType(source, R.id.height_tv, "field 'heightTv'", TextView.class);
        target.distanceTv = Utils.findRequiredViewAsType(source, R.id.distance_tv, "field 'distanceTv'", TextView.class);
        target.horizontalSpeedTv = Utils.findRequiredViewAsType(source, R.id.horizontal_speed_tv, "field 'horizontalSpeedTv'", TextView.class);
        target.verticalSpeedTv = Utils.findRequiredViewAsType(source, R.id.vertical_speed_tv, "field 'verticalSpeedTv'", TextView.class);
        target.videoTimeChronometer = Utils.findRequiredViewAsType(source, R.id.video_time_chronometer, "field 'videoTimeChronometer'", Chronometer.class);
        view = Utils.findRequiredView(source, R.id.windows_btn, "field 'windowsBtn'");
        // Bound as an ImageButton, while the other required buttons are CustomButton; the cast
        // must match the element type in the layout.
        target.windowsBtn = Utils.castView(view, R.id.windows_btn, "field 'windowsBtn'", ImageButton.class);
        view7f0a0310 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.sdStreamLayout = Utils.findRequiredViewAsType(source, R.id.sd_stream_layout, "field 'sdStreamLayout'", LinearLayout.class);
        // The two seek bars are found and cast but given no listener here, so any change handling
        // for them is set up elsewhere.
        target.voltageSeekBar = Utils.findRequiredViewAsType(source, R.id.voltage_seek_bar, "field 'voltageSeekBar'", VoltageSeekBar.class);
        view = Utils.findRequiredView(source, R.id.ptz_btn, "field 'ptzBtn'");
        target.ptzBtn = Utils.castView(view, R.id.ptz_btn, "field 'ptzBtn'", CustomButton.class);
        view7f0a020a = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.show_angle_btn, "field 'showAngleBtn'");
        target.showAngleBtn = Utils.castView(view, R.id.show_angle_btn, "field 'showAngleBtn'", ImageButton.class);
        view7f0a025f = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.distanceUnitTv = Utils.findRequiredViewAsType(source, R.id.distance_unit_tv, "field 'distanceUnitTv'", TextView.class);
        target.heightUnitTv = Utils.findRequiredViewAsType(source, R.id.height_unit_tv, "field 'heightUnitTv'", TextView.class);
        target.horizontalSpeedUnitTv = Utils.findRequiredViewAsType(source, R.id.horizontal_speed_unit_tv, "field 'horizontalSpeedUnitTv'", TextView.class);
        target.verticalSpeedUnitTv = Utils.findRequiredViewAsType(source, R.id.vertical_speed_unit_tv, "field 'verticalSpeedUnitTv'", TextView.class);
        target.ptzLayout = Utils.findRequiredViewAsType(source, R.id.ptz_layout, "field 'ptzLayout'", LinearLayout.class);
        target.ivCaliImg = Utils.findRequiredViewAsType(source, R.id.cali_img, "field 'ivCaliImg'", ImageView.class);
        // The id gps_number_tv binds to the field gpsValue; search by id, not by field name, when
        // tracing this view in layouts.
        target.gpsValue = Utils.findRequiredViewAsType(source, R.id.gps_number_tv, "field 'gpsValue'", TextView.class);
        // cameraMode is required, while its photo, video and time-lapse counterparts further down
        // are optional and may be absent from a given layout.
        view = Utils.findRequiredView(source, R.id.btn_camera_mode, "field 'cameraMode'");
        target.cameraMode = Utils.castView(view, R.id.btn_camera_mode, "field 'cameraMode'", CustomButton.class);
        view7f0a0084 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.ivCross = Utils.findRequiredViewAsType(source, R.id.iv_cross, "field 'ivCross'", ImageView.class);
        target.ivWell = Utils.findRequiredViewAsType(source, R.id.iv_well, "field 'ivWell'", ImageView.class);
        target.ivPlusSign = Utils.findRequiredViewAsType(source, R.id.iv_plus_sign, "field 'ivPlusSign'", ImageView.class);
        target.planeAlertBg = Utils.findRequiredViewAsType(source, R.id.plane_alert_bg, "field 'planeAlertBg'", RelativeLayout.class);
        target.steeringLayout = Utils.findRequiredViewAsType(source, R.id.steering_layout, "field 'steeringLayout'", LinearLayout.class);
        target.ptzSeekBar = Utils.findRequiredViewAsType(source, R.id.ptz_seek_bar, "field 'ptzSeekBar'", VerticalSeekBar.class);
        // From here on the clickable views are optional: plain findViewById returns null when the
        // layout under source lacks the id, and the block is then skipped instead of throwing. For
        // example, if a layout has steering_up_btn but not shut_btn, view7f0a0263 stays null while
        // view7f0a0289 is set.
        view = source.findViewById(R.id.shut_btn);
        if (view != null) {
            // Stored only when the view is found, so this field's null state records whether a
            // listener was attached.
            view7f0a0263 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClick(v);
                }
            });
        }
        view = source.findViewById(R.id.to_fly_btn);
        if (view != null) {
            view7f0a02c8 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClick(v);
                }
            });
        }
        view = source.findViewById(R.id.sd_stream_tv);
        if (view != null) {
            view7f0a0243 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClick(v);
                }
            });
        }
        view = source.findViewById(R.id.btn_camera_mode_photo);
        if (view != null) {
            view7f0a0086 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClick(v);
                }
            });
        }
        view = source.findViewById(R.id.btn_camera_mode_video);
        if (view != null) {
            view7f0a0088 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClick(v);
                }
            });
        }
        view = source.findViewById(R.id.btn_camera_mode_time_lapse_photography);
        if (view != null) {
            view7f0a0087 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClick(v);
                }
            });
        }
        view = source.findViewById(R.id.steering_up_btn);
        if (view != null) {
            view7f0a0289 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClick(v);
                }
            });
        }
        view = source.findViewById(R.id.steering_down_btn);
        if (view != null) {
            view7f0a0287 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClick(v);
                }
            });
        }
    }

    /**
     * Call at most once per instance. It drops the references this binding put into the activity
     * and removes the listeners that point back to it.
     */
    @Override
    public void unbind() {
        ControlFSHyActivity target = this.target;
        // A null target means unbind already ran, so a second call throws instead of passing
        // silently.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the resets below, so the instance counts as unbound even if a later step
        // throws.
        this.target = null;

        // Nulls every view field the constructor assigned on target, so the activity no longer
        // holds views of the unbound layout.
        target.albumBtn = null;
        target.audioBtn = null;
        target.remoteControlVIv = null;
        target.remoteControlTv = null;
        target.gpsStatusIv = null;
        target.planeVoltageIv = null;
        target.planeVoltageTv = null;
        target.planeAlertTv = null;
        target.backBtn = null;
        target.moreBtn = null;
        target.topLayout = null;
        target.goHomeBtn = null;
        target.functionBtn = null;
        target.leftLayout = null;
        target.heightTv = null;
        target.distanceTv = null;
        target.horizontalSpeedTv = null;
        target.verticalSpeedTv = null;
        target.videoTimeChronometer = null;
        target.windowsBtn = null;
        target.sdStreamLayout = null;
        target.voltageSeekBar = null;
        target.ptzBtn = null;
        target.showAngleBtn = null;
        target.distanceUnitTv = null;
        target.heightUnitTv = null;
        target.horizontalSpeedUnitTv = null;
        target.verticalSpeedUnitTv = null;
        target.ptzLayout = null;
        target.ivCaliImg = null;
        target.gpsValue = null;
        target.cameraMode = null;
        target.ivCross = null;
        target.ivWell = null;
        target.ivPlusSign = null;
        target.planeAlertBg = null;
        target.steeringLayout = null;
        target.ptzSeekBar = null;

        // The eleven required clickable views are used without a null check, because the
        // constructor either set each of them or threw before returning.
        view7f0a0052.setOnClickListener(null);
        view7f0a0052 = null;
        view7f0a0067.setOnClickListener(null);
        view7f0a0067 = null;
        view7f0a0219.setOnClickListener(null);
        view7f0a0219 = null;
        view7f0a006f.setOnClickListener(null);
        view7f0a006f = null;
        view7f0a01b8.setOnClickListener(null);
        view7f0a01b8 = null;
        view7f0a0144.setOnClickListener(null);
        view7f0a0144 = null;
        view7f0a013c.setOnClickListener(null);
        view7f0a013c = null;
        view7f0a0310.setOnClickListener(null);
        view7f0a0310 = null;
        view7f0a020a.setOnClickListener(null);
        view7f0a020a = null;
        view7f0a025f.setOnClickListener(null);
        view7f0a025f = null;
        view7f0a0084.setOnClickListener(null);
        view7f0a0084 = null;
        // The optional eight are detached only if they were found during construction. A view
        // missing from the layout left its field null, and calling setOnClickListener on it would
        // throw a NullPointerException.
        if (view7f0a0263 != null) {
            view7f0a0263.setOnClickListener(null);
            view7f0a0263 = null;
        }
        if (view7f0a02c8 != null) {
            view7f0a02c8.setOnClickListener(null);
            view7f0a02c8 = null;
        }
        if (view7f0a0243 != null) {
            view7f0a0243.setOnClickListener(null);
            view7f0a0243 = null;
        }
        if (view7f0a0086 != null) {
            view7f0a0086.setOnClickListener(null);
            view7f0a0086 = null;
        }
        if (view7f0a0088 != null) {
            view7f0a0088.setOnClickListener(null);
            view7f0a0088 = null;
        }
        if (view7f0a0087 != null) {
            view7f0a0087.setOnClickListener(null);
            view7f0a0087 = null;
        }
        if (view7f0a0289 != null) {
            view7f0a0289.setOnClickListener(null);
            view7f0a0289 = null;
        }
        if (view7f0a0287 != null) {
            view7f0a0287.setOnClickListener(null);
            view7f0a0287 = null;
        }
    }
}
