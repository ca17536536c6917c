/*
 * For a logged-in user, refreshes the chat session list in the background and tells ChatWatcher
 * when the result is true. It then builds a CHAT notification that links to the chat screen.
 */
package com.tencent.calvaza.push.message;

import android.content.Context;

import com.google.common.base.Strings;
import com.tencent.calvaza.account.AccountManager;
import com.tencent.calvaza.chat.model.ChatService;
import com.tencent.calvaza.chat.watcher.ChatWatcher;
import com.tencent.calvaza.network.WRKotlinService;
import com.tencent.calvaza.push.PushMessage;
import com.tencent.calvaza.push.notify.NotificationItem;
import com.tencent.calvaza.push.notify.NotifyType;
import com.tencent.calvaza.scheduler.WRSchedulers;

import moai.core.watcher.Watchers;

import rx.Observable;

public class ChatMessage extends BaseSubMessage {
    @SubMsg(itemKey = "fv")
    public String senderVid;

    @Override
    public NotificationItem handleMessage(Context context, PushMessage pushMessage, boolean z, boolean z2, boolean z3) {
        if (!AccountManager.hasLoginAccount()) {
            return null;
        }
        // The refresh starts before the block and alert checks, so the session list updates even
        // when the notification is suppressed; an error ends the stream without a callback.
        WRKotlinService.of(ChatService.class).updateSessionList().subscribeOn(WRSchedulers.background()).onErrorResumeNext(Observable.empty()).subscribe(bool -> {
            if (bool) {
                Watchers.of(ChatWatcher.class).onReceiveChat();
            }
        });
        if (shouldBlockPushNotify(z, z2, z3) || pushMessage.getAps() == null || Strings.isNullOrEmpty(pushMessage.getAps().getAlert())) {
            return null;
        }
        String str = Strings.isNullOrEmpty(this.senderVid) ? "calvaza://chat?style=1" : "calvaza://chat?style=1&senderVid=" + this.senderVid;
        return createNotification(NotifyType.CHAT, pushMessage.getAps(), str, pushMessage.getPushX());
    }
}
