package com.sj.baselibrary;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.sj.baselibrary.base.SJBaseApplication;
import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.model.PlayInfo;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.DatagramSocket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.DroneStandIn;

/**
 * The stand-in drone on free ports of 127.0.0.1, with the app's settings pointed at it; and the
 * tests' wait, listener, log reader and frame builders.
 */
public class StandInRule extends ExternalResource {

    public DroneStandIn drone;
    private final Map<Field, Object> statics = new HashMap<>();

    @Override
    protected void before() throws Throwable {
        // the link's shared state, given back after the test
        for (Class<?> c : new Class<?>[]{SJBaseApplication.class, PlayInfo.class}) {
            for (Field field : c.getFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    statics.put(field, field.get(null));
                }
            }
        }
        drone = startDrone();
    }

    /**
     * A quiet stand-in on free ports, and the app's settings pointed at it.
     */
    public static DroneStandIn startDrone() throws IOException {
        DroneStandIn drone = new DroneStandIn(0, 0, 0, 0);
        drone.print = false;
        drone.start();
        // picked once the drone's own ports are taken, so that it cannot be one of them
        int appPort;
        try (DatagramSocket socket = new DatagramSocket(0)) {
            appPort = socket.getLocalPort();
        }
        drone.appPort = appPort;
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
                .putString("drone_host", "127.0.0.1")
                .putInt("drone_udp_port", drone.getUdpPort())
                .putInt("drone_tcp_port", drone.getTcpPort())
                .putInt("module_udp_port", drone.getModulePort())
                .putInt("app_udp_port", appPort)
                .putInt("video_tcp_port", drone.getVideoPort())
                .commit();
        return drone;
    }

    @Override
    protected void after() {
        drone.stop();
        statics.forEach((field, value) -> {
            try {
                field.set(null, value);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    // the payloads by message id; setting it opens the app's UDP port
    public static Received listen() {
        Received received = new Received();
        SJBaseApplication.getInstance().setAnalysisListener(received);
        return received;
    }

    public static class Received extends HashMap<Integer, List<byte[]>> implements AnalysisListener {
        @Override
        public void data(int msgId, byte[] data) {
            computeIfAbsent(msgId, k -> new ArrayList<>()).add(data);
        }

        public List<byte[]> get(int msgId) {
            return getOrDefault(msgId, new ArrayList<>());
        }
    }

    // runs the main looper until the condition holds, for at most 5 s
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met within 5 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    // a phone's GPS fix at 22.5 N and the given longitude, taken now
    public static Location fix(double longitude, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(22.5);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    // today's flight record (LogRecordUtils)
    public static String log() throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null),
                "log/" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + ".log");
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), Charset.defaultCharset()) : "";
    }

    // remote control: header, command at 3, payload from 4, XOR of bytes 2..len-2 last
    public static byte[] sj(int cmd, byte... payload) {
        byte[] f = new byte[payload.length + 5];
        f[0] = 0x58;
        f[3] = (byte) cmd;
        System.arraycopy(payload, 0, f, 4, payload.length);
        f[f.length - 1] = xor(f, 2, f.length - 1);
        return f;
    }

    private static byte xor(byte[] f, int from, int to) {
        byte x = 0;
        for (int i = from; i < to; i++) {
            x ^= f[i];
        }
        return x;
    }
}
