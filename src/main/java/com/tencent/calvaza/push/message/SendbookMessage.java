/*
 * Handles a gift-book push: it logs the vid, turns on the gift-history red dot and notifies
 * BookGiftWatcher observers through Watchers that an unread gift arrived, then returns null
 * instead of a notification item.
 */
package com.tencent.calvaza.push.message;

import android.content.Context;
import android.util.Log;

import com.tencent.calvaza.account.model.AccountSettingManager;
import com.tencent.calvaza.gift.BookGiftWatcher;
import com.tencent.calvaza.push.PushMessage;
import com.tencent.calvaza.push.notify.NotificationItem;
import com.tencent.calvaza.util.WRLog;

import moai.core.watcher.Watchers;

public class SendbookMessage extends BaseSubMessage{

    private static final String TAG = "SendbookMessage";
    /**
     * Marked with the SubMsg item key gbuc; handleMessage does not read it.
     */
    @PushSubMessage.SubMsg(itemKey = "gbuc")
    public int gbuc;

    /**
     * None of the three settings flags changes this path.
     */
    @Override
    public NotificationItem handleMessage(Context context, PushMessage msg, boolean onlineMessageDisabledSetting, boolean onlineMessageDisabledNewLogic, boolean todayPushDisabledSetting) {
        WRLog.log(Log.INFO, TAG, "Push receive onsendbook call, vid:"+vid);
        AccountSettingManager.Companion.getInstance().updateRedDot(AccountSettingManager.RedDot.GIFT_HISTORY, true);
        Watchers.of(BookGiftWatcher.class).newUnreadGift();
        return null;
    }
}
