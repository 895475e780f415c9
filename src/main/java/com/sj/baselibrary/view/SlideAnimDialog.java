package com.sj.baselibrary.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;

import com.sj.baselibrary.R;

/**
 * An UnLookDialog whose icon is a small looping animation of what is about to happen: a turning
 * bar for a panorama, a dot going to and fro for GPS or image follow.
 */
public class SlideAnimDialog extends UnLookDialog {

    public enum AnimType {
        PANORAMIC_PHOTOGRAPHY, FOLLOW_GPS, FOLLOW_IMAGE
    }

    private final ObjectAnimator animator;

    public SlideAnimDialog(Context context, AnimType animType) {
        super(context);
        View iconIv = findViewById(R.id.dialog_icon_iv);
        if (animType == AnimType.PANORAMIC_PHOTOGRAPHY) {
            setIcon(R.drawable.view_anim_panoramic);
            animator = ObjectAnimator.ofFloat(iconIv, View.ROTATION, 0f, 360f);
        } else {
            setIcon(animType == AnimType.FOLLOW_GPS ? R.drawable.view_anim_follow_gps
                    : R.drawable.view_anim_follow_image);
            float shift = 24 * context.getResources().getDisplayMetrics().density;
            animator = ObjectAnimator.ofFloat(iconIv, View.TRANSLATION_X, -shift, shift);
            animator.setRepeatMode(ValueAnimator.REVERSE);
        }
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        animator.start();
    }

    @Override
    protected void onStop() {
        animator.cancel();
        super.onStop();
    }
}
