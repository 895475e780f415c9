/*
 * Uploads a firmware image bundled in the app's assets to the aircraft over the application's TCP
 * command channel, and drives progress dialogs from the replies. updateFileName picks the asset
 * for the current drone type and fills the static name, version and check fields. init then loads
 * that asset and counts 64-byte pages, so it must run after updateFileName. startRequest repeats a
 * 34-byte request frame until onResult gets a status reply. After that, the aircraft's page
 * requests make sendFirmware repeat one 72-byte page at a time, and every send restarts one shared
 * 5-second timeout.
 */
package com.sj.baselibrary.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.sj.baselibrary.R;
import com.sj.baselibrary.base.SJBaseApplication;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One lazily created instance holds the loaded image, page counters, timers and dialogs, so every
 * upgrade reuses the same state.
 */
public class HackFlyUpgradeUtils {
    public static final int CALLBACK_TIMEOUT = 0x01;
    private static HackFlyUpgradeUtils instance;

    /**
     * Set only by updateFileName and null until it runs; init opens the asset by this name.
     */
    public static String FILE_NAME;
    public static String FIRMWARE_NAME;
    public static String FIRMWARE_VERSION;
    public static byte[] FIRMWARE_CHECK;//2字节，高字节在前

    /**
     * Payload bytes per page; both the page count in init and the 72-byte frame layout in
     * sendFirmware depend on it.
     */
    private static final int PAGE_SIZE_MAX = 64;

    public void updateFileName() {
        // The type checks run in order; any type not listed falls back to the F1102R image.
        if (SJBaseApplication.DRONE_TYPE == 3) {
            FILE_NAME = "HF-SH-F7003R-215.022.1007-0x143A.app";
        } else if (SJBaseApplication.DRONE_TYPE == 5) {
            FILE_NAME = "HF-SH-F7004R-215.022.1007-0xFA60.app";
        } else if (SJBaseApplication.DRONE_TYPE == 7) {
            FILE_NAME = "HF-SH-F5002R-244.022.0610-0xFE8E.app";
        } else if (SJBaseApplication.DRONE_TYPE == 6) {
            // Types 6 and 9 are split by model text in hyDroneInfo; an empty or null value takes
            // the else branch.
            if (!TextUtils.isEmpty(SJBaseApplication.hyDroneInfo) && SJBaseApplication.hyDroneInfo.contains("F1102R")) {
                FILE_NAME = "HF-SH-F1102R-215.022.1007-0x2ED1.app";
            } else {
                FILE_NAME = "HF-SH-F11N3R-349.023.0208-0x0403.app";
            }
        } else if (SJBaseApplication.DRONE_TYPE == 9) {
            if (!TextUtils.isEmpty(SJBaseApplication.hyDroneInfo) && SJBaseApplication.hyDroneInfo.contains("F22N3R")) {
                FILE_NAME = "HF-SH-F22N3R-349.023.0208-0x4CC9.app";
            } else {
                FILE_NAME = "HF-SH-F2202R-199.022.0721-0x57D9.app";
            }
        } else if (SJBaseApplication.DRONE_TYPE == 10) {
            FILE_NAME = "HF-SH-F22N4R-349.023.0208-0x089A.app";
        } else {
            FILE_NAME = "HF-SH-F1102R-215.022.1007-0x2ED1.app";
        }

        LogUtils.d("升级固件", SJBaseApplication.hyDroneInfo, SJBaseApplication.DRONE_TYPE, FILE_NAME);

        // The fields are cut at fixed character positions, so every name must keep this layout.
        // For "HF-SH-F7003R-215.022.1007-0x143A.app" the name is "HF-SH-F7003R", the version is
        // "215.022.1007", and the check text is "143A", which skips the "0x" at positions 26-27.
        FIRMWARE_NAME = FILE_NAME.substring(0, 12);
        FIRMWARE_VERSION = FILE_NAME.substring(13, 25);
        FIRMWARE_CHECK = ObjectUtils.hexStringToByte(FILE_NAME.substring(28, 32));
    }

