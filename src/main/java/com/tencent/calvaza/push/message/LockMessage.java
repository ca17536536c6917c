/*
 * Reacts to an unlock push. Without a reviewId it tells BookChapterGetWatcher that the chapter
 * given by bookId and chapterUid is unlocked. With one it syncs that review in the background and
 * discards both results and errors. Every path returns null.
 */
package com.tencent.calvaza.push.message;

import android.content.Context;

import com.google.common.base.Strings;
import com.tencent.calvaza.commonwatcher.BookChapterGetWatcher;
import com.tencent.calvaza.push.PushMessage;
import com.tencent.calvaza.push.notify.NotificationItem;
import com.tencent.calvaza.scheduler.WRSchedulers;
import com.tencent.calvaza.singlereviewservice.model.SingleReviewServiceKt;

import moai.core.watcher.Watchers;

import rx.Observable;

public class LockMessage extends BaseSubMessage {
    @SubMsg(itemKey = "r")
    public String reviewId;
    @SubMsg(itemKey = "b")
    public String bookId;
    @SubMsg(itemKey = "c")
    public int chapterUid;

    @Override
    public NotificationItem handleMessage(Context context, PushMessage pushMessage, boolean z, boolean z2, boolean z3) {
        // An empty reviewId counts the same as a null one; chapterUid is 0 if it was never set.
        if (Strings.isNullOrEmpty(this.reviewId)) {
            Watchers.of(BookChapterGetWatcher.class).onChapterUnlock(this.bookId, this.chapterUid);
        } else {
            SingleReviewServiceKt.singleReviewService().syncReviewByReviewId(this.reviewId).subscribeOn(WRSchedulers.background()).onErrorResumeNext(Observable.empty()).subscribe(bool -> {
            });
        }
        if (shouldBlockPushNotify(z, z2, z3)) {
            return null;
        }
        pushMessage.getAps();
        return null;
    }
}
