/*
 * On an account push, calls sync with false and the balance AccountManager already holds; the
 * pushed balance field is not read here, and no notification is built.
 */
package com.tencent.calvaza.push.message;

import android.content.Context;

import com.tencent.calvaza.account.AccountManager;
import com.tencent.calvaza.pay.util.BalanceSyncerWatcher;
import com.tencent.calvaza.push.PushMessage;
import com.tencent.calvaza.push.notify.NotificationItem;

import moai.core.watcher.Watchers;

public class AccountMessage extends BaseSubMessage {
    @SubMsg(itemKey = "b")
    public float balance;

    @Override
    public NotificationItem handleMessage(Context context, PushMessage pushMessage, boolean z, boolean z2, boolean z3) {
        Watchers.of(BalanceSyncerWatcher.class).sync(AccountManager.getInstance().getBalance(), false);
        return null;
    }
}
