/*
 * For a logged-in user, starts a background feature sync and logs each result it emits; an error
 * ends the stream without that log. Every path returns null, so this push never produces a
 * notification.
 */
package com.tencent.calvaza.push.message;

import android.content.Context;

import com.tencent.calvaza.account.AccountManager;
import com.tencent.calvaza.account.model.FeatureService;
import com.tencent.calvaza.push.PushMessage;
import com.tencent.calvaza.push.notify.NotificationItem;
import com.tencent.calvaza.scheduler.WRSchedulers;
import com.tencent.calvaza.util.WRLog;

import rx.Observable;

public class FeatureMessage extends BaseSubMessage {
    private static final String TAG = "FeatureMessage";

    @Override
    public NotificationItem handleMessage(Context context, PushMessage pushMessage, boolean z, boolean z2, boolean z3) {
        // This is logged before the login check, so it also appears for pushes that are then
        // ignored.
        WRLog.log(3, TAG, "push onFeature");
        if (!AccountManager.hasLoginAccount()) {
            return null;
        }
        FeatureService.INSTANCE.syncFeature().subscribeOn(WRSchedulers.background()).onErrorResumeNext(Observable.empty()).subscribe(bool -> WRLog.log(3, TAG, "push onFeature end"));
        return null;
    }
}
