package com.sj.baselibrary.utils;

import android.graphics.Bitmap;

import com.valdelix.baselibrary.connect.PlayStreamClient;
import com.valdelix.baselibrary.listeners.OnRecordListener;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Records the camera's frames into a Motion-JPEG AVI file: RIFF 'AVI ' with the header list
 * (avih, and strl with strh and strf for one MJPG video stream), the movi list with one '00dc'
 * chunk per JPEG, and the idx1 index. It keeps every keepEvery-th frame (1 for video, the speed
 * for time-lapse) and the file plays at FPS, the camera's rate. The file holds no sound. The
 * listener's onStart comes with the first frame written, onStop once the file is closed; frames
 * arrive on the main thread.
 */
public class VideoRecorder implements PlayStreamClient.OnFrameListener {

    private static final int FPS = 10;
    private static final int HEADER = 224;

    private final File file;
    private final int keepEvery;
    private final OnRecordListener listener;
    private final ByteArrayOutputStream index = new ByteArrayOutputStream();
    private RandomAccessFile out;
    private int width;
    private int height;
    private int frames;
    private int received;

    public VideoRecorder(File file, int keepEvery, OnRecordListener listener) {
        this.file = file;
        this.keepEvery = keepEvery;
        this.listener = listener;
    }

    public void start() {
        PlayStreamClient.getInstance().addOnFrameListener(this);
    }

    public void stop() {
        PlayStreamClient.getInstance().removeOnFrameListener(this);
        if (out != null) {
            try {
                long moviEnd = out.getFilePointer();
                out.write(chunk("idx1", index.toByteArray()));
                out.seek(0);
                out.write(header((int) out.length() - 8, (int) (moviEnd - HEADER + 4)));
                out.close();
            } catch (IOException e) {
                LogUtils.e(e);
            }
        }
        listener.onStop();
    }

    @Override
    public void onFrame(Bitmap frame, byte[] jpeg) {
        if (received++ % keepEvery != 0) {
            return;
        }
        try {
            if (out == null) {
                width = frame.getWidth();
                height = frame.getHeight();
                out = new RandomAccessFile(file, "rw");
                out.setLength(0);
                out.write(header(0, 4));
                listener.onStart();
            }
            ByteBuffer entry = le(16).put(fourCC("00dc")).putInt(0x10)
                    .putInt((int) out.getFilePointer() - HEADER + 4).putInt(jpeg.length);
            index.write(entry.array());
            out.write(chunk("00dc", jpeg));
            frames++;
        } catch (IOException e) {
            LogUtils.e(e);
        }
    }

    /**
     * Everything before the first frame chunk, with the sizes and the frame count.
     */
    private byte[] header(int riffSize, int moviSize) {
        ByteBuffer b = le(HEADER);
        b.put(fourCC("RIFF")).putInt(riffSize).put(fourCC("AVI "));
        b.put(fourCC("LIST")).putInt(192).put(fourCC("hdrl"));
        b.put(fourCC("avih")).putInt(56).putInt(1000000 / FPS).putInt(0).putInt(0).putInt(0x10)
                .putInt(frames).putInt(0).putInt(1).putInt(0).putInt(width).putInt(height)
                .putInt(0).putInt(0).putInt(0).putInt(0);
        b.put(fourCC("LIST")).putInt(116).put(fourCC("strl"));
        b.put(fourCC("strh")).putInt(56).put(fourCC("vids")).put(fourCC("MJPG")).putInt(0)
                .putShort((short) 0).putShort((short) 0).putInt(0).putInt(1).putInt(FPS).putInt(0)
                .putInt(frames).putInt(0).putInt(-1).putInt(0)
                .putShort((short) 0).putShort((short) 0).putShort((short) width).putShort((short) height);
        b.put(fourCC("strf")).putInt(40).putInt(40).putInt(width).putInt(height)
                .putShort((short) 1).putShort((short) 24).put(fourCC("MJPG")).putInt(width * height * 3)
                .putInt(0).putInt(0).putInt(0).putInt(0);
        b.put(fourCC("LIST")).putInt(moviSize).put(fourCC("movi"));
        return b.array();
    }

    /**
     * id, size, data, and a pad byte when the size is odd.
     */
    private static byte[] chunk(String id, byte[] data) {
        return le(8 + data.length + data.length % 2).put(fourCC(id)).putInt(data.length).put(data).array();
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] fourCC(String id) {
        return id.getBytes(StandardCharsets.US_ASCII);
    }
}
