/*
 * Only when z2 is true and the push is not blocked, saves the APS alert text with PushManager and
 * builds a LIKE_READ_RANK notification with an empty string argument.
 */
package com.tencent.calvaza.push.message;

import android.content.Context;

import com.tencent.calvaza.push.PushManager;
import com.tencent.calvaza.push.PushMessage;
import com.tencent.calvaza.push.notify.NotificationItem;
import com.tencent.calvaza.push.notify.NotifyType;

public class LikeReadRankMessage extends BaseSubMessage {
    @SubMsg(itemKey = "lv")
    public String likeVid;

    @Override
    public NotificationItem handleMessage(Context context, PushMessage pushMessage, boolean z, boolean z2, boolean z3) {
        if (!z2) {
            return null;
        }
        APS aps = pushMessage.getAps();
        // Only the presence of the APS object is checked here; the alert is passed to
        // saveLikeRankMessage as it stands, even when it is null.
        if (aps == null || shouldBlockPushNotify(z, z2, z3)) {
            return null;
        }
        PushManager.getInstance().saveLikeRankMessage(aps.getAlert());
        return createNotification(NotifyType.LIKE_READ_RANK, aps, "", pushMessage.getPushX());
    }
}
