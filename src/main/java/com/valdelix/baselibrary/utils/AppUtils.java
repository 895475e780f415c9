/*
 * Gives static access to the application through SJBaseApplication.getInstance(), so callers such
 * as LogRecordUtils need no Context and isChinese can ask LanguageUtils.
 */
package com.valdelix.baselibrary.utils;

import android.content.Context;

import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.utils.LanguageUtils;

public class AppUtils {

    public static Context getApplicationContext() {
        return SJBaseApplication.getInstance();
    }

    public static boolean isChinese() {
        return LanguageUtils.isChinese(getApplicationContext());
    }
}
