/*
 * Handles the two launcher broadcasts named by the action constants. On the clear-message action
 * it resets the app's unread badge; the ready action is accepted and ignored, and null or unknown
 * actions do nothing. The reset logs a success or failure monitor event, and the saved badge
 * number is set to zero in either case.
 */
package com.tencent.calvaza.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.prefs.ConditionPrefs;
import com.tencent.calvaza.prefs.Preferences;
import com.tencent.calvaza.util.WRLog;
import com.tencent.calvaza.util.log.osslog.OsslogCollect;
import com.tencent.calvaza.util.log.osslog.OsslogDefine;

import moai.core.utilities.Badges;

public class SmartisanReceiver extends BroadcastReceiver {
    private static final String TAG = SmartisanReceiver.class.getSimpleName();

    // Launcher 已开机就绪广播
    public static final String ACTION_LAUNCHER_READY = "com.smartisanos.launcher.ready";
    // Launcher 清除未读消息小红点广播
    public static final String ACTION_LAUNCHER_CLEAR_MESSAGE = "com.smartisanos.launcher.clear_message";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }

        // Only these two actions are recognized, and any other action passes through both checks
        // without effect.
        if (action.equals(ACTION_LAUNCHER_READY)) {
            // Launcher 就绪广播无需处理
        } else if (action.equals(ACTION_LAUNCHER_CLEAR_MESSAGE)) {
            // Launcher 清除未读消息通知
            resetBadgeCount();
        }
    }

    private void resetBadgeCount() {

        try{
            // The application context is used rather than the receiver's context, so the reset
            // does not depend on the broadcast's short-lived context.
            Badges.getInstance().resetBadgeCount(WRApplicationContext.sharedInstance());
            OsslogCollect.logPushMonitor(OsslogDefine.PushMonitor.CLEAR_BADGE_BY_SMARTIAN_SUCCESS);
        } catch (Throwable throwable) {
            WRLog.push(Log.ERROR, TAG, "reset badge failed. reason: %s", throwable.toString());
            WRLog.assertLog(TAG, throwable);
            OsslogCollect.logPushMonitor(OsslogDefine.PushMonitor.CLEAR_BADGE_BY_SMARTIAN_FAILED);
        } finally {
            // This runs in finally, so the stored count drops to 0 even when the launcher reset
            // throws, and the next badge update starts again from zero.
            Preferences.of(ConditionPrefs.class).setBadgeNumber(0);
        }
    }
}
