/*
 * Shows the notifications of a single book, loading them through ReaderManager for the book id
 * given at construction. A watcher update that names that book refreshes the page. After each
 * render, the pushed messages for the unread notifications are cleared on a background scheduler.
 */
package com.tencent.calvaza.notification.fragment;

import com.google.common.collect.Lists;
import com.tencent.calvaza.book.ReaderManager;
import com.tencent.calvaza.model.domain.NotificationUIList;
import com.tencent.calvaza.model.domain.NotificationUIList.NotificationItem;
import com.tencent.calvaza.push.PushManager;
import com.tencent.calvaza.ui.renderkit.RenderObservable;
import com.tencent.calvaza.util.WRSchedulers;
import com.tencent.calvaza.watcher.NotificationWatcher;

import java.util.List;

import moai.core.utilities.string.StringExtention;

import rx.Observable;
import rx.Subscriber;

public class BookNotificationFragment extends NotificationFragment implements NotificationWatcher{

    private String mBookId;
    /**
     * Refreshes at most once, even if the id appears several times; a null or empty list, or a
     * list without this book, does nothing.
     */
    public void updateNotification(List<String> bookIds) {
        if (bookIds == null || bookIds.isEmpty()) {
            return;
        }
        for (String id : bookIds) {
            if (StringExtention.equals(id, mBookId)) {
                onUpdate();
                return;
            }
        }
    }

    public BookNotificationFragment(String bookId){
        mBookId = bookId;
    }

    @Override
    protected RenderObservable<NotificationUIList> getDataObservable() {
        return ReaderManager.getInstance().getBookNotifications(mBookId);
    }

    @Override
    public void render(NotificationUIList data) {
        super.render(data);
        clearMessage(data);
    }

    /**
     * The notification ids are copied into strings on the calling thread before the background job
     * starts, so the job never reads the render data itself. Nothing runs when there are no unread
     * items.
     */
    private void clearMessage(NotificationUIList data){
        if (data != null && data.getUnreadSize() > 0) {
            final List<NotificationItem> unread = data.getUnReadData();
            final List<String> notifIds = Lists.newArrayListWithCapacity(unread.size());
            for (final NotificationItem ni : unread) {
                notifIds.add(String.valueOf(ni.getNotifId()));
            }
            rx.Observable.create(new Observable.OnSubscribe<Void>() {

                @Override
                public void call(Subscriber<? super Void> subscriber) {
                    PushManager.getInstance().clearMessage(notifIds);
                }
            }).subscribeOn(WRSchedulers.background()).subscribe();
        }
    }

    /**
     * Review notification updates do not refresh this page.
     */
    @Override
    public void updateReviewNotification(List<String> bookIds) {

    }
}
