/*
 * Turns a push that carries a scheme into a SCHEME notification. The push is dropped when no
 * scheme, from either the push message or the s field, can be parsed.
 */
package com.tencent.calvaza.push.message;

import android.content.Context;

import com.google.common.base.Strings;
import com.tencent.calvaza.push.PushMessage;
import com.tencent.calvaza.push.notify.NotificationItem;
import com.tencent.calvaza.push.notify.NotifyType;
import com.tencent.calvaza.scheme.WRScheme;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class SchemeMessage extends BaseSubMessage {
    @SubMsg(itemKey = "s")
    public String s;
    /**
     * Holds a scheme set through setScheme, which getScheme prefers over s.
     */
    @SubMsg(parse = false)
    public String scheme;

    // Blocks when no scheme can be parsed; otherwise the given flag decides
    private boolean shouldBlockSchemeMessage(boolean blocked, String pushScheme) {
        if (!Strings.isNullOrEmpty(pushScheme) || !Strings.isNullOrEmpty(this.s)) {
            WRScheme parse;
            if (!Strings.isNullOrEmpty(pushScheme)) {
                try {
                    pushScheme = URLDecoder.decode(pushScheme, "utf-8");
                } catch (UnsupportedEncodingException e) {
                }
                parse = WRScheme.parse(pushScheme);
            } else if (Strings.isNullOrEmpty(this.s)) {
                parse = null;
            } else {
                try {
                    this.s = URLDecoder.decode(this.s, "utf-8");
                } catch (UnsupportedEncodingException e) {
                }
                parse = WRScheme.parse(this.s);
            }
            if (parse != null) {
                return blocked;
            }
        }
        return true;
    }

    public String getScheme() {
        return !Strings.isNullOrEmpty(this.scheme) ? this.scheme : this.s;
    }

    @Override
    public NotificationItem handleMessage(Context context, PushMessage message, boolean alert, boolean hasChannel, boolean pushSwitch) {
        APS aps = message.getAps();
        if (aps == null || shouldBlockSchemeMessage(alert && !pushSwitch, message.getScheme().getScheme())) {
            return null;
        }
        // The scheme string also serves as the notification key.
        return createNotification(NotifyType.SCHEME, message.getAps(), message.getScheme().getScheme(), message.getPushX());
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }
}
