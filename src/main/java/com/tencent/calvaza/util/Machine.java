package com.tencent.calvaza.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * What kind of device the app runs on. A tablet (the screen's smallest width is at least 600dp, the
 * system's "large" screens and up) gets more items per page and its own progress-report limits.
 */
public final class Machine {
    private static final int TABLET_MIN_SMALLEST_WIDTH_DP = 600;

    private Machine() {
    }

    public static boolean isTablet(Context context) {
        if (context == null) {
            return false;
        }
        Configuration config = context.getResources().getConfiguration();
        if (config.smallestScreenWidthDp != Configuration.SMALLEST_SCREEN_WIDTH_DP_UNDEFINED) {
            return config.smallestScreenWidthDp >= TABLET_MIN_SMALLEST_WIDTH_DP;
        }
        int size = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
