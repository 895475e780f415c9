package com.valdelix.macrochip.sj.gps.pro.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.DatagramSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.DroneStandIn;

/**
 * Starts the stand-in drone on free ports of 127.0.0.1 and points the app's "setting"
 * preferences at it; waits that run the main looper in step with real time.
 */
final class StandInDrone {

    private StandInDrone() {
    }

    static DroneStandIn start() throws IOException {
        int appPort;
        try (DatagramSocket s = new DatagramSocket(0)) {
            appPort = s.getLocalPort();
        }
        DroneStandIn drone = new DroneStandIn(appPort, 0, 0, 0);
        drone.print = false;
        drone.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
                .putString("drone_host", "127.0.0.1").putInt("app_udp_port", appPort)
                .putInt("drone_udp_port", drone.getUdpPort()).putInt("drone_tcp_port", drone.getTcpPort())
                .putInt("module_udp_port", drone.getModulePort()).putInt("video_tcp_port", drone.getVideoPort()).commit();
        return drone;
    }

    /** Runs the main looper in step with real time until the condition holds. */
    static void until(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    static void run(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        until(() -> System.currentTimeMillis() >= end, ms + 1000);
    }
}
