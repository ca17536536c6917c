/*
 * Reads and writes the flag marking GAP connect-time logging as invalid. The flag lives in the
 * same multi-process preference file PushService uses, so the service and app processes see one
 * shared value, false until recorded otherwise.
 */
package com.tencent.calvaza.push;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Some utility to handle gap info in both service and app.
 */
public class PushUtils {
    private static final String TAG = "PushUtils";

    public static boolean isGapConnectTimeLogInvalid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PushManager.getPrefName(), Context.MODE_MULTI_PROCESS);
        return preferences.getBoolean(PushService.GAP_CONNECT_TIME_INVALID, false);
    }

    public static void recordGapConnectTimeLogInvalid(Context context, boolean isInvalid) {
        SharedPreferences preferences = context.getSharedPreferences(PushManager.getPrefName(), Context.MODE_MULTI_PROCESS);
        // apply writes asynchronously, so an immediate read from another process may still see the
        // old value.
        preferences.edit().putBoolean(PushService.GAP_CONNECT_TIME_INVALID, isInvalid).apply();
    }

}
