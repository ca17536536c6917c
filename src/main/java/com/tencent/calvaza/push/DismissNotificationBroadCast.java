/*
 * Handles the broadcast sent when a push notification is dismissed. It clears the notification's
 * stored state, lowers the MIUI badge count and asks for the log upload.
 */
package com.tencent.calvaza.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.calvaza.brandutil.BrandUtil;
import com.tencent.calvaza.preferences.MultiProcessPrefs;
import com.tencent.calvaza.prefs.Preferences;
import com.tencent.calvaza.push.notify.NotifyType;
import com.tencent.calvaza.util.OsslogUtil;
import com.tencent.calvaza.util.log.osslog.OsslogCollect;

import java.util.Objects;

public class DismissNotificationBroadCast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Objects.toString(intent);
        // Intents without a true "push" extra are ignored entirely.
        if (intent.getBooleanExtra("push",false)){
            String type = intent.getStringExtra("type");
            // valueOf throws if the "type" extra is missing or does not match a NotifyType
            // constant, and the rest of the method is then skipped.
            NotifyType pushNotifyType = NotifyType.valueOf(type);
            // A missing "x" extra gives 0, which is passed to clearNotif as it is.
            long pushX = intent.getLongExtra("x", 0);
            PushManager.getInstance().clearNotif(pushX);
            if (pushNotifyType == NotifyType.MESSAGE){
                clearMessage(intent);
            }else if (pushNotifyType == NotifyType.UP_BOOK){
                clearUpbook(intent);
            }

            if (BrandUtil.isMIUIVersionHigherV5()) {
                int badge = Preferences.of(MultiProcessPrefs.class).getBadgeNumber();
                // The count is lowered by one and never stored below zero. For example, a stored 0
                // becomes -1 here and is written back as 0.
                badge -= 1;
                Preferences.of(MultiProcessPrefs.class).setBadgeNumber(Math.max(badge,0));
            }

            OsslogUtil.uploadWithInterval(OsslogCollect.PUSH_UPLOAD_INTERVAL);
        }
    }

    private void clearMessage(Intent intent) {

    }

    /**
     * The "unique_key" extra goes to clearBookUpdateMsg as it is, even when it is null.
     */
    private void clearUpbook(Intent intent) {
        String unique_key = intent.getStringExtra("unique_key");
        PushManager.getInstance().clearBookUpdateMsg(unique_key);
    }
}
