/*
 * Holds the display fields of a push payload: alert text, title, sound, badge, content info and
 * media url. The sibling message handlers pass it to createNotification, and the upgrade handler
 * overwrites its alert first. A separate flag records whether the badge was set through setBadge.
 */
package com.tencent.calvaza.push.message;

import android.content.Context;

import com.tencent.calvaza.push.PushMessage;
import com.tencent.calvaza.push.notify.NotificationItem;

public class APS extends PushSubMessage {
    @SubMsg(parse = false)
    public String alert;
    public String media_url;
    @SubMsg(parse = false)
    public String sound;
    @SubMsg(parse = false)
    public int badge;
    @SubMsg(parse = false)
    private boolean badgeChanged;
    @SubMsg(parse = false)
    public String title;
    @SubMsg(parse = false)
    public String contentInfo;
    @SubMsg(parse = false)
    public String miAlert;

    /**
     * Always throws a RuntimeException, so this object cannot be filled from a string through this
     * method.
     */
    @Override
    public void filledWith(String str) {
        throw new RuntimeException("Method not available");
    }

    public String getAlert() {
        return this.alert;
    }

    public int getBadge() {
        return this.badge;
    }

    public String getContentInfo() {
        return this.contentInfo;
    }

    public String getMedia_url() {
        return this.media_url;
    }

    public String getSound() {
        return this.sound;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean isBadgeChanged() {
        return this.badgeChanged;
    }

    public void setAlert(String str) {
        this.alert = str;
    }

    /**
     * Also sets badgeChanged to true; writing the public badge field directly leaves the flag
     * unchanged.
     */
    public void setBadge(int i) {
        this.badge = i;
        setBadgeChanged(true);
    }

    public void setBadgeChanged(boolean z) {
        this.badgeChanged = z;
    }

    public void setContentInfo(String str) {
        this.contentInfo = str;
    }

    public void setMedia_url(String str) {
        this.media_url = str;
    }

    public void setSound(String str) {
        this.sound = str;
    }

    public void setTitle(String str) {
        this.title = str;
    }

    /**
     * Returns null, so this object builds no notification of its own.
     */
    @Override
    public NotificationItem handleMessage(Context context, PushMessage pushMessage, boolean z, boolean z2, boolean z3) {
        return null;
    }
}
