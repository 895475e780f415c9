package com.sj.baselibrary.thread;

/**
 * Base of the threads that send the control frames: the values they carry and the stop flag.
 */
public class BaseControlThread extends Thread {

    protected boolean isRun = true;
    protected int rotate;
    protected int goHome;
    protected int stopValue;
    protected int toFlyValue;
    protected int toLandValue;
    protected int lockValue;

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public void setLockValue(int lockValue) {
        this.lockValue = lockValue;
    }

    public void setFollowValue(int followValue) {
    }

    public void cancel() {
        isRun = false;
    }
}
