package com.tencent.calvaza.push.message;

import android.content.Context;

import com.tencent.calvaza.push.PushMessage;
import com.tencent.calvaza.push.notify.NotificationItem;

public class DiscoveryMessage extends BaseSubMessage {
    @SubMsg(itemKey = "c")
    public int count;
    @SubMsg(itemKey = "disc6")
    public int disc6;
    @SubMsg(itemKey = "disc9")
    public int disc9;

    @Override
    public NotificationItem handleMessage(Context context, PushMessage pushMessage, boolean z, boolean z2, boolean z3) {
        return null;
    }
}
