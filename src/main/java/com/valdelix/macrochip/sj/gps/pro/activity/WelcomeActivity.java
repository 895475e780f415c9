/*
 * Startup screen that restores the saved drone type and lets the user pick a product. It also
 * gates entry to the control, album and video-editor screens behind runtime permissions and a GPS
 * check. A Handler loop started in onCreate polls every 300 ms while a device is connected: it
 * refreshes the version text, asks for gimbal and relay data, picks the product label from the
 * reported drone info and offers firmware upgrade dialogs. Two timers drive a repair handshake:
 * startFixHack repeats fixedHackFly until data() receives cmd 5042, which switches to the
 * repeating startTestRequest frame, and cmd 3005 or 5043 stops both. Shared state lives in static
 * fields of SJBaseApplication, which this screen both reads and rewrites, and hidden multi-tap
 * gestures open log screens or a USB remote-control status readout filled in by onReceive.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding2.view.RxView;
import com.photoalbum.activity.MediaActivity;
import com.sj.baselibrary.activity.SJLogListActivity;
import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.model.ProtocolEnum;
import com.sj.baselibrary.utils.AnalysisUtils;
import com.sj.baselibrary.utils.HackFlyUpgradeUtils;
import com.sj.baselibrary.utils.LanguageUtils;
import com.sj.baselibrary.utils.SettingSPUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.valdelix.baselibrary.activity.RCLogListActivity;
import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.connect.GetStreamManager;
import com.valdelix.baselibrary.connect.UsbTransportManager;
import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.listeners.OnUsbDataListener;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.model.ProductsModel;
import com.valdelix.macrochip.sj.gps.pro.model.ProductsType;
import com.valdelix.videoeditor.SelectActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_MEDIA_AUDIO;
import static android.Manifest.permission.READ_MEDIA_IMAGES;
import static android.Manifest.permission.READ_MEDIA_VIDEO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Registered as MyApplication's AnalysisListener and as UsbTransportManager's USB data listener in
 * onCreate, and unregistered in onDestroy, so data() and onReceive() are wired to this screen from
 * creation until destruction.
 */
public class WelcomeActivity extends BaseActivity implements View.OnClickListener, AnalysisListener, OnUsbDataListener {

    /**
     * Views in this block stay null until ButterKnife.bind runs in onCreate, so nothing may touch
     * them before setContentView and bind have run.
     */
    @BindView(R.id.content_layout)
    RelativeLayout contentLayout;
    @BindView(R.id.version_tv)
    TextView versionTv;
    @BindView(R.id.product_name_tv)
    TextView productNameTv;
    @BindView(R.id.support_btn)
    Button supportBtn;
    @BindView(R.id.video_editor_btn)
    Button videoEditorBtn;
    @BindView(R.id.learn_btn)
    Button learnBtn;
    @BindView(R.id.control_btn)
    Button controlBtn;

    @BindView(R.id.tv_usb_rc_state)
    TextView tvUsbRcState;


    /**
     * Caps the gimbal version requests made by the polling loop at three; after that the loop only
     * shows whatever SJBaseApplication.ptzVersion already holds.
     */
    private int getPtzVersionCount = 0;
    /**
     * Same three-request cap for SJBaseApplication.getSupportRelay calls from the polling loop;
     * neither counter is ever reset in this screen.
     */
    private int getSupportRelayCount = 0;

    /**
     * Non-null while the repair loop runs; stopFix treats non-null as the signal that a switch to
     * the test request is due.
     */
    private Timer fixTimer;
    /**
     * Repeating sender of the frame built in startTestRequest; cancelled and cleared when data()
     * sees cmd 3005 or 5043.
     */
    private Timer requestTimer;
    /**
     * Cleared by cmd 5042 in data(); once false, neither onCreate nor the polling loop restarts
     * the repair loop, though picking a product from the popup still does.
     */
    private boolean isFix = true;

    /**
     * Handler message codes; each case re-posts its own code, so each one forms a separate loop
     * that runs until onDestroy.
     */
    private final static int GET_PLAY_INFO = 2017;
    private final static int GET_USB_RC_STATE = 2018;
    /**
     * Products offered in the selection popup, in display order; filled once in onCreate and also
     * read by setProductName to map a type to its label.
     */
    private final ArrayList<ProductsModel> mProductsList = new ArrayList<>();
    /**
     * Built lazily on the first completed double tap of the product name and reused afterwards, so
     * later changes to mProductsList would not appear in it.
     */
    private PopupWindow productSelectPw;

