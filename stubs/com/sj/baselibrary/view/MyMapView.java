/*
 * Stand-in for the map (outside code that can't be had here): a plain background, no tiles, on
 * which the aircraft, its take-off point and the way points are drawn as markers, on a flat
 * projection of 1 px = 1 m around the first position it is told. In fly-line mode a tap
 * adds a way point and the send-point button (R.id.send_point_btn) shows.
 */
package com.sj.baselibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.sj.baselibrary.model.LngLat;
import com.valdelix.macrochip.sj.gps.pro.R;

import java.util.ArrayList;
import java.util.List;

public class MyMapView extends FrameLayout {

    /**
     * Metres in a degree of latitude.
     */
    private static final double METRES_PER_DEGREE = 111320;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Button sendPointBtn;
    private final List<LngLat> points = new ArrayList<>();
    private LngLat centre;
    private LngLat drone;
    private LngLat toFlyMarker;
    private boolean flyLineMode;
    private boolean showToFlyLine;

    public MyMapView(Context context) {
        super(context);
        setWillNotDraw(false);
        setBackgroundColor(0xFFB8C9A8);
        sendPointBtn = new Button(context);
        sendPointBtn.setId(R.id.send_point_btn);
        sendPointBtn.setText(R.string.point_slide);
        sendPointBtn.setVisibility(GONE);
        addView(sendPointBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.BOTTOM));
    }

    public void setOnSendPointClickListener(View.OnClickListener listener) {
        sendPointBtn.setOnClickListener(listener);
    }

    public void setShowMapView(boolean show) {
        setVisibility(show ? VISIBLE : GONE);
    }

    public void setFullScreen(boolean fullScreen) {
        if (!fullScreen) {
            setFlyLineMode(false);
        }
    }

    public void setFlyLineMode(boolean flyLineMode) {
        this.flyLineMode = flyLineMode;
        sendPointBtn.setVisibility(flyLineMode ? VISIBLE : GONE);
    }

    /**
     * Centres the map on the aircraft.
     */
    public void moveMyLocation() {
        if (drone != null) {
            centre = drone;
            invalidate();
        }
    }

    public List<LngLat> getLngLatList() {
        return points;
    }

    public void setShowToFlyLine(boolean show) {
        showToFlyLine = show;
        invalidate();
    }

    public void deleteAllPointMarker() {
        points.clear();
        invalidate();
    }

    /**
     * The stand-in has no map to load, so it is ready at once; it centres on the first aircraft
     * position it is told.
     */
    public boolean isInit() {
        return true;
    }

    public boolean toFlyMarkerShowed() {
        return toFlyMarker != null;
    }

    public void showPlaneToFlyMarker(LngLat lngLat) {
        toFlyMarker = lngLat;
        invalidate();
    }

    public void setDroneLocation(float lon, float lat, float angle) {
        drone = new LngLat(lon, lat);
        if (centre == null) {
            centre = drone;
        }
        invalidate();
    }

    public void onPause() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!flyLineMode || centre == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            double lat = centre.getLatitude() - (event.getY() - getHeight() / 2f) / METRES_PER_DEGREE;
            double lon = centre.getLongitude() + (event.getX() - getWidth() / 2f)
                    / (METRES_PER_DEGREE * Math.cos(Math.toRadians(centre.getLatitude())));
            points.add(new LngLat(lon, lat));
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (centre == null) {
            return;
        }
        float[] last = null;
        for (LngLat point : points) {
            float[] xy = toScreen(point);
            paint.setColor(Color.BLUE);
            canvas.drawCircle(xy[0], xy[1], 10, paint);
            if (last != null && showToFlyLine) {
                canvas.drawLine(last[0], last[1], xy[0], xy[1], paint);
            }
            last = xy;
        }
        if (toFlyMarker != null) {
            float[] xy = toScreen(toFlyMarker);
            paint.setColor(Color.GREEN);
            canvas.drawCircle(xy[0], xy[1], 12, paint);
        }
        if (drone != null) {
            float[] xy = toScreen(drone);
            paint.setColor(Color.RED);
            canvas.drawCircle(xy[0], xy[1], 14, paint);
        }
    }

    private float[] toScreen(LngLat lngLat) {
        double dy = (lngLat.getLatitude() - centre.getLatitude()) * METRES_PER_DEGREE;
        double dx = (lngLat.getLongitude() - centre.getLongitude()) * METRES_PER_DEGREE * Math.cos(Math.toRadians(centre.getLatitude()));
        return new float[]{(float) (getWidth() / 2f + dx), (float) (getHeight() / 2f - dy)};
    }
}
