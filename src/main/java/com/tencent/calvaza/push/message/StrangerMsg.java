/*
 * Alert-style push message whose notification type is stranger message.
 */
package com.tencent.calvaza.push.message;

import com.tencent.calvaza.push.notify.NotifyType;

public class StrangerMsg extends AlertMessage {
    @Override
    protected NotifyType getNotifyType() {
        return NotifyType.STRANGER_MSG;
    }
}
