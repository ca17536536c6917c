/*
 * Handles taps on finished or failed download notifications: a path extra opens the downloaded
 * file in another app, otherwise it logs any failure message and brings up the launcher.
 */
package com.tencent.calvaza.util.downloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.common.a.ai;
import com.tencent.calvaza.LauncherActivity;
import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.parseutil.IntentUtil;
import com.tencent.calvaza.util.WRLog;

public class DownloadClickNotificationBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String filePath = intent.getStringExtra("path");
        String itemKey = intent.getStringExtra("url");
        if (!ai.isNullOrEmpty(filePath)) {
            IntentUtil.fileThirdOpen(WRApplicationContext.sharedInstance(), filePath);
            WRLog.log(Log.DEBUG, "DownloadClick", "click open path:" + filePath + ",url" + itemKey);
        } else {
            String msg = intent.getStringExtra("msg");
            if (!ai.isNullOrEmpty(msg)) {
                WRLog.log(Log.DEBUG, "DownloadClick", "click fail:" + itemKey + ",msg:" + msg);
            }
            // Failed and non-file taps fall back to opening the app's launcher screen.
            Intent mainIntent = new Intent(WRApplicationContext.sharedInstance(), LauncherActivity.class);
            // NEW_TASK is needed because a receiver's Context is not an Activity, and
            // startActivity from such a Context throws without it.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mainIntent);
        }
    }
}
