package com.sj.baselibrary.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * Shows the camera's picture.
 */
public class GLFrameView extends ImageView {

    public GLFrameView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }
}
