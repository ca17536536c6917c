/*
 * Shows an app upgrade notice. The upgrade title becomes the APS alert, and the detail text, split
 * into lines, goes to createNotification as a list under the id "app.upgrade".
 */
package com.tencent.calvaza.push.message;

import android.content.Context;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.common.base.Strings;
import com.tencent.calvaza.push.PushMessage;
import com.tencent.calvaza.push.notify.NotificationItem;
import com.tencent.calvaza.push.notify.NotifyType;
import com.tencent.calvaza.util.WRLog;

import java.util.ArrayList;
import java.util.Collections;

public class AppUpgradeMessage extends PushSubMessage {
    private static final String TAG = "AppUpgradeMessage";
    @SubMsg(parse = false)
    public String detail;
    @SubMsg(parse = false)
    public long pushX;
    @SubMsg(parse = false)
    public String title;

    @Override
    public void filledWith(String str) {
        throw new RuntimeException("Method not available");
    }

    public String getDetail() {
        return this.detail;
    }

    /**
     * Maps pushX to the JSON key "x" for fastjson, the same key as the annotated setter.
     */
    @JSONField(name = "x")
    public long getPushX() {
        return this.pushX;
    }

    public String getTitle() {
        return this.title;
    }

    @Override
    public NotificationItem handleMessage(Context context, PushMessage pushMessage, boolean z, boolean z2, boolean z3) {
        // This guard checks this object's title, while the values below are read from
        // pushMessage.getUpgrade().
        if (Strings.isNullOrEmpty(this.title)) {
            return null;
        }
        AppUpgradeMessage upgrade = pushMessage.getUpgrade();
        WRLog.log(3, TAG, "onAppUpgrade:" + upgrade.getTitle() + "," + upgrade.getDetail());
        ArrayList<String> arrayList = new ArrayList<>();
        String[] split = upgrade.getDetail().split("\n");
        // Java's split drops trailing empty strings, so a detail made only of newlines, such as
        // "\n\n", gives length 0 and no notification; an empty detail gives one empty line.
        if (split.length == 0) {
            return null;
        }
        Collections.addAll(arrayList, split);
        APS aps = pushMessage.getAps();
        if (aps == null) {
            return null;
        }
        // This overwrites the alert on the message's APS object, which createNotification then
        // receives.
        aps.setAlert(upgrade.getTitle());
        return createNotification(NotifyType.APP_UPGRADE, aps, arrayList, "app.upgrade", pushMessage.getPushX());
    }

    public void setDetail(String str) {
        this.detail = str;
    }

    @JSONField(name = "x")
    public void setPushX(long j) {
        this.pushX = j;
    }

    public void setTitle(String str) {
        this.title = str;
    }
}
