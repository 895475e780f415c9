/*
 * Checks FollowUtils' PID outputs for image following. Each call takes a pixel position, updates a
 * static last error and integral, and returns a stick value around a neutral 64, clamped to
 * 0..127. getFsPidRotate instead works around 0 within -100..100. That state carries across calls
 * and tests, so each test starts with cancelPid.
 */
package com.sj.baselibrary.utils;

import static org.junit.Assert.assertEquals;

import com.sj.baselibrary.base.SJBaseApplication;

import org.junit.Test;

public class FollowUtilsTest {

    @Test
    public void deadZonesHoldNeutralAndCancelPidClearsTheLastError() {
        FollowUtils.cancelPid();
        // Each probe lies inside an axis's dead zone and returns neutral. For width, 548 is the
        // lower edge, since 547 already lies outside.
        assertEquals(64, FollowUtils.getPidWidth(548));
        assertEquals(64, FollowUtils.getPidWidth(731));
        assertEquals(64, FollowUtils.getPidHeight(288));
        assertEquals(64, FollowUtils.getPidHeight(432));
        assertEquals(64, FollowUtils.getPidRotate(569));
        assertEquals(64, FollowUtils.getPidRotate(711));
        assertEquals(0, FollowUtils.getFsPidRotate(600));
        // one pixel out: error 2, P 0.16 + I 0.004 + D 2.4
        assertEquals(62, FollowUtils.getPidWidth(547));
        // back in, the last error still kicks through D
        assertEquals(66, FollowUtils.getPidWidth(640));
        // Outputs are 64 plus or minus the PID sum, truncated toward zero: 64 - 2.564 gives 62,
        // and the leftover D term of 2.4 gives 66. This call leaves an error behind so cancelPid
        // can be shown clearing it, after which 640 reads 64 with no D kick.
        FollowUtils.getPidWidth(547);
        FollowUtils.cancelPid();
        assertEquals(64, FollowUtils.getPidWidth(640));
    }

    @Test
    public void integralsAreLimitedAndOutputsClamped() {
        FollowUtils.cancelPid();
        int width = 0;
        int height = 0;
        int distance = 0;
        // 2000 calls per axis drive the integrals to their limits, so the last outputs are P plus
        // the capped I.
        for (int i = 0; i < 2000; i++) {
            width = FollowUtils.getPidWidth(400);
            height = FollowUtils.getPidHeight(200);
            distance = FollowUtils.getPidDistance(125, 100);
        }
        // P 11.92 + I 20, P 14.96 + I 30, P 7.5 + I 35
        assertEquals(33, width);
        // Truncated as above: 64 - 31 = 33 across, 64 + 44 = 108 down and 64 + 42 = 106 for
        // distance. Height moves opposite to width, since a position above the middle raises the
        // output.
        assertEquals(108, height);
        assertEquals(106, distance);
        // an integral left inside the dead zone is dropped there
        FollowUtils.getPidWidth(640);
        assertEquals(64, FollowUtils.getPidWidth(640));

        FollowUtils.cancelPid();
        // At the far edges, width and distance saturate at 0 and 127, height the other way round,
        // and getFsPidRotate at -100 and 100.
        assertEquals(0, FollowUtils.getPidWidth(0));
        assertEquals(127, FollowUtils.getPidWidth(1280));
        assertEquals(127, FollowUtils.getPidHeight(0));
        assertEquals(0, FollowUtils.getPidHeight(720));
        assertEquals(127, FollowUtils.getPidDistance(1000, 0));
        assertEquals(0, FollowUtils.getPidDistance(0, 1000));
        assertEquals(-100, FollowUtils.getFsPidRotate(0));
        assertEquals(100, FollowUtils.getFsPidRotate(1280));
        // DRONE_TYPE is a static seen by every test, so it is saved here and restored in finally
        // even if an assert fails.
        int droneType = SJBaseApplication.DRONE_TYPE;
        try {
            // gain 0.05: 569 px off gives 28; type 6 (gain 0.28) hits the clamp
            SJBaseApplication.DRONE_TYPE = 0;
            // With the type-0 gain, 64 - 28 gives 36.
            assertEquals(36, FollowUtils.getPidRotate(0));
            SJBaseApplication.DRONE_TYPE = 6;
            assertEquals(0, FollowUtils.getPidRotate(0));
            assertEquals(127, FollowUtils.getPidRotate(1280));
        } finally {
            SJBaseApplication.DRONE_TYPE = droneType;
        }
    }
}
