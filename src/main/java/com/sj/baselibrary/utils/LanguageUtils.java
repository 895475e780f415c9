package com.sj.baselibrary.utils;

import android.content.Context;

public class LanguageUtils {

    /**
     * Whether the context's display language is Chinese.
     */
    public static boolean isChinese(Context context) {
        return "zh".equals(context.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
