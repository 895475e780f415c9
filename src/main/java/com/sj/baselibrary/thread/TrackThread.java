package com.sj.baselibrary.thread;

/**
 * Follows a box on the video picture.
 */
public class TrackThread extends Thread {

    /**
     * Set while the image follow steers the aircraft.
     */
    public static boolean isImageFollow;
}
