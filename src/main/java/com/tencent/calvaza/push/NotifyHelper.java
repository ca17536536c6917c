/*
 * Decides whether a received push is handed to NotifyService. notifyMain first triggers an oss log
 * upload and drops pushes addressed to a different account. When the main process is not in the
 * foreground, it also records the badge and drops silent data pushes. Every push that remains
 * starts NotifyService with the raw JSON, the channel and an optional badge count.
 */
package com.tencent.calvaza.push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.google.common.base.Strings;
import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.account.AccountManager;
import com.tencent.calvaza.model.domain.Account;
import com.tencent.calvaza.push.feature.IgnorePushClearBadge;
import com.tencent.calvaza.push.feature.PushOssUpload;
import com.tencent.calvaza.push.message.APS;
import com.tencent.calvaza.util.OsslogUtil;
import com.tencent.calvaza.util.WRLog;

import java.util.List;

import moai.core.utilities.string.StringExtention;
import moai.feature.Features;

public class NotifyHelper {
    private static final String TAG = "NotifyHelper";

    public static void notifyMain(final int cmd, final PushMessage pushMessage, final String json, final String channel) {
        WRLog.push(Log.INFO, TAG, "cmd: %d, json: %s", cmd, JSON.toJSON(pushMessage));

        // A beacon passes interval 0 to the upload; otherwise the PushOssUpload feature supplies
        // the minimum interval between uploads.
        if (pushMessage.getBeacon() != null) {
            uploadBeaconOssLog();
        } else {
            final long ossLogInterval = Features.of(PushOssUpload.class).interval();
            OsslogUtil.uploadWithInterval(ossLogInterval);
        }

        Account currentLoginAccount = AccountManager.getInstance().getCurrentLoginAccount();
        // A push whose vid names another account is dropped. With no logged-in account, or no vid
        // in the push, it goes through.
        if (currentLoginAccount != null
                && pushMessage.getVid() != null
                && !pushMessage.getVid().equals(currentLoginAccount.getVid())) {
            // check vid
            return;
        }

        // -1 means there is no badge to forward. It changes only when the main process is not in
        // the foreground and aps reports a changed badge.
        int badge = -1;
        if (!isMainPresent()) {
            // aps is dereferenced without a null check, so it must be present on this path.
            final APS aps = pushMessage.getAps();
            if (aps.isBadgeChanged()) {
                WRLog.log(Log.INFO, TAG, "getBadge count:" + aps.getBadge());
                badge = aps.getBadge();
                // For delayed-badge pushes the count is only passed on to NotifyService. For other
                // pushes it is applied now through the IgnorePushClearBadge feature, which may
                // refuse to clear the badge to 0.
                if (!pushMessage.isDelayBadge()) {
                    Features.of(IgnorePushClearBadge.class).setBadgeCount(aps.getBadge());
                }
            }
            // An empty alert together with any data sub-message means there is nothing to show, so
            // no service is started.
            if (Strings.isNullOrEmpty(aps.getAlert())
                    && (pushMessage.getDisc() != null
                    || pushMessage.getReview() != null
                    || pushMessage.getMessage() != null
                    || pushMessage.getBadgeMsg() != null)
            ) {
                return;
            }
        }

        WRLog.push(Log.INFO, TAG, "Main process is to be launch");
        final Intent intent = new Intent(WRApplicationContext.sharedContext(), NotifyService.class);
        intent.putExtra("cmd", cmd);
        intent.putExtra("pushJson", json);
        intent.putExtra("channel", channel);
        if (badge != -1) {
            intent.putExtra("badgeCount", badge);
        }
        WRApplicationContext.sharedContext().startService(intent);
    }

    /**
     * Finds the process whose name is exactly the package name and returns true only if that
     * process is in the foreground. The loop stops at the first match, and a null process list
     * gives false.
     */
    private static boolean isMainPresent() {
        boolean present = false;
        final ActivityManager activityManager = (ActivityManager) WRApplicationContext.sharedContext().getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null){
            final String pkgName = WRApplicationContext.sharedContext().getPackageName();
            for (final ActivityManager.RunningAppProcessInfo process : processes) {
                if (StringExtention.equals(process.processName, pkgName)){
                    if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
                        present = true;
                    }
                    break;
                }
            }
        }
        return present;
    }

    private static void uploadBeaconOssLog() {
        OsslogUtil.uploadWithInterval(0);
    }
}
