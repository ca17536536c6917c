package com.tencent.calvaza.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.tencent.calvaza.WRApplicationContext;

/**
 * The battery as the system last broadcast it (the sticky ACTION_BATTERY_CHANGED): the charge as a
 * fraction 0..1 and whether it is plugged in. Callers hold back heavy downloads (preloading,
 * upgrades) on a low battery unless it charges.
 */
public final class BatteryUtil {
    private BatteryUtil() {
    }

    private static Intent batteryStatus(Context context) {
        Context ctx = context != null ? context : WRApplicationContext.sharedContext();
        if (ctx == null) {
            return null;
        }
        try {
            return ctx.getApplicationContext() != null
                    ? ctx.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED))
                    : ctx.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The charge level from 0 to 1; 1 (full) when the system does not tell. */
    public static float batteryLevel(Context context) {
        Intent status = batteryStatus(context);
        if (status == null) {
            return 1f;
        }
        int level = status.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = status.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level < 0 || scale <= 0) {
            return 1f;
        }
        return level / (float) scale;
    }

    /** True while the battery is charging or full on a charger. */
    public static boolean isCharging() {
        Intent status = batteryStatus(null);
        if (status == null) {
            return false;
        }
        int state = status.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        if (state == BatteryManager.BATTERY_STATUS_CHARGING || state == BatteryManager.BATTERY_STATUS_FULL) {
            return true;
        }
        return status.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }
}
