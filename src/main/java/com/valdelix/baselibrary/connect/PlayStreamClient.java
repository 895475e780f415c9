package com.valdelix.baselibrary.connect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.sj.baselibrary.utils.SettingSPUtils;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The camera's picture: a TCP connection to the drone's video port. The camera first sends its
 * info (firmware version, device id, device type name, as DataOutput UTF/int/UTF), which goes into
 * PlayInfo, then JPEG frames, each a 4-byte big-endian length and the JPEG. The latest frame is
 * kept and handed to the listeners on the main thread. After a drop it connects again every
 * second.
 */
public class PlayStreamClient {

    private static final PlayStreamClient INSTANCE = new PlayStreamClient();

    public interface OnFrameListener {
        void onFrame(Bitmap frame, byte[] jpeg);
    }

    private final List<OnFrameListener> listeners = new CopyOnWriteArrayList<>();
    private Thread thread;
    private volatile Bitmap bitmap;
    private volatile byte[] jpeg;

    public static PlayStreamClient getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the connection, unless it runs already.
     */
    public synchronized void start() {
        if (thread != null) {
            return;
        }
        thread = new Thread(() -> {
            while (true) {
                String host = SettingSPUtils.getInstance().getDroneHost();
                int port = SettingSPUtils.getInstance().getVideoTcpPort();
                try (Socket socket = new Socket(host, port)) {
                    read(new DataInputStream(socket.getInputStream()));
                } catch (IOException e) {
                    LogUtils.e("video: " + e);
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "video-receive");
        thread.setDaemon(true);
        thread.start();
    }

    private void read(DataInputStream in) throws IOException {
        PlayInfo.firmwareVer = in.readUTF();
        PlayInfo.deviceId = in.readInt();
        String type = in.readUTF();
        PlayInfo.deviceType = null;
        for (PlayInfo.DeviceType value : PlayInfo.DeviceType.values()) {
            if (value.name().equals(type)) {
                PlayInfo.deviceType = value;
            }
        }
        while (true) {
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            Bitmap frame = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (frame == null) {
                continue;
            }
            bitmap = frame;
            jpeg = data;
            new Handler(Looper.getMainLooper()).post(() -> {
                for (OnFrameListener listener : listeners) {
                    listener.onFrame(frame, data);
                }
            });
        }
    }

    /**
     * The latest frame, or null before the first.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * The latest frame as the camera sent it, or null before the first.
     */
    public byte[] getJpeg() {
        return jpeg;
    }

    public void addOnFrameListener(OnFrameListener listener) {
        listeners.add(listener);
    }

    public void removeOnFrameListener(OnFrameListener listener) {
        listeners.remove(listener);
    }
}
