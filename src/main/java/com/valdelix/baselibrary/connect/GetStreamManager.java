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

    private Socket socket;

    public static GetStreamManager getInstance() {
        return INSTANCE;
    }

    /**
     * Connects on a thread of its own, for callers on the main thread.
     */
    public void start() {
        new Thread(this::connect, "tcp-connect").start();
    }

    /**
     * Connects, unless connected, and starts reading; the connection closes when the drone ends
     * it, and the next write connects again.
     */
    private synchronized Socket connect() {
        if (socket != null && !socket.isClosed()) {
            return socket;
        }
        try {
            Socket s = new Socket(SettingSPUtils.getInstance().getDroneHost(), SettingSPUtils.getInstance().getDroneTcpPort());
            // each frame leaves at once, before a UDP command sent after it
            s.setTcpNoDelay(true);
            socket = s;
            new Thread(() -> {
                try (Socket reading = s) {
                    read(reading.getInputStream());
                } catch (IOException e) {
                    LogUtils.e(e);
                }
            }, "tcp-receive").start();
            return s;
        } catch (IOException e) {
            LogUtils.e(e);
            return null;
        }
    }

    /**
     * Writes a frame, connecting first when the connection is not open.
     */
    public void write(byte[] data) {
        Socket s = connect();
        if (s == null) {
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
