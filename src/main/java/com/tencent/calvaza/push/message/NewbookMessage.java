/*
 * Announces a new book. With a book id and a non-null alert, and unless the push is blocked, it
 * builds a NEW_BOOK notification that opens the book's detail page. It then loads the book's info
 * and marks the shelf as updated.
 */
package com.tencent.calvaza.push.message;

import android.content.Context;

import com.google.common.base.Strings;
import com.tencent.calvaza.bookservice.model.BookServiceKt;
import com.tencent.calvaza.commonwatcher.ShelfWatcher;
import com.tencent.calvaza.modulecontext.ModuleContext;
import com.tencent.calvaza.push.PushMessage;
import com.tencent.calvaza.push.notify.NotificationItem;
import com.tencent.calvaza.push.notify.NotifyType;
import com.tencent.calvaza.scheduler.WRSchedulers;

import moai.core.watcher.Watchers;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class NewbookMessage extends BaseSubMessage {
    @SubMsg(itemKey = "i")
    public String bookId;

    @Override
    public NotificationItem handleMessage(Context context, PushMessage pushMessage, boolean z, boolean z2, boolean z3) {
        // The id is read through pushMessage.getNewbook(), not from this object's bookId field.
        String str = pushMessage.getNewbook().bookId;
        if (Strings.isNullOrEmpty(str)) {
            return null;
        }
        if (pushMessage.getAps() != null) {
            // Only null is checked here, so an empty alert still produces a notification.
            if (pushMessage.getAps().getAlert() != null) {
                if (shouldBlockPushNotify(z, z2, z3)) {
                    return null;
                }
                NotificationItem createNotification = createNotification(NotifyType.NEW_BOOK, pushMessage.getAps(), "calvaza://bDetail?bId=" + str, pushMessage.getPushX());
                // An error is replaced by an empty stream, which completes, so doOnCompleted still
                // sets the shelf update time and notifies ShelfWatcher after a failed load.
                BookServiceKt.bookService().loadBookInfo(str).onErrorResumeNext(Observable.empty()).observeOn(WRSchedulers.background()).subscribeOn(AndroidSchedulers.mainThread()).doOnCompleted(() -> {
                    ModuleContext.INSTANCE.setSHELF_UPDATE_TIME(System.currentTimeMillis());
                    Watchers.of(ShelfWatcher.class).myShelfUpdated(true);
                }).subscribe();
                return createNotification;
            }
        }
        return null;
    }
}
