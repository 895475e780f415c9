package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image button: a clickable ImageView whose picture the screen swaps to show a state.
 */
public class CustomButton extends ImageView {

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }
}
