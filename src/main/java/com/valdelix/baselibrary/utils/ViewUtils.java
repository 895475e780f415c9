package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.view.View;

/**
 * Small helpers for showing, hiding and enabling views.
 */
public class ViewUtils {

    /**
     * Alpha of a disabled view, so it looks greyed out.
     */
    private static final float DISABLED_ALPHA = 0.4f;

    public static boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * Enables or disables the view and dims it while it is disabled.
     */
    public static void setEnabledByAlpha(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1f : DISABLED_ALPHA);
    }

    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void gone(View... views) {
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }

    public static void visible(View... views) {
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }
}
