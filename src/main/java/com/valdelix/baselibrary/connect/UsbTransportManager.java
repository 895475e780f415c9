package com.valdelix.baselibrary.connect;

import android.os.Handler;
import android.os.Looper;

import com.valdelix.baselibrary.listeners.OnUsbDataListener;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;

import standin.UsbRemoteStandIn;

/**
 * The link to the remote control plugged in over USB. Requests go to the remote as one-byte
 * frames (the command); its answers are recorded in the remote's log ("rc_log") and handed to the
 * listener on the main thread. Reading starts when the first listener is set while the remote is
 * attached.
 */
public class UsbTransportManager {

    private static final UsbTransportManager INSTANCE = new UsbTransportManager();

    /**
     * Commands to the remote: its status (answered with cmd 17) and its relay link status.
     */
    private static final byte CMD_REMOTE_STATUS = 17;
    private static final byte CMD_RELAY_STATUS = 18;

    private final UsbRemoteStandIn remote = UsbRemoteStandIn.DEVICE;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile OnUsbDataListener onUsbDataListener;
    private boolean start;

    public static UsbTransportManager getInstance() {
        return INSTANCE;
    }

    public void setOnUsbDataListener(OnUsbDataListener listener) {
        onUsbDataListener = listener;
        if (listener != null && !start && isConnected()) {
            remote.open((cmd, payload) -> {
                LogRecordUtils.addLog("rc_log", "cmd " + cmd + " " + ObjectUtils.bytesToHexString(payload));
                mainHandler.post(() -> {
                    OnUsbDataListener current = onUsbDataListener;
                    if (current != null) {
                        current.onReceive(payload, cmd);
                    }
                });
            });
            start = true;
        }
    }

    public boolean isConnected() {
        return remote.attached;
    }

    public boolean isStart() {
        return start;
    }

    public void readRemoteControlStatus() {
        write(CMD_REMOTE_STATUS);
    }

    public void requestRelayConnectStatus() {
        write(CMD_RELAY_STATUS);
    }

    private void write(byte cmd) {
        if (start && isConnected()) {
            remote.write(new byte[]{cmd});
        }
    }
}
