package com.valdelix.baselibrary.connect;

import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.utils.SettingSPUtils;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Arrays;

/**
 * The long TCP connection to the drone, used by the firmware upgrade and the way points. The
 * stream is cut into frames by their header: 0xA5 frames carry their length at byte 1, 0x68
 * frames their payload length at byte 2 (frame = payload + 4).
 */
public class GetStreamManager {

    private static final GetStreamManager INSTANCE = new GetStreamManager();

    private volatile Socket socket;
    private boolean running;

    public static GetStreamManager getInstance() {
        return INSTANCE;
    }

    /**
     * Connects, unless already connected, and starts reading.
     */
    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        String host = SettingSPUtils.getInstance().getDroneHost();
        int port = SettingSPUtils.getInstance().getDroneTcpPort();
        new Thread(() -> {
            try (Socket s = new Socket(host, port)) {
                socket = s;
                read(s.getInputStream());
            } catch (IOException e) {
                LogUtils.e(e);
            }
            synchronized (this) {
                running = false;
            }
        }, "tcp-receive").start();
    }

    public void write(byte[] data) {
        Socket s = socket;
        if (s == null || s.isClosed()) {
            LogUtils.e("tcp not connected");
            return;
        }
        try {
            s.getOutputStream().write(data);
        } catch (IOException e) {
            LogUtils.e(e);
        }
    }

    private void read(InputStream in) throws IOException {
        byte[] buffer = new byte[4096];
        int length = 0;
        int n;
        while ((n = in.read(buffer, length, buffer.length - length)) > 0) {
            length += n;
            int start = 0;
            while (length - start >= 3) {
                int header = buffer[start] & 0xFF;
                int frameLength = header == 0xA5 ? buffer[start + 1] & 0xFF
                        : header == 0x68 ? (buffer[start + 2] & 0xFF) + 4 : 0;
                if (frameLength < 3) {
                    // not the start of a frame
                    start++;
                    continue;
                }
                if (length - start < frameLength) {
                    break;
                }
                SJBaseApplication.getInstance().onFrame(Arrays.copyOfRange(buffer, start, start + frameLength), false);
                start += frameLength;
            }
            System.arraycopy(buffer, start, buffer, 0, length - start);
            length -= start;
        }
    }
}
