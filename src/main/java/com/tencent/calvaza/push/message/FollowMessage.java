/*
 * Records a new-follower push, notifies FollowWatcher, and then builds a FOLLOW notification
 * unless the push is blocked. Nothing happens unless the APS alert is non-empty and the
 * new-follower notice setting is on.
 */
package com.tencent.calvaza.push.message;

import android.content.Context;

import com.google.common.base.Strings;
import com.tencent.calvaza.accountservice.model.AccountSettingManager;
import com.tencent.calvaza.commonwatcher.FollowWatcher;
import com.tencent.calvaza.push.PushManager;
import com.tencent.calvaza.push.PushMessage;
import com.tencent.calvaza.push.notify.NotificationItem;
import com.tencent.calvaza.push.notify.NotifyType;

import moai.core.watcher.Watchers;

public class FollowMessage extends BaseSubMessage {
    @SubMsg(itemKey = "nwcf")
    public int newWeChatFriend;

    @Override
    public NotificationItem handleMessage(Context context, PushMessage pushMessage, boolean z, boolean z2, boolean z3) {
        if (pushMessage.getAps() == null || Strings.isNullOrEmpty(pushMessage.getAps().getAlert()) || !AccountSettingManager.Companion.getInstance().getNoticeNewFollower()) {
            return null;
        }
        long pushX = pushMessage.getPushX();
        // The int flag becomes text, e.g. 1 becomes "1"; that text is both saved with PushManager
        // and passed to createNotification.
        String valueOf = String.valueOf(this.newWeChatFriend);
        PushManager.getInstance().saveFollow(valueOf);
        // The save and the watcher call happen before the block check, so follower state updates
        // even when no notification is shown.
        Watchers.of(FollowWatcher.class).onFollowChanged();
        // Only a value of exactly 1 sets the new WeChat user flag.
        if (this.newWeChatFriend == 1) {
            AccountSettingManager.Companion.getInstance().setWechatUserHasNew(true);
        }
        NotificationItem item;
        if (shouldBlockPushNotify(z, z2, z3)) {
            item = null;
        } else {
            item = createNotification(NotifyType.FOLLOW, pushMessage.getAps(), valueOf, pushX);
        }
        return item;
    }
}
