package com.valdelix.baselibrary.utils;

import android.content.Context;

import com.sj.baselibrary.utils.SoundPoolUtils;

/**
 * Plays a short sound from res/raw. The same player as SoundPoolUtils, so it too is silent while
 * SoundPoolUtils.setCanPlay(false) holds.
 */
public class SoundPoolUtil {

    public static void play(Context context, int rawRes) {
        SoundPoolUtils.play(context, rawRes);
    }
}
