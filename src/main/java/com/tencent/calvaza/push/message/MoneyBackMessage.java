/*
 * Handles a refund push by logging vid, balance and gbuc, then passing the pushed balance and gift
 * balance to AccountManager.setBalance. gbuc is only logged, and no notification is built.
 */
package com.tencent.calvaza.push.message;

import android.content.Context;

import com.tencent.calvaza.account.AccountManager;
import com.tencent.calvaza.push.PushMessage;
import com.tencent.calvaza.push.notify.NotificationItem;
import com.tencent.calvaza.util.WRLog;

public class MoneyBackMessage extends BaseSubMessage {
    private static final String TAG = "MoneyBackMessage";
    @SubMsg(itemKey = "b")
    public float balance;
    @SubMsg(itemKey = "gbuc")
    public int gbuc;
    @SubMsg(itemKey = "gB")
    public float giftBalance;

    @Override
    public NotificationItem handleMessage(Context context, PushMessage pushMessage, boolean z, boolean z2, boolean z3) {
        WRLog.log(4, TAG, "Push receive onmoneyback call, vid:" + this.vid + " balance: " + this.balance + " gbuc: " + this.gbuc);
        // Both float fields are 0 when they were never set, and that 0 is passed on.
        AccountManager.getInstance().setBalance(this.balance, this.giftBalance);
        return null;
    }
}
