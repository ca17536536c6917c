/*
 * Handles badge pushes by doing nothing: handleMessage returns null, so no notification is built.
 */
package com.tencent.calvaza.push.message;

import android.content.Context;

import com.tencent.calvaza.push.PushMessage;
import com.tencent.calvaza.push.notify.NotificationItem;

public class BadgeMessage extends BaseSubMessage {
    private static final String TAG = "BadgeMessage";

    @Override
    public NotificationItem handleMessage(Context context, PushMessage pushMessage, boolean z, boolean z2, boolean z3) {
        return null;
    }
}
