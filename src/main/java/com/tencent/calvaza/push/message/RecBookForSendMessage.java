/*
 * Handles a push recommending a book. With a logged-in account it logs the book id and vid and
 * starts a shelf sync for the current account. It returns null on every path, so no notification
 * is produced.
 */
package com.tencent.calvaza.push.message;

import android.content.Context;

import com.tencent.calvaza.account.AccountManager;
import com.tencent.calvaza.push.PushMessage;
import com.tencent.calvaza.push.notify.NotificationItem;
import com.tencent.calvaza.serviceholder.ServiceHolder;
import com.tencent.calvaza.util.WRLog;

import rx.Observable;

public class RecBookForSendMessage extends BaseSubMessage {
    private static final String TAG = "RecBookForSendMessage";
    @SubMsg(itemKey = "bId")
    public String bId;

    public RecBookForSendMessage() {
    }

    @Override
    public NotificationItem handleMessage(Context context, PushMessage message, boolean alert, boolean hasChannel, boolean pushSwitch) {
        if (!AccountManager.hasLoginAccount()) {
            return null;
        }
        WRLog.log(3, TAG, "onRecbookForSend:" + this.bId + "," + this.vid);
        // The sync starts before the block check below and runs whatever that check decides; its
        // errors are swallowed by the empty fallback.
        ServiceHolder.shelfService.invoke().syncMyShelf(AccountManager.getInstance().getCurrentLoginAccountVid(), false).onErrorResumeNext(Observable.empty()).subscribe();
        if (shouldBlockPushNotify(alert, hasChannel, pushSwitch)) {
            return null;
        }
        APS aps = message.getAps();
        return null;
    }
}
