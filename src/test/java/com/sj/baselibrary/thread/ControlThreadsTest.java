/*
 * Drives the control threads against the DroneStandIn started by StandInRule and checks what the
 * drone recorded. Each thread goes through run(): it is started, awaited until the drone shows the
 * expected values, cancelled, and awaited until it has ended, so threads never overlap. flush()
 * sends a UDP probe and waits for it, so that counts are compared only after earlier frames have
 * arrived. The second test checks that the follow thread sends the phone's position only while
 * following and only for an accurate fix.
 */
package com.sj.baselibrary.thread;

import static com.sj.baselibrary.StandInRule.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;

import com.sj.baselibrary.StandInRule;
import com.sj.baselibrary.base.SJBaseApplication;
import com.valdelix.baselibrary.widgets.RockerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import io.reactivex.disposables.Disposable;
import standin.DroneStandIn;

@RunWith(RobolectricTestRunner.class)
public class ControlThreadsTest {

    /**
     * Starts a fresh drone for each test and restores the static fields of SJBaseApplication and
     * PlayInfo afterwards.
     */
    @Rule
    public StandInRule link = new StandInRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void threadsSendWhileRunningAndStopOnCancel() throws Exception {
        DroneStandIn drone = link.drone;
        FSSendControlThread control = new FSSendControlThread();
        control.setPtzV(30);
        control.setRotate(-20);
        control.setImageFollow(true);
        // The drone's sticks array holds the rotation -20 at index 1 and the gimbal value 30 at
        // index 4; the other sticks stay 0.
        run(control, () -> Arrays.equals(drone.sticks, new int[]{0, -20, 0, 0, 30}), control::cancel);

        // Each stick view is 200 by 200, so its centre is (100,100). The touches are offset by
        // (20,-60) and (50,-30), and the expected stick values 60, 20, -30 and 50 are built from
        // those offsets.
        FSRockerControlThread rocker = new FSRockerControlThread(stick(120, 40), stick(150, 70));
        run(rocker, () -> Arrays.equals(drone.sticks, new int[]{60, 20, -30, 50, 0}), rocker::cancel);

        FsAroundThread around = new FsAroundThread();
        around.setRadius(5);
        around.setData((short) 300, DroneStandIn.HOME_LAT, DroneStandIn.HOME_LON);
        // The drone marks circling and reports fly mode 6 once the surround frames arrive.
        run(around, () -> drone.circling && drone.flyMode == 6, around::cancel);

        SendHyControlThread hy = new SendHyControlThread();
        hy.setRotate(70);
        hy.setLockValue(1);
        hy.setSkyFly(1);
        hy.setForbidTakeOff(1);
        // isImageFollow is a static flag. It is reset in finally so that a failed assertion does
        // not carry it into later tests.
        TrackThread.isImageFollow = true;
        try {
            run(hy, () -> drone.hyControl != null && drone.hyExtend != null, hy::cancel);
        } finally {
            TrackThread.isImageFollow = false;
        }
        // Masked with 0xFF because 140 is outside the signed byte range.
        assertEquals(140, drone.hyControl[3] & 0xFF);
        assertEquals(0x10, drone.hyControl[6]);
        assertEquals(0x18, drone.hyControl[7]);
        assertArrayEquals(new byte[]{1, 0, 0, 0, 1, 0, 0, 0}, drone.hyExtend);

        SendHyExtendControlThread extend = new SendHyExtendControlThread();
        extend.setFarFly(1);
        // This thread is stopped by interrupt rather than cancel. Only byte 1 is expected to be
        // set, which shows that far fly is the only flag this thread sends.
        run(extend, () -> Arrays.equals(drone.hyExtend, new byte[]{0, 1, 0, 0, 0, 0, 0, 0}), extend::interrupt);

        // Polls with no initial delay and then every 300 ms.
        Disposable poll = RxThread.getInstance().getObservable(0L, 300L).subscribe(new FsGetParamConsumer());
        await(() -> drone.count("settings-request") >= 2);
        RxThread.getInstance().dispose(poll);
        int asked = flush();
        Thread.sleep(400);
        // After the dispose and a flush, 400 ms is longer than one 300 ms period. An unchanged
        // settings-request count therefore shows the polling has stopped.
        assertEquals(asked, flush());
    }

    @Test
    public void followThreadSendsThePhonesFixOnlyWhileFollowing() {
        DroneStandIn drone = link.drone;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = app.getSystemService(LocationManager.class);
        FsFollowThread follow = new FsFollowThread(app);
        follow.start();
        // past its first round, which sends nothing while follow is off
        await(() -> follow.getState() == Thread.State.TIMED_WAITING);
        // Ensures anything already sent has reached the drone before asserting that the count is
        // zero.
        flush();
        assertEquals(0, drone.count("follow"));

        // A 50 m fix, given before follow is switched on.
        shadowOf(locations).simulateLocation(StandInRule.fix(113.75, 50f));
        follow.setFollow(true);
        await(() -> drone.count("follow") > 0);
        // a fix worse than 10 m is not sent
        assertArrayEquals(new int[]{0, 0}, drone.follow);
        // past the 500 ms between updates the thread asks for
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(locations).simulateLocation(StandInRule.fix(113.75, 5f));
        // 22.5 and 113.75 degrees, each times 10^7, give 225000000 and 1137500000.
        run(follow, () -> Arrays.equals(drone.follow, new int[]{225000000, 1137500000}), follow::cancel);
        // The thread keeps the accuracy of the last fix it took.
        assertEquals(5f, follow.getAccuracy(), 0f);
    }

    // starts, waits for what it sends, cancels, and waits until it has ended
    private static void run(Thread thread, BooleanSupplier sent, Runnable cancel) {
        // follow was already started earlier in its test. A second start() would throw
        // IllegalThreadStateException.
        if (!thread.isAlive()) {
            thread.start();
        }
        await(sent);
        cancel.run();
        // Waiting for the thread to end keeps the next run() in the same test from sharing the
        // drone with it.
        await(() -> !thread.isAlive());
    }

    private RockerView stick(float x, float y) {
        RockerView view = new RockerView(app, null);
        view.layout(0, 0, 200, 200);
        // A move at (x,y) on the laid-out view places the stick's knob there.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
        return view;
    }

    // waits until what was sent so far has reached the drone; its settings requests
    private int flush() {
        // The count is taken before sending, so the await below waits for this probe and not for
        // an older one.
        int probes = link.drone.count("hy-55");
        SJBaseApplication.getInstance().writeUDPCmd(DroneStandIn.hy(0x55));
        await(() -> link.drone.count("hy-55") > probes);
        // Returned so callers can compare the settings requests seen before and after a pause.
        return link.drone.count("settings-request");
    }
}
