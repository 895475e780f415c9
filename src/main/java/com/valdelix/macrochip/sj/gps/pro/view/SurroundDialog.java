package com.valdelix.macrochip.sj.gps.pro.view;

import android.content.Context;

import com.sj.baselibrary.view.UnLookDialog;
import com.valdelix.macrochip.sj.gps.pro.R;

/**
 * Confirms surround flight: sliding to the end calls the listener, which starts the circle.
 */
public class SurroundDialog extends UnLookDialog {

    public SurroundDialog(Context context) {
        super(context);
        setIcon(R.drawable.view_ic_surround);
        setTitle(R.string.view_surround_title);
        setMessage(R.string.view_surround_message);
        setSlideText(R.string.view_surround_slide);
    }
}