    private Context context;
    private boolean inited = false;

    private HackFlyUpgradeUtils() {
    }

    /**
     * Not synchronized; the null check relies on all calls coming from one thread.
     */
    public static HackFlyUpgradeUtils getInstance() {
        if (instance == null) {
            instance = new HackFlyUpgradeUtils();
        }
        return instance;
    }

    /**
     * 初始化操作，只需执行一次
     *
     * @param context Context
     */
    public void init(Context context) {
        // The context is kept for the dialogs and toasts shown later, so it must be able to host
        // dialogs.
        this.context = context;
        LogRecordUtils.addLog("升级固件,飞机类型 = " + SJBaseApplication.DRONE_TYPE);
        LogRecordUtils.addLog("升级固件,文件名称 = " + FILE_NAME);
        LogUtils.d("升级固件", SJBaseApplication.hyDroneInfo, SJBaseApplication.DRONE_TYPE, FILE_NAME);
        // Binds the timeout to the calling thread's looper, so timeoutRunnable later runs on that
        // thread.
        handler = new Handler(Looper.myLooper());
        try (InputStream inputStream = SJBaseApplication.getInstance().getAssets().open(FILE_NAME)) {
            // The whole asset is read into memory at the size available() reports; a short read is
            // only logged.
            firmwareBytes = new byte[firmwareSize = inputStream.available()];
            if (inputStream.read(firmwareBytes) != firmwareSize) {
                LogUtils.e("读取的文件长度不正确");
            }

            // Rounds up so a partial last page counts: 1000 bytes gives 15 full pages plus 1, so
            // pageSum is 16.
            pageSum = firmwareSize / PAGE_SIZE_MAX;
            if (firmwareSize % PAGE_SIZE_MAX > 0) {
                pageSum++;
            }
            // Set only after the read succeeds; after an IOException it stays false, and
            // startRequest and onResult do nothing.
            inited = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private Timer requestTimer;
    private Timer sendFirmwareTimer;
    private ProgressDialog readyLoadingDialog;
    private ProgressDialog sendDialog;
    private AlertDialog successDialog;

    private Handler handler;

    /**
     * 告诉飞机，准备写入固件
     */
    public void startRequest() {
        // Calls made before init has loaded the image are ignored.
        if (!inited) return;

        readyLoadingDialog = new ProgressDialog(context);
        readyLoadingDialog.setMessage(context.getString(R.string.text_update_pre));
        readyLoadingDialog.setCanceledOnTouchOutside(false);
        readyLoadingDialog.show();

        SJBaseApplication.fixedHackFly();

        // Request frame layout: three fixed header bytes, a 12-byte name at 3, a 12-byte version
        // at 15, a 4-byte image size at 27, the two check bytes at 31-32, and a checksum at 33.
        byte[] data = new byte[34];
        data[0] = 104;
        data[1] = 126;
        data[2] = 30;
        // Copies exactly 12 bytes, so each string must encode to at least 12 bytes.
        System.arraycopy(FIRMWARE_NAME.getBytes(), 0, data, 3, 12);
        System.arraycopy(FIRMWARE_VERSION.getBytes(), 0, data, 15, 12);
        System.arraycopy(TransformationUtils.intToBytes(firmwareSize), 0, data, 27, 4);
        // The check bytes go out in reverse of their stored order: the low byte at 31 and the high
        // byte at 32.
        data[31] = FIRMWARE_CHECK[1];
        data[32] = FIRMWARE_CHECK[0];
        //checksum
        byte checkSum = 0;
        // XOR of bytes 1 through 32; the first header byte is left out.
        for (int i = 1; i <= 32; i++) {
            checkSum ^= (data[i]);
        }
        data[33] = checkSum;

        // Cancels any earlier request timer so that repeated calls don't leave two senders
        // running.
        if (requestTimer != null) requestTimer.cancel();
        requestTimer = new Timer();
        // Resends the same frame every 100 ms, starting after 200 ms, on the Timer's own thread
        // until onResult or the timeout cancels it.
        requestTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                SJBaseApplication.getInstance().writeTCPCmd(data);
            }
        }, 200, 100);
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, 5000);
    }

    /**
     * 处理飞机返回的结果
     *
     * @param data 飞机返回的结果
     */
    public void onResult(byte[] data) {
        if (!inited) return;
        // Byte 1 selects the reply kind: 0xFE carries the request status at byte 27, and 0xFD asks
        // for a page.
        switch (data[1]) {
            case (byte) 0xFE: {
                //请求状态枚举
                byte updateStatus = data[27];//0x00，第一包是升级成功 ， 0x01，第一包是升级请求已接收   0x02，第一包是未知原因 ，0x03，第一包是当前版本一致 ，0x04，第一包是机型不正确  ,0x06 固件校验错误
                LogUtils.i("updateStatus", (int) updateStatus);
                // Any status reply stops the repeated request frame and removes the pending
                // timeout.
                if (requestTimer != null) {
                    requestTimer.cancel();
                    requestTimer = null;
                }

                if (readyLoadingDialog != null && readyLoadingDialog.isShowing()) {
                    readyLoadingDialog.dismiss();
                    readyLoadingDialog = null;
                }

                handler.removeCallbacks(timeoutRunnable);

                // Every status but "accepted" ends the upgrade, so the pages stop.
                if (updateStatus != 0x01) {
                    if (sendDialog != null && sendDialog.isShowing()) {
                        sendDialog.dismiss();
                        sendDialog = null;
                    }
                    if (sendFirmwareTimer != null) {
                        sendFirmwareTimer.cancel();

                        sendFirmwareTimer = null;
                    }
                }

                // Values with no branch below, such as 0x05, end after the cleanup above with no
                // log or toast.
                if (updateStatus == 0x00) {
                    SettingSPUtils.getInstance().setUpdateInterrupt(false);
                    // successDialog is never set back to null, so this dialog appears at most once
                    // per instance.
                    if (successDialog == null) {
                        LogRecordUtils.addLog("升级固件,升级成功");
                        successDialog = new AlertDialog.Builder(context).setCancelable(false)
                                .setMessage(R.string.text_update_success)
                                .setPositiveButton(R.string.text_I_know, null).show();
                    }


                } else if (updateStatus == 0x01) {
                    LogRecordUtils.addLog("升级固件,升级请求已接收");
                    // The interrupt flag is true only while pages are being sent; every other
                    // handled status clears it.
                    SettingSPUtils.getInstance().setUpdateInterrupt(true);
                    // Page 0 goes out at once without waiting for a request; the pages after it
                    // come from 0xFD replies.
                    nowPage = 0;
                    sendFirmware();


                } else if (updateStatus == 0x02) {
                    LogRecordUtils.addLog("升级固件,未知原因");
                    SettingSPUtils.getInstance().setUpdateInterrupt(false);
                    showToast(context.getString(R.string.text_fail_unknow_reason));
                } else if (updateStatus == 0x03) {
                    LogRecordUtils.addLog("升级固件,当前版本一致");
                    SettingSPUtils.getInstance().setUpdateInterrupt(false);
                    showToast(context.getString(R.string.text_version_same));
                } else if (updateStatus == 0x04) {
                    LogRecordUtils.addLog("升级固件,机型不正确");
                    SettingSPUtils.getInstance().setUpdateInterrupt(false);
                    showToast(context.getString(R.string.text_device_difference));
                } else if (updateStatus == 0x06) {
                    LogRecordUtils.addLog("升级固件,固件校验错误");
                    SettingSPUtils.getInstance().setUpdateInterrupt(false);
                    showToast(context.getString(R.string.text_update_fail_firmware_error));
                } else if (updateStatus == 0x07) {
                    LogRecordUtils.addLog("升级固件,未收到升级请求，错误收到固件数据包，飞机升级过程可能重启");
                    SettingSPUtils.getInstance().setUpdateInterrupt(false);
                    showToast(context.getString(R.string.text_update_fail_step_error));
                }
                break;
            }
            case (byte) 0xFD: {
                // The page index needs bytes 3-6, so shorter replies are logged and dropped.
                if (data.length < 7) {
                    LogUtils.e("固件包请求长度不正确");
                    break;
                }
                int requestedPage = TransformationUtils.bytesToInt(new byte[]{data[3], data[4], data[5], data[6]});
                // An out-of-range index is dropped, and the current page's timer keeps running.
                if (requestedPage < 0 || requestedPage >= pageSum) {
                    LogUtils.e("固件包序号超出范围");
                    break;
                }
                // The aircraft can ask for any page, including a repeat, so sending follows its
                // index rather than counting up.
                nowPage = requestedPage;
                sendFirmware();
                break;
            }
        }

    }

    /**
     * 开始发送固件数据
     */
    private void sendFirmware() {
        // The progress dialog is created once per transfer and reused; it is cleared on a final
        // status or a timeout.
        if (sendDialog == null) {
            sendDialog = new ProgressDialog(context);
            sendDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            sendDialog.setCanceledOnTouchOutside(false);
            sendDialog.setMax(pageSum);
            sendDialog.setMessage(context.getString(R.string.text_update_loading));
            sendDialog.show();
        }
        sendDialog.setProgress(nowPage);
        // Only one page repeats at a time, so the previous page's timer stops here.
        if (sendFirmwareTimer != null) sendFirmwareTimer.cancel();
        // Page frame layout: three header bytes, a 4-byte page index at 3, 64 payload bytes at
        // 7-70, and a checksum at 71.
        byte[] sendData = new byte[72];
        sendData[0] = 104;
        sendData[1] = 125;
        sendData[2] = 68;
        System.arraycopy(TransformationUtils.intToBytes(nowPage), 0, sendData, 3, 4);

        int nowPageOffset = nowPage * PAGE_SIZE_MAX;
        // The last page can be short: with 1000 bytes, page 15 starts at 960 and copies 40 bytes,
        // leaving 24 bytes of zero padding.
        int readyCopySize = Math.min(firmwareSize - nowPageOffset, PAGE_SIZE_MAX);

        System.arraycopy(firmwareBytes, nowPageOffset, sendData, 7, readyCopySize);

        //checkSum
        byte checkSum = 0;
        // XOR over bytes 1 through 70, which covers the index, payload and padding but not the
        // first header byte.
        for (int i = 1; i <= 70; i++) {
            checkSum ^= (sendData[i]);
        }
        sendData[71] = checkSum;

        sendFirmwareTimer = new Timer();
        // Repeats the page every 50 ms, starting at once, until the next page request, a status
        // reply or the timeout.
        sendFirmwareTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                SJBaseApplication.getInstance().writeTCPCmd(sendData);
            }
        }, 0, 50);
        handler.removeCallbacks(timeoutRunnable);
        // Each page restarts the 5-second timeout, so it fires only if the aircraft stops
        // answering.
        handler.postDelayed(timeoutRunnable, 5000);
    }

    /**
     * Index of the page being repeated; onResult sets it before each call to sendFirmware.
     */
    private int nowPage;
    private int pageSum;

    private byte[] firmwareBytes;

    /**
     * 文件总长度
     */
    private int firmwareSize;

    /**
     * Shared by the request and page stages. It does the same cleanup as a final status, then
     * shows a timeout toast and sets showFirmwareVersion to 0.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (readyLoadingDialog != null && readyLoadingDialog.isShowing()) {
                readyLoadingDialog.dismiss();
                readyLoadingDialog = null;
            }
            if (requestTimer != null) {
                requestTimer.cancel();
                requestTimer = null;
            }
            if (sendFirmwareTimer != null) {
                sendFirmwareTimer.cancel();
                sendFirmwareTimer = null;
            }
            showToast(context.getString(R.string.text_update_fail_timeout));
            SJBaseApplication.showFirmwareVersion = 0x00;

            if (sendDialog != null) {
                sendDialog.dismiss();
                sendDialog = null;
            }
        }
    };

    private void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
