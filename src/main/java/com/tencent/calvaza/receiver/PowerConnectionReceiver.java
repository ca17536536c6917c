/*
 * Broadcast receiver that only logs power events. It drops intents whose action is blank, logs
 * every other action, and writes a second log line for power connected or disconnected. It keeps
 * no state and changes none.
 */
package com.tencent.calvaza.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.calvaza.util.WRLog;

import moai.core.utilities.string.StringExtention;

public class PowerConnectionReceiver extends BroadcastReceiver {
    private static final String TAG = PowerConnectionReceiver.class.getSimpleName();

    public PowerConnectionReceiver() {
    }

    /**
     * 充电状态监听
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A null or blank action returns at once, so nothing is logged for it and the equals
        // checks below always get a real string.
        if (StringExtention.isBlank(action)) {
            return;
        }
        WRLog.log(4, TAG, "Power broadcast receive, action: " + action);

        if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
            // 在充电
            WRLog.log(4, TAG, "Power connect ...");
        } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
            // 停止充电
            WRLog.log(4, TAG, "Power disconnect ...");
        }
    }
}