    /**
     * Each count and timestamp pair below tracks one multi-tap gesture; a tap more than 500 ms
     * after the previous one resets that count.
     */
    private int droneClickCount;
    private long droneClickTime;

    private int bgClickCount;
    private long bgClickTime;

    private int versionClickCount;
    private long versionClickTime;

    /**
     * Tests whether the product text in productNameTv matches SJBaseApplication.hyDroneInfo; used
     * to offer the interrupted-upgrade dialog. Empty or null info always answers false.
     */
    private boolean isSelectedByHyDroneInfo(String product) {
        if (TextUtils.isEmpty(SJBaseApplication.hyDroneInfo)) {
            return false;
        }
        // "F22s" also matches info containing "F22N3R" or "F2202R", so info "X-F2202R-1" with
        // product "F22s" returns true even though it lacks "F22s".
        if (product.equals("F22s") && SJBaseApplication.hyDroneInfo.contains("F22N3R")) {
            return true;
        }
        if (product.equals("F22s") && SJBaseApplication.hyDroneInfo.contains("F2202R")) {
            return true;
        }
        // Otherwise a plain substring test: product "F28" matches any info containing "F28",
        // including info that also contains "F28 Pro".
        return SJBaseApplication.hyDroneInfo.contains(product);
    }

    /**
     * Decides from SJBaseApplication.hyDroneVersion whether the current DRONE_TYPE must be
     * upgraded; an empty version never forces an upgrade, and unlisted types return false.
     */
    private boolean isForceUpgrade() {
        if (TextUtils.isEmpty(SJBaseApplication.hyDroneVersion)) {
            return false;
        }
        // For type 5 this is a substring match, so any version string containing "208" anywhere
        // qualifies.
        if (SJBaseApplication.DRONE_TYPE == 5 && SJBaseApplication.hyDroneVersion.contains("208")) {
            return true;
        }
        if (SJBaseApplication.DRONE_TYPE == 6) {
            String from = "215";
            // String.compareTo compares character by character: with version "214",
            // "215".compareTo("214") is positive and the upgrade is forced, while "215" or "216"
            // are not; equal-length digit strings thus order like numbers.
            if (from.compareTo(SJBaseApplication.hyDroneVersion) > 0) {
                return true;
            }
        }
        if (SJBaseApplication.DRONE_TYPE == 10) {
            String from = "342";
            if (from.compareTo(SJBaseApplication.hyDroneVersion) > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Order matters: the layout is set and bound before any view is used, products are added
     * before the popup or setProductName read them, and DRONE_TYPE is restored before the repair
     * and polling logic read it.
     */
    @SuppressLint("CheckResult")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        setContentView(R.layout.activity_welcome);
        ButterKnife.bind(this);
        // Html.fromHtml turns each label into a Spanned, which is what ProductsModel stores and
        // what productNameTv and the popup items display.
        addProduct(ProductsType.F28, Html.fromHtml("F28"));
        addProduct(ProductsType.F28_pro, Html.fromHtml("F28 Pro"));

        productNameTv.setOnClickListener(this);
        learnBtn.setOnClickListener(this);
        supportBtn.setOnClickListener(this);
        videoEditorBtn.setOnClickListener(this);
        findViewById(R.id.album_btn).setOnClickListener(this);

        // Restores the drone type saved by the last product choice or control launch; relay
        // support is reset so it has to be reported again through getSupportRelay.
        SJBaseApplication.DRONE_TYPE = SettingSPUtils.getInstance().getDroneType();
        SJBaseApplication.supportRelay = false;

        // When the type is 2 or 6 and no firmware version is known yet, the UI language decides:
        // Chinese selects type 6 with HACK_FLY, anything else selects type 2 with SJ.
        if ((SJBaseApplication.DRONE_TYPE == 2 || SJBaseApplication.DRONE_TYPE == 6) && TextUtils.isEmpty(PlayInfo.firmwareVer)) {
            if (LanguageUtils.isChinese(this)) {
                SJBaseApplication.DRONE_TYPE = 6;
                SJBaseApplication.protocol = ProtocolEnum.HACK_FLY;
            } else {
                SJBaseApplication.DRONE_TYPE = 2;
                SJBaseApplication.protocol = ProtocolEnum.SJ;
            }
        }//容错处理
        // An interrupted-upgrade flag on one of the listed types starts the repeating repair loop
        // at once; the polling loop repeats the same test once a device is connected.
        if (SettingSPUtils.getInstance().isUpdateInterruptFlag()
                && (SJBaseApplication.DRONE_TYPE == 3 || SJBaseApplication.DRONE_TYPE == 5
                || SJBaseApplication.DRONE_TYPE == 6 || SJBaseApplication.DRONE_TYPE == 7
                || SJBaseApplication.DRONE_TYPE == 8 || SJBaseApplication.DRONE_TYPE == 9
                || SJBaseApplication.DRONE_TYPE == 10 || SJBaseApplication.DRONE_TYPE == 11
                || SJBaseApplication.DRONE_TYPE == 12) && isFix) {
            startFixHack();
        }
        initListener();
        // The first poll runs 500 ms after creation; after that the handler re-posts itself every
        // 300 ms.
        myHandler.sendEmptyMessageDelayed(GET_PLAY_INFO, 500);
        MyApplication.getInstance().setAnalysisListener(this);
        UsbTransportManager.getInstance().setOnUsbDataListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing both listeners means their callbacks are no longer routed to this destroyed
        // screen.
        MyApplication.getInstance().setAnalysisListener(null);
        UsbTransportManager.getInstance().setOnUsbDataListener(null);
        // The poll loops and the repair and test-request timers end with the screen.
        myHandler.removeCallbacksAndMessages(null);
        if (fixTimer != null) {
            fixTimer.cancel();
        }
        if (requestTimer != null) {
            requestTimer.cancel();
        }
    }

    private void addProduct(ProductsType type, Spanned product) {
        mProductsList.add(new ProductsModel(type, product));
    }

    /**
     * Scans the whole list, so with duplicate types the last match sets the label; a type not in
     * the list leaves the text unchanged.
     */
    private void setProductName(ProductsType type) {
        for (int i = 0; i < mProductsList.size(); i++) {
            if (mProductsList.get(i).getType() == type) {
                productNameTv.setText(mProductsList.get(i).getProduct());
            }
        }
    }

    /**
     * Handles the support button, the product-name double tap, the album and video-editor buttons,
     * and popup item taps. The popup items share the id product_item and carry their ProductsType
     * as tag.
     */
    @SuppressLint("CheckResult")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.support_btn:
                startActivity(SupportItemActivity.class);
                break;
            case R.id.product_name_tv:
                long tempT = System.currentTimeMillis();
                // Double tap: a first tap long after the previous one sets the count to 0, and a
                // second tap within 500 ms raises it to 1, which meets the threshold and opens the
                // popup.
                if (tempT - droneClickTime < 500) {
                    droneClickCount++;
                    if (droneClickCount >= 1) {
                        droneClickCount = 0;
                        if (productSelectPw == null) {
                            LinearLayout layoutView = new LinearLayout(getContext());
                            layoutView.setOrientation(LinearLayout.VERTICAL);
                            layoutView.setGravity(Gravity.CENTER_HORIZONTAL);
                            layoutView.setBackgroundResource(R.drawable.product_name_select_bg);
                            // Resolves the theme's selectableItemBackground so each item gets the
                            // standard touch-feedback drawable from the TypedArray.
                            TypedValue typedValue = new TypedValue();
                            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
                            int[] attr = {android.R.attr.selectableItemBackground};
                            TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(typedValue.resourceId, attr);
                            for (int i = 0; i < mProductsList.size(); i++) {
                                TextView textView = new TextView(getContext());
                                textView.setId(R.id.product_item);
                                textView.setTag(mProductsList.get(i).getType());
                                textView.setTextSize(16);
                                textView.setGravity(Gravity.CENTER);
                                textView.setText(mProductsList.get(i).getProduct());
                                textView.setTextColor(Color.WHITE);
                                textView.setBackground(typedArray.getDrawable(0));
                                // Each item is as tall as the tapped product name view; a 2 px
                                // white divider goes between items but not after the last.
                                layoutView.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, v.getHeight()));
                                if (i != mProductsList.size() - 1) {
                                    View lineView = new View(getContext());
                                    lineView.setBackgroundColor(Color.WHITE);
                                    layoutView.addView(lineView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
                                }
                                // Item taps come back into this same onClick under case
                                // product_item.
                                textView.setOnClickListener(this);
                            }
                            typedArray.recycle();
                            // The popup is as wide as the product name view. It is focusable,
                            // outside-touchable and has a transparent background, so a tap
                            // outside dismisses it.
                            productSelectPw = new PopupWindow(layoutView, v.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
                            productSelectPw.setFocusable(true);
                            productSelectPw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            productSelectPw.setOutsideTouchable(true);
                        }
                        // Shown 10 px below the product name view each time a double tap
                        // completes.
                        productSelectPw.showAsDropDown(v, 0, 10);
                    }
                } else {
                    droneClickCount = 0;
                }
                // The timestamp updates on every tap, so the 500 ms window runs from the previous
                // tap, not from the first.
                droneClickTime = tempT;
                break;
            case R.id.album_btn:
                // From API 33 media access is requested as READ_MEDIA_IMAGES, VIDEO and AUDIO,
                // while older releases use the storage permissions. RxPermissions emits true only
                // when every requested permission is granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    new RxPermissions(this)
                            .request(READ_MEDIA_IMAGES
                                    , READ_MEDIA_VIDEO
                                    , READ_MEDIA_AUDIO)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean aBoolean) throws Exception {
                                    LogUtils.i(aBoolean);
                                    // On grant, initMainSaveFilePath is called before
                                    // MyApplication.SAVE_PATH is read to build the MediaActivity
                                    // intent; a denial or an error only shows the permission
                                    // toast.
                                    if (aBoolean) {
                                        //已获取权限
                                        MyApplication.getInstance().initMainSaveFilePath();
                                        startActivity(MediaActivity.intent(getContext(), MyApplication.SAVE_PATH));
                                    } else {
                                        //未获取权限
                                        Toast.makeText(getContext(), getString(R.string.error_permissions), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    LogUtils.e(throwable);
                                    Toast.makeText(getContext(), getString(R.string.error_permissions), Toast.LENGTH_LONG).show();
                                }
                            });
                } else {
                    new RxPermissions(this)
                            .request(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean aBoolean) throws Exception {
                                    LogUtils.i(aBoolean);
                                    if (aBoolean) {
                                        //已获取权限
                                        MyApplication.getInstance().initMainSaveFilePath();
                                        startActivity(MediaActivity.intent(getContext(), MyApplication.SAVE_PATH));
                                    } else {
                                        //未获取权限
                                        Toast.makeText(getContext(), getString(R.string.error_permissions), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    LogUtils.e(throwable);
                                    Toast.makeText(getContext(), getString(R.string.error_permissions), Toast.LENGTH_LONG).show();
                                }
                            });
                }
                break;
            case R.id.video_editor_btn:
                // Same permission split as the album button, but a grant opens SelectActivity on
                // the save path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    new RxPermissions(this)
                            .request(READ_MEDIA_IMAGES
                                    , READ_MEDIA_VIDEO
                                    , READ_MEDIA_AUDIO)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean aBoolean) throws Exception {
                                    LogUtils.i(aBoolean);
                                    if (aBoolean) {
                                        //已获取权限
                                        MyApplication.getInstance().initMainSaveFilePath();
                                        startActivity(SelectActivity.intent(getContext(), MyApplication.SAVE_PATH));
                                    } else {
                                        //未获取权限
                                        Toast.makeText(getContext(), getString(R.string.error_permissions), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    LogUtils.e(throwable);
                                    Toast.makeText(getContext(), getString(R.string.error_permissions), Toast.LENGTH_LONG).show();
                                }
                            });
                } else {
                    new RxPermissions(this)
                            .request(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean aBoolean) throws Exception {
                                    LogUtils.i(aBoolean);
                                    if (aBoolean) {
                                        //已获取权限
                                        MyApplication.getInstance().initMainSaveFilePath();
                                        startActivity(SelectActivity.intent(getContext(), MyApplication.SAVE_PATH));
                                    } else {
                                        //未获取权限
                                        Toast.makeText(getContext(), getString(R.string.error_permissions), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    LogUtils.e(throwable);
                                    Toast.makeText(getContext(), getString(R.string.error_permissions), Toast.LENGTH_LONG).show();
                                }
                            });
                }


                break;
            // Any popup choice sets type 12 with the HACK_FLY protocol, persists it and starts the
            // repair loop whatever isFix holds; relay support is cleared so it is asked for again.
            case R.id.product_item:
                setProductName((ProductsType) v.getTag());
                if (productSelectPw != null) {
                    productSelectPw.dismiss();
                }
                SJBaseApplication.supportRelay = false;
                SJBaseApplication.DRONE_TYPE = 12;
                SJBaseApplication.protocol = ProtocolEnum.HACK_FLY;

                SettingSPUtils.getInstance().setDroneType(SJBaseApplication.DRONE_TYPE);
                if (SJBaseApplication.protocol == ProtocolEnum.HACK_FLY) {
                    startFixHack();
                }
                break;
        }
    }

    /**
     * Wires the hidden gestures and the throttled control button; called once from onCreate after
     * binding.
     */
    @SuppressLint("CheckResult")
    private void initListener() {
        // Returning false leaves the long press unconsumed, so Android also delivers a click when
        // the finger lifts, and that click feeds the tap counter below.
        contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                startActivity(SJLogListActivity.class);
                return false;
            }
        });
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long tempT = System.currentTimeMillis();
                // Six taps are needed, each within 500 ms of the previous: the first resets the
                // count to 0, taps two to six raise it to 5, and then RCLogListActivity opens.
                if (tempT - bgClickTime < 500) {
                    bgClickCount++;
                    if (bgClickCount >= 5) {
                        bgClickCount = 0;
                        startActivity(RCLogListActivity.class);
                    }
                } else {
                    bgClickCount = 0;
                }
                bgClickTime = tempT;
            }
        });
        versionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long tempT = System.currentTimeMillis();
                if (tempT - versionClickTime < 500) {
                    versionClickCount++;
                    // The same six-tap rule on the version text reveals the USB remote status
                    // view, asks for the status once and starts the 2 s GET_USB_RC_STATE loop.
                    if (versionClickCount >= 5) {
                        versionClickCount = 0;
                        tvUsbRcState.setVisibility(View.VISIBLE);
                        UsbTransportManager.getInstance().readRemoteControlStatus();
                        // Pending messages are removed first so a repeated gesture cannot start a
                        // second parallel status loop.
                        myHandler.removeMessages(GET_USB_RC_STATE);
                        myHandler.sendEmptyMessageDelayed(GET_USB_RC_STATE, 2000);
                    }
                } else {
                    versionClickCount = 0;
                }
                versionClickTime = tempT;
            }
        });
        // throttleFirst passes the first click and drops any further clicks for one second.
        RxView.clicks(controlBtn)
                //在1秒之内不能连续点击，防止快速点击启动两个Activity
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @SuppressLint("CheckResult")
                    @Override
                    public void accept(Object o) throws Exception {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            new RxPermissions(WelcomeActivity.this)
                                    .request(READ_MEDIA_IMAGES
                                            , READ_MEDIA_VIDEO
                                            , READ_MEDIA_AUDIO
                                            , Manifest.permission.RECORD_AUDIO
                                            , Manifest.permission.ACCESS_COARSE_LOCATION
                                            , Manifest.permission.ACCESS_FINE_LOCATION)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Boolean>() {
                                        @Override
                                        public void accept(Boolean aBoolean) {
                                            LogUtils.i(aBoolean);
                                            // GPS is checked before the permission result. With
                                            // GPS off the user is sent to location settings even
                                            // when permissions were granted, and a grant only
                                            // leads on once GPS is enabled.
                                            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                                            // 获取GPS状态
                                            boolean isOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                                            if (isOpen) {
                                                if (aBoolean) {
                                                    //已获取权限
                                                    MyApplication.getInstance().initMainSaveFilePath();
                                                    // Persists the current DRONE_TYPE before launching,
                                                    // so the next start restores it in onCreate.
                                                    SettingSPUtils.getInstance().setDroneType(SJBaseApplication.DRONE_TYPE);

                                                    LogRecordUtils.addLog("无人机型号= " + SJBaseApplication.DRONE_TYPE);
                                                    LogUtils.d("无人机型号", SJBaseApplication.DRONE_TYPE);
                                                    // MyApplication.protocol picks the screen: HACK_FLY
                                                    // opens ControlHyActivity, FEI_SHA opens
                                                    // ControlFSHyActivity, and any other value opens
                                                    // ControlFActivity.
                                                    if (MyApplication.protocol == ProtocolEnum.HACK_FLY) {
                                                        startActivity(ControlHyActivity.class);
                                                    } else if (MyApplication.protocol == ProtocolEnum.FEI_SHA) {
                                                        startActivity(ControlFSHyActivity.class);
                                                    } else {
                                                        startActivity(ControlFActivity.class);
                                                    }
                                                } else {
                                                    //未获取权限
                                                    showToast(R.string.error_permissions);
                                                }
                                            } else {
                                                showToast("检测到未开启GPS定位服务,请打开定位");
                                                LogRecordUtils.addLog("检测到未开启GPS定位服务,请打开定位");
                                                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                            }

                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) {
                                            LogUtils.e(throwable);
                                            showToast(R.string.error_permissions);
                                        }
                                    });
                        } else {
                            // Pre-33 branch, identical except that the storage permissions replace
                            // the media permissions.
                            new RxPermissions(WelcomeActivity.this)
                                    .request(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE
                                            , Manifest.permission.RECORD_AUDIO
                                            , Manifest.permission.ACCESS_COARSE_LOCATION
                                            , Manifest.permission.ACCESS_FINE_LOCATION)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Boolean>() {
                                        @Override
                                        public void accept(Boolean aBoolean) {
                                            LogUtils.i(aBoolean);
                                            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                                            // 获取GPS状态
                                            boolean isOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                                            if (isOpen) {
                                                if (aBoolean) {
                                                    //已获取权限
                                                    MyApplication.getInstance().initMainSaveFilePath();
                                                    SettingSPUtils.getInstance().setDroneType(SJBaseApplication.DRONE_TYPE);

                                                    LogRecordUtils.addLog("无人机型号= " + SJBaseApplication.DRONE_TYPE);
                                                    LogUtils.d("无人机型号", SJBaseApplication.DRONE_TYPE);
                                                    if (MyApplication.protocol == ProtocolEnum.HACK_FLY) {
                                                        startActivity(ControlHyActivity.class);
                                                    } else if (MyApplication.protocol == ProtocolEnum.FEI_SHA) {
                                                        startActivity(ControlFSHyActivity.class);
                                                    } else {
                                                        startActivity(ControlFActivity.class);
                                                    }
                                                } else {
                                                    //未获取权限
                                                    showToast(R.string.error_permissions);
                                                }
                                            } else {
                                                showToast("检测到未开启GPS定位服务,请打开定位");
                                                LogRecordUtils.addLog("检测到未开启GPS定位服务,请打开定位");
                                                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                            }

                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) {
                                            LogUtils.e(throwable);
                                            showToast(R.string.error_permissions);
                                        }
                                    });
                        }

                    }
                });
    }

    /**
     * Called from data() on cmd 5042. It cancels the repair loop and starts the repeating test
     * request only when that loop is running; with no loop it does nothing.
     */
    public void stopFix() {
        if (fixTimer != null) {
            fixTimer.cancel();
            fixTimer = null;
            startTestRequest();
        }
    }

    /**
     * Any running loop is cancelled first so only one repair timer exists. The task runs on the
     * Timer's own thread, calling SJBaseApplication.fixedHackFly after 200 ms and then every 100
     * ms until it is cancelled.
     */
    public void startFixHack() {
        if (fixTimer != null) {
            fixTimer.cancel();
        }
        fixTimer = new Timer();
        fixTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                SJBaseApplication.fixedHackFly();
            }
        }, 200, 100);
    }

    /**
     * Builds a fixed 34-byte frame once and resends it from a Timer thread after 200 ms and then
     * every 100 ms. Any previous timer is cancelled first, so repeated calls never stack senders.
     */
    public void startTestRequest() {
        final byte[] data = new byte[34];
        // Bytes 0 to 2 form a fixed header. Two 12-byte ASCII fields follow at offsets 3 and 15,
        // filling bytes 3 to 26, and bytes 27 to 32 stay zero.
        data[0] = 0x68;
        data[1] = 0x7E;
        data[2] = 0x1E;
        System.arraycopy("HF-XX-XXXXXX".getBytes(), 0, data, 3, 12);
        System.arraycopy("000.000.0000".getBytes(), 0, data, 15, 12);
        // Check byte 33 is the XOR of bytes 1 to 32, so byte 0 is left out; for instance, if bytes
        // 1 and 2 were 0x01 and 0x02 and the rest zero, the check would be 0x03.
        byte xor = 0;
        for (int i = 1; i <= 32; i++) {
            xor = (byte) (xor ^ data[i]);
        }
        data[33] = xor;
        if (requestTimer != null) {
            requestTimer.cancel();
        }
        requestTimer = new Timer();
        requestTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The same captured array is written on every tick, so the frame and its check
                // byte are computed only once per call.
                SJBaseApplication.getInstance().writeTCPCmd(data);
            }
        }, 200, 100);
    }

    /**
     * Analysis callback from MyApplication. Cmd 5042 moves from the repair loop to the test
     * request and, through isFix, blocks later automatic repair starts; cmd 3005 or 5043 stops
     * both timers. Other commands are ignored, and the payload is never read.
     */
    @Override
    public void data(int cmd, byte[] data) {
        if (cmd == AnalysisUtils.NOTIFY_TYPE_CLOSE_FIX_HACK) {
            isFix = false;
            stopFix();
        } else if (cmd == AnalysisUtils.NOTIFY_TYPE_SETTING || cmd == AnalysisUtils.NOTIFY_TYPE_CLOSE_UPDATE_REQUEST) {
            if (fixTimer != null) {
                fixTimer.cancel();
                fixTimer = null;
            }
            if (requestTimer != null) {
                requestTimer.cancel();
                requestTimer = null;
            }
        }
    }

    /**
     * A no-argument Handler binds to the looper of the thread that creates it, and the activity is
     * built on the main thread, so all cases here run on the UI thread and may touch views.
     */
    @SuppressLint("HandlerLeak")
    private final Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_PLAY_INFO:
                    //版本号
                    versionTv.setText(String.format("AppVer:%s", "1.1.1"));
                    // With no device connected only the app version is shown, and the loop keeps
                    // polling.
                    if (MyApplication.isDeviceConnected()) {
                        // The gimbal version is requested at most three times; once it is known,
                        // or the cap is reached, its value (if any) is appended to the version
                        // text.
                        if (ObjectUtils.isEmpty(SJBaseApplication.ptzVersion) && getPtzVersionCount < 3) {//获取不到云台版本号
                            getPtzVersionCount++;
                            SJBaseApplication.getPTZVersion();
                        } else {
                            if (!TextUtils.isEmpty(SJBaseApplication.ptzVersion)) {
                                versionTv.append("_" + MyApplication.ptzVersion);
                            }
                        }
                        // The text is rebuilt every 300 ms because the setText above replaces it
                        // before these appends.
                        versionTv.append("\nFirmwareVer:" + PlayInfo.firmwareVer);
                         /*usb中继状态*/
                        if (UsbTransportManager.getInstance().isConnected() && UsbTransportManager.getInstance().isStart()) {
                            // Relay status is requested on every poll while the USB transport is
                            // both connected and started.
                            UsbTransportManager.getInstance().requestRelayConnectStatus();
                        }
                        // Once a HACK_FLY drone reports info containing "F5", the remote's name
                        // picks the label: "F5002T" shows F28 Pro and anything else shows F28, and
                        // both set type 12. The type is persisted on each poll once a drone
                        // version is known.
                        if (!ObjectUtils.isEmpty(SJBaseApplication.hyDroneVersion)) {//hackfly 版本信息
                            if (SJBaseApplication.protocol == ProtocolEnum.HACK_FLY && SJBaseApplication.hyDroneInfo != null && SJBaseApplication.hyRcVersion != null) {
                                if (SJBaseApplication.hyDroneInfo.contains("F5")) {
                                    if (SJBaseApplication.hyRcName.contains("F5002T")) {
                                        setProductName(ProductsType.F28_pro);
                                        SJBaseApplication.DRONE_TYPE = 12;
                                    } else {
                                        setProductName(ProductsType.F28);
                                        SJBaseApplication.DRONE_TYPE = 12;
                                    }
                                }
                            }
                            SettingSPUtils.getInstance().setDroneType(SJBaseApplication.DRONE_TYPE);
                        }
                        // Repeats onCreate's repair-start test with the possibly updated type. It
                        // runs on every poll while isFix is true, so startFixHack is restarted
                        // every 300 ms until cmd 5042 clears isFix.
                        if (SettingSPUtils.getInstance().isUpdateInterruptFlag()
                                && (SJBaseApplication.DRONE_TYPE == 3 || SJBaseApplication.DRONE_TYPE == 5
                                || SJBaseApplication.DRONE_TYPE == 6 || SJBaseApplication.DRONE_TYPE == 7
                                || SJBaseApplication.DRONE_TYPE == 8 || SJBaseApplication.DRONE_TYPE == 9
                                || SJBaseApplication.DRONE_TYPE == 10 || SJBaseApplication.DRONE_TYPE == 11
                                || SJBaseApplication.DRONE_TYPE == 12) && isFix) {
                            startFixHack();
                        }
                        // Asks at most three times whether relay is supported; the answer is read
                        // elsewhere from SJBaseApplication.supportRelay.
                        if (getSupportRelayCount < 3) {
                            getSupportRelayCount++;
                            SJBaseApplication.getSupportRelay();
                        }
                        // The forced-upgrade dialog takes precedence over the interrupted-upgrade
                        // one, and setting showFirmwareVersion to 1 keeps either from reopening on
                        // later polls. Both dialogs are non-cancelable; the button starts the
                        // stream connection, then runs HackFlyUpgradeUtils' file name, init and
                        // request steps in that order.
                        if (SJBaseApplication.showFirmwareVersion == 0 && AppUtils.isChinese() && isForceUpgrade()) {
                            SJBaseApplication.showFirmwareVersion = 1;
                            new AlertDialog.Builder(WelcomeActivity.this)
                                    .setMessage(R.string.text_wel_update_hint)
                                    .setPositiveButton(R.string.text_wel_update, (dialog, which) -> {
                                        dialog.dismiss();
                                        //开启tcp长连接
                                        GetStreamManager.getInstance().start();
                                        HackFlyUpgradeUtils.getInstance().updateFileName();
                                        HackFlyUpgradeUtils.getInstance().init(getContext());
                                        HackFlyUpgradeUtils.getInstance().startRequest();
                                    }).setCancelable(false)
                                    .show();
                        } else if (SettingSPUtils.getInstance().isUpdateInterruptFlag()
                                && isSelectedByHyDroneInfo(productNameTv.getText().toString())
                                && SJBaseApplication.showFirmwareVersion == 0) {
                            SJBaseApplication.showFirmwareVersion = 1;
                            new AlertDialog.Builder(WelcomeActivity.this)
                                    .setMessage(R.string.text_update_interrupt)
                                    .setPositiveButton(R.string.text_wel_update, (dialog, which) -> {
                                        dialog.dismiss();
                                        //开启tcp长连接
                                        GetStreamManager.getInstance().start();
                                        HackFlyUpgradeUtils.getInstance().updateFileName();
                                        HackFlyUpgradeUtils.getInstance().init(getContext());
                                        HackFlyUpgradeUtils.getInstance().startRequest();
                                        // Resetting to 0 when the firmware version is an empty
                                        // string lets the interrupted-upgrade dialog be offered
                                        // again on a later poll.
                                        if (PlayInfo.firmwareVer != null && PlayInfo.firmwareVer.isEmpty()) {
                                            SJBaseApplication.showFirmwareVersion = 0;
                                        }
                                    }).setCancelable(false)
                                    .show();
                        }
                    }
                    // Re-posted after every run, connected or not, so polling continues until
                    // the screen is destroyed.
                    myHandler.sendEmptyMessageDelayed(GET_PLAY_INFO, 300);
                    break;
                // Started by the version-text gesture; it requests the remote status every 2 s,
                // and the answer arrives in onReceive.
                case GET_USB_RC_STATE:
                    LogUtils.d("发送读取遥控器状态");
                    UsbTransportManager.getInstance().readRemoteControlStatus();
                    myHandler.sendEmptyMessageDelayed(GET_USB_RC_STATE, 2000);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * USB data callback that handles only cmd 17. Its first four bytes are status flags, each 0 or
     * 1, and a byte with any other value adds no text, so the payload must hold at least four
     * bytes.
     */
    @Override
    public void onReceive(byte[] bytes, int cmd) {
        if (cmd == 17) {//遥控器连接状态
            StringBuilder sb = new StringBuilder();

            if (bytes[0] == 0) {
                sb.append("遥控器wifi正常,");
            } else if (bytes[0] == 1) {
                sb.append("遥控器wifi断开,");
            }
            if (bytes[1] == 0) {
                sb.append("飞机过来数据正常\n");
            } else if (bytes[1] == 1) {
                sb.append("遥控器未收到飞机返回通信数据\n");
            }
            if (bytes[2] == 0) {
                sb.append("遥控器端串口通信数据正常\n");
            } else if (bytes[2] == 1) {
                sb.append("遥控器端串口通信数据不正常\n");
            }
            if (bytes[3] == 0) {
                sb.append("飞机端有一个遥控器在连");
            } else if (bytes[3] == 1) {
                sb.append("飞机端有多个遥控器在连");
            }
            // Replaces the previous status text; the view stays hidden until the version-text
            // gesture makes it visible.
            tvUsbRcState.setText(sb.toString());
        }
    }
}
