package com.sj.baselibrary.thread;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.valdelix.baselibrary.utils.LogUtils;

/**
 * Base of the follow threads: keeps the phone's own GPS fix (myLocation) from LocationManager,
 * and whether the follow frames are to be sent.
 */
public class BaseFollowThread extends Thread {

    protected volatile Location myLocation;
    protected volatile boolean follow;

    private final LocationManager locationManager;
    private final LocationListener locationListener = location -> myLocation = location;

    public BaseFollowThread(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 0, locationListener, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            LogUtils.e(e);
        }
    }

    public boolean isFollow() {
        return follow;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    /**
     * Accuracy of the phone's fix in metres; with no fix yet, as bad as can be.
     */
    public float getAccuracy() {
        Location location = myLocation;
        return location == null ? Float.MAX_VALUE : location.getAccuracy();
    }

    public void cancel() {
        locationManager.removeUpdates(locationListener);
    }
}
