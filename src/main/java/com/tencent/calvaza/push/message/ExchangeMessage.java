/*
 * For a logged-in user, stores the pushed read-time exchange unread count and notifies
 * ReadTimeExchangeWatcher. If an alert is present and the push is not blocked, it then builds a
 * READ_TIME_EXCHANGE notification that links to the exchange screen.
 */
package com.tencent.calvaza.push.message;

import android.content.Context;

import com.google.common.base.Strings;
import com.tencent.calvaza.account.AccountManager;
import com.tencent.calvaza.accountservice.model.AccountSettingManager;
import com.tencent.calvaza.commonwatcher.ReadTimeExchangeWatcher;
import com.tencent.calvaza.push.PushMessage;
import com.tencent.calvaza.push.notify.NotificationItem;
import com.tencent.calvaza.push.notify.NotifyType;
import com.tencent.calvaza.util.WRLog;

import moai.core.watcher.Watchers;

public class ExchangeMessage extends BaseSubMessage {
    private static final String TAG = "ExchangeMessage";
    @SubMsg(itemKey = "uc")
    public String unreadCount;

    @Override
    public NotificationItem handleMessage(Context context, PushMessage pushMessage, boolean z, boolean z2, boolean z3) {
        if (!AccountManager.hasLoginAccount()) {
            return null;
        }
        // Integer.valueOf throws on a null or non-numeric unreadCount such as "3a". The exception
        // is only logged, so the watcher call below still runs and the stored count is left
        // unchanged.
        try {
            AccountSettingManager.Companion.getInstance().setReadTimeExchangeUnreadCount(Integer.valueOf(this.unreadCount));
        } catch (Exception e) {
            WRLog.assertLog(TAG, e);
        }
        Watchers.of(ReadTimeExchangeWatcher.class).onReadTimeExchangePushNew();
        // The alert checks short-circuit first, so shouldBlockPushNotify is called only when an
        // alert exists.
        if (!(pushMessage.getAps() == null || Strings.isNullOrEmpty(pushMessage.getAps().getAlert()) || shouldBlockPushNotify(z, z2, z3))) {
            return createNotification(NotifyType.READ_TIME_EXCHANGE, pushMessage.getAps(), "calvaza://exchange?style=1", pushMessage.getPushX());
        }
        return null;
    }
}
