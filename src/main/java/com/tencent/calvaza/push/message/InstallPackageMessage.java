/*
 * Hands the pushed package list to ExternalSchemaHandler as an isInstall scheme URL, then returns
 * null, so no notification is built.
 */
package com.tencent.calvaza.push.message;

import android.content.Context;

import com.google.common.base.Strings;
import com.tencent.calvaza.LaunchExternalSchema;
import com.tencent.calvaza.push.PushMessage;
import com.tencent.calvaza.push.notify.NotificationItem;
import com.tencent.calvaza.util.WRLog;

public class InstallPackageMessage extends BaseSubMessage {
    private static final String TAG = "InstallPackageMessage";
    @SubMsg(itemKey = "pkgs")
    public String pkgs;

    @Override
    public NotificationItem handleMessage(Context context, PushMessage pushMessage, boolean z, boolean z2, boolean z3) {
        WRLog.log(3, TAG, "onFindPackageInstall info" + this.pkgs);
        if (!Strings.isNullOrEmpty(this.pkgs)) {
            new LaunchExternalSchema.ExternalSchemaHandler(context).handleScheme("calvaza://isInstall?pkgs=" + this.pkgs);
        }
        return null;
    }
}
