package com.sj.baselibrary.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ImageView;

/**
 * Shows the camera's picture, stretched over the view (so a point of the view is the same
 * fraction of the picture, as the track box needs). The zoom shows the middle 1/zoom of the
 * picture; in VR mode the picture is shown twice side by side, one for each eye. A colour filter
 * is set with setColorFilter.
 */
public class GLFrameView extends ImageView {

    private Bitmap frame;
    private boolean vr;
    private float zoom = 1;

    public GLFrameView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
    }

    public void setFrame(Bitmap frame) {
        this.frame = frame;
        show();
    }

    public void setVr(boolean vr) {
        this.vr = vr;
        show();
    }

    public float getZoom() {
        return zoom;
    }

    /**
     * 1 shows the whole picture, 4 a quarter of its width and height.
     */
    public void setZoom(float zoom) {
        this.zoom = zoom;
        show();
    }

    private void show() {
        if (frame == null) {
            return;
        }
        int width = Math.max(1, (int) (frame.getWidth() / zoom));
        int height = Math.max(1, (int) (frame.getHeight() / zoom));
        Bitmap picture = Bitmap.createBitmap(frame, (frame.getWidth() - width) / 2,
                (frame.getHeight() - height) / 2, width, height);
        if (vr) {
            Bitmap both = Bitmap.createBitmap(width * 2, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(both);
            canvas.drawBitmap(picture, 0, 0, null);
            canvas.drawBitmap(picture, width, 0, null);
            picture = both;
        }
        setImageBitmap(picture);
    }
}
