/*
 * Handles a push that asks the device to upload diagnostics. If log upload is permitted and an
 * account is logged in, it can dump logcat and upload the local database, then uploads either the
 * general local log or data for one book chapter. All work runs in an Rx chain whose errors become
 * an empty stream. The handler returns null on every path, so no notification is shown.
 */
package com.tencent.calvaza.push.message;

import android.content.Context;

import com.google.common.base.Strings;
import com.tencent.calvaza.account.AccountManager;
import com.tencent.calvaza.feedback.model.FeedbackUtils;
import com.tencent.calvaza.model.domain.Account;
import com.tencent.calvaza.preferences.DeviceInfoDeviceStorage;
import com.tencent.calvaza.push.PushMessage;
import com.tencent.calvaza.push.notify.NotificationItem;
import com.tencent.calvaza.scheduler.WRSchedulers;
import com.tencent.calvaza.util.CmdUtil;

import rx.Observable;
import rx.functions.Func1;

public class PullLogMessge extends BaseSubMessage {
    @SubMsg(itemKey = "bId")
    public String bookId;
    @SubMsg(itemKey = "cId")
    public int chapterUid = -1;
    @SubMsg(itemKey = "db")
    public int db;
    @SubMsg(itemKey = "lg")
    public int logcat = -1;

    public PullLogMessge() {
    }

    @Override
    public NotificationItem handleMessage(Context context, PushMessage message, boolean alert, boolean hasChannel, boolean pushSwitch) {
        Observable.just(Boolean.valueOf(FeedbackUtils.INSTANCE.canUploadLog())).map(new Func1<Boolean, Void>() {
            @Override
            public Void call(Boolean uploadPermit) {
                if (uploadPermit == null || !uploadPermit.booleanValue()) {
                    return null;
                }
                Account loginAccount = AccountManager.getInstance().getCurrentLoginAccount();
                if (loginAccount == null) {
                    return null;
                }
                if (PullLogMessge.this.logcat > 0) {
                    CmdUtil.writeLogcatToFile(PullLogMessge.this.logcat);
                }
                if (PullLogMessge.this.db > 0) {
                    FeedbackUtils.INSTANCE.uploadLocalDB(loginAccount.getAccessToken(), loginAccount.getVid(), PullLogMessge.this.db);
                }
                // Example: bId "123" with no cId leaves chapterUid at -1. This branch then stamps
                // the current time in device storage and uploads the general log instead of the
                // book data.
                if (Strings.isNullOrEmpty(PullLogMessge.this.bookId) || PullLogMessge.this.chapterUid <= 0) {
                    DeviceInfoDeviceStorage.INSTANCE.getFeedbackUpLog().set(System.currentTimeMillis());
                    FeedbackUtils.INSTANCE.uploadLocalLog(loginAccount.getAccessToken(), loginAccount.getVid(), true);
                    return null;
                }
                FeedbackUtils.INSTANCE.uploadLocalBook(loginAccount.getAccessToken(), loginAccount.getVid(), PullLogMessge.this.bookId, PullLogMessge.this.chapterUid);
                return null;
            }
        }).onErrorResumeNext(Observable.empty()).observeOn(WRSchedulers.background()).subscribe();
        return null;
    }
}
