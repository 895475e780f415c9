package com.valdelix.macrochip.sj.gps.pro.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.sj.baselibrary.StandInRule;

import standin.DroneStandIn;

/**
 * Starts the stand-in drone on free ports of 127.0.0.1 and points the app's "setting"
 * preferences at it; waits that run the main looper in step with real time.
 */
final class StandInDrone {

    private StandInDrone() {
    }

    static DroneStandIn start() throws IOException {
        return StandInRule.startDrone();
    }

    /** Runs the main looper in step with real time until the condition holds. */
    static void until(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs + 5000; // slack for a loaded machine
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
