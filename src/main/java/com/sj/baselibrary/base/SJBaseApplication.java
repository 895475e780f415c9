package com.sj.baselibrary.base;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.sj.baselibrary.model.ProtocolEnum;
import com.sj.baselibrary.utils.AnalysisUtils;
import com.sj.baselibrary.utils.SettingSPUtils;
import com.valdelix.baselibrary.connect.GetStreamManager;
import com.valdelix.baselibrary.connect.PlayStreamClient;
import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application and its link to the drone. Commands go out as UDP datagrams to the drone's
 * command port (camera/gimbal module commands to the module's port) or over the TCP connection
 * that GetStreamManager opens. Every frame that comes back, on the app's own UDP port or the TCP
 * connection, is checked and decoded by AnalysisUtils on the main thread and handed to the
 * listener set with setAnalysisListener. Host and ports are settings (SettingSPUtils).
 */
public class SJBaseApplication extends Application {

    private static SJBaseApplication instance;

    public static int DRONE_TYPE;
    public static ProtocolEnum protocol = ProtocolEnum.SJ;
    public static boolean supportRelay;
    public static boolean supportResolutionChange;
    public static boolean supportLockFunction;
    public static int showFirmwareVersion;

    public static String hyDroneInfo;
    public static String hyDroneVersion;
    public static String hyRcName;
    public static String hyRcVersion;
    public static String hyDroneID;
    public static String sjDroneInfo;
    public static String sjDroneVersion;
    public static String sjDroneID;
    public static String lgDroneType;
    public static String ptzVersion;
    public static String relayVersion;
    public static String relayFirmwareVersion;
    public static String wifiPassword;

    /**
     * A frame from the drone within this time counts as connected.
     */
    private static final long CONNECT_TIMEOUT = 3000;

    private static DatagramSocket udpSocket;
    private volatile long lastFrameTime = -1;

    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile AnalysisListener analysisListener;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static SJBaseApplication getInstance() {
        return instance;
    }

    public static boolean isSupportRelay() {
        return supportRelay;
    }

    public static void getPTZVersion() {
        writeModuleCmd(0x17);
    }

    public static void getSupportRelay() {
        writeModuleCmd(0x06);
    }

    public static void getRelayVersion() {
        writeModuleCmd(0x25);
    }

    /**
     * Asks the module to repair a HackFly drone whose upgrade was cut off; it answers 0x24.
     */
    public static void fixedHackFly() {
        writeModuleCmd(0x24);
    }

    public static void setTFResolution(int resolution) {
        writeModuleCmd(0x16, resolution);
    }

    /**
     * Module frame: 0x55 0xAA, total length, command, values.
     */
    public static void writeModuleCmd(int cmd, int... values) {
        byte[] frame = new byte[4 + values.length];
        frame[0] = 0x55;
        frame[1] = (byte) 0xAA;
        frame[2] = (byte) frame.length;
        frame[3] = (byte) cmd;
        for (int i = 0; i < values.length; i++) {
            frame[4 + i] = (byte) values[i];
        }
        getInstance().send(frame, SettingSPUtils.getInstance().getModuleUdpPort());
    }

    public void setAnalysisListener(AnalysisListener analysisListener) {
        this.analysisListener = analysisListener;
        sender.execute(this::openLink);
    }

    public boolean isConnected() {
        return lastFrameTime >= 0 && SystemClock.elapsedRealtime() - lastFrameTime < CONNECT_TIMEOUT;
    }

    public void writeUDPCmd(byte[] data) {
        send(data, SettingSPUtils.getInstance().getDroneUdpPort());
    }

    public void writeTCPCmd(byte[] data) {
        sender.execute(() -> GetStreamManager.getInstance().write(data));
    }

    private void send(byte[] data, int port) {
        String host = SettingSPUtils.getInstance().getDroneHost();
        sender.execute(() -> {
            openLink();
            try {
                udpSocket.send(new DatagramPacket(data, data.length, InetAddress.getByName(host), port));
            } catch (IOException e) {
                LogUtils.e(e);
            }
        });
    }

    /**
     * Binds the app's UDP port from the settings (again, when the setting changed) and starts
     * the thread that receives on it, and the camera's picture. Runs on the sender thread.
     */
    private void openLink() {
        PlayStreamClient.getInstance().start();
        int port = SettingSPUtils.getInstance().getAppUdpPort();
        if (udpSocket != null && !udpSocket.isClosed() && udpSocket.getLocalPort() == port) {
            return;
        }
        if (udpSocket != null) {
            udpSocket.close();
        }
        try {
            DatagramSocket socket = new DatagramSocket(port);
            udpSocket = socket;
            int modulePort = SettingSPUtils.getInstance().getModuleUdpPort();
            new Thread(() -> {
                byte[] buffer = new byte[2048];
                while (!socket.isClosed()) {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    try {
                        socket.receive(packet);
                    } catch (IOException e) {
                        break;
                    }
                    onFrame(Arrays.copyOf(packet.getData(), packet.getLength()), packet.getPort() == modulePort);
                }
            }, "udp-receive").start();
        } catch (IOException e) {
            LogUtils.e(e);
        }
    }

    /**
     * Checks a frame by its kind and decodes it on the main thread: the module's frames through
     * ptz, 0xA5 frames through feiSha, 0x68 frames through hackFly, the others through sjrc. A
     * frame that fails its check is dropped. The frames that arrive tell which protocol the
     * drone speaks.
     */
    public void onFrame(byte[] frame, boolean fromModule) {
        if (frame.length == 0) {
            return;
        }
        mainHandler.post(() -> {
            AnalysisListener listener = analysisListener;
            if (fromModule) {
                AnalysisUtils.ptz(listener, frame);
            } else if (frame[0] == (byte) 0xA5) {
                if (!AnalysisUtils.feiShaCheck(frame)) {
                    return;
                }
                protocol = ProtocolEnum.FEI_SHA;
                AnalysisUtils.feiSha(listener, frame);
            } else if (frame[0] == 0x68) {
                if (!AnalysisUtils.hackFlyCheck(frame)) {
                    return;
                }
                protocol = ProtocolEnum.HACK_FLY;
                AnalysisUtils.hackFly(listener, frame);
            } else if (AnalysisUtils.sjCheck(frame)) {
                AnalysisUtils.sjrc(listener, frame);
            } else {
                return;
            }
            lastFrameTime = SystemClock.elapsedRealtime();
        });
    }
}
