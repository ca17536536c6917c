package com.tencent.calvaza.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.tencent.calvaza.WRApplicationContext;

/**
 * Sizes for drawing code: dp/sp to px with the density read once (again after
 * {@link #resetDensity}), the real screen size (system bars included) and the orientation.
 */
public class DrawUtils {
    private static float sDensity = -1f;
    private static float sScaledDensity = -1f;

    private static Context context() {
        return WRApplicationContext.sharedContext();
    }

    private static DisplayMetrics displayMetrics() {
        Context context = context();
        return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    /** Reads the density again from [context], e.g. after the display size setting changed. */
    public static void resetDensity(Context context) {
        DisplayMetrics metrics = (context != null ? context.getResources() : Resources.getSystem()).getDisplayMetrics();
        sDensity = metrics.density;
        sScaledDensity = metrics.scaledDensity;
    }

    private static void ensureDensity() {
        if (sDensity <= 0) {
            resetDensity(context());
        }
    }

    public static int dip2px(float dip) {
        ensureDensity();
        return (int) (dip * sDensity + 0.5f);
    }

    public static int sp2px(float sp) {
        ensureDensity();
        return (int) (sp * sScaledDensity + 0.5f);
    }

    private static DisplayMetrics realMetrics() {
        Context context = context();
        DisplayMetrics metrics = new DisplayMetrics();
        if (context != null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm != null ? wm.getDefaultDisplay() : null;
            if (display != null) {
                display.getRealMetrics(metrics);
                return metrics;
            }
        }
        return displayMetrics();
    }

    /** Width of the whole screen in its present orientation, system bars included. */
    public static int getRealWidth() {
        return realMetrics().widthPixels;
    }

    /** Height of the whole screen in its present orientation, system bars included. */
    public static int getRealHeight() {
        return realMetrics().heightPixels;
    }

    public static boolean isLandScape() {
        Context context = context();
        if (context != null) {
            return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        }
        DisplayMetrics metrics = displayMetrics();
        return metrics.widthPixels > metrics.heightPixels;
    }
}
