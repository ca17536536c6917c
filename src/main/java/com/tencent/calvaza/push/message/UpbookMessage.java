/*
 * Handles a book-update push in two independent parts. First it starts a background chain that
 * finds the book in the local database or, failing that, over the network. The chain then syncs
 * either the shelf (lecture books) or the chapter list, and on success marks the book as updated
 * and notifies shelf watchers. Then, unless blocked, it records the push alert per book and builds
 * an UP_BOOK notification. That notification's extras carry a reading scheme, and its alert may be
 * rewritten to sum up the stored updates.
 */
package com.tencent.calvaza.push.message;

import android.content.Context;

import com.google.common.base.Strings;
import com.tencent.calvaza.account.AccountManager;
import com.tencent.calvaza.accountservice.model.AccountSettingManager;
import com.tencent.calvaza.bookservice.model.BookServiceKt;
import com.tencent.calvaza.chapterservice.model.ChapterServiceKt;
import com.tencent.calvaza.commonwatcher.ShelfWatcher;
import com.tencent.calvaza.model.domain.Book;
import com.tencent.calvaza.push.PushManager;
import com.tencent.calvaza.push.PushMessage;
import com.tencent.calvaza.push.notify.NotificationItem;
import com.tencent.calvaza.push.notify.NotifyType;
import com.tencent.calvaza.scheduler.WRSchedulers;
import com.tencent.calvaza.serviceholder.ServiceHolder;
import com.tencent.calvaza.util.WRLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import moai.core.watcher.Watchers;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class UpbookMessage extends BaseSubMessage {
    private static final String TAG = "UpbookMessage";
    @SubMsg(itemKey = "i")
    public String bookId;
    @SubMsg(itemKey = "t")
    public int bookType;
    @SubMsg(itemKey = "lecturebook")
    public int lectureBook;
    @SubMsg(itemKey = "s")
    public String scheme;

    public UpbookMessage() {
    }

    @Override
    public NotificationItem handleMessage(Context context, PushMessage message, boolean alert, boolean hasChannel, boolean pushSwitch) {
        // Only this database result is used later for the alert title. A book fetched from the
        // network feeds the sync chain but not the notification.
        final Book book = BookServiceKt.bookService().getBookInfoFromDB(this.bookId);
        Observable.just(book).flatMap(new Func1<Book, Observable<Book>>() {
            @Override
            public Observable<Book> call(Book it) {
                if (it == null) {
                    return BookServiceKt.bookService().getNetworkBookInfo(UpbookMessage.this.bookId);
                }
                return Observable.just(it);
            }
        }).flatMap(new Func1<Book, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(Book it) {
                // A lectureBook value of 1 marks a lecture book; any other value takes the
                // chapter-list path.
                if (UpbookMessage.this.lectureBook == 1) {
                    return ServiceHolder.shelfService.invoke().syncMyShelf(AccountManager.getInstance().getCurrentLoginAccountVid(), false);
                }
                return ChapterServiceKt.chapterService().syncBookChapterList(UpbookMessage.this.bookId);
            }
        }).doOnNext(new Action1<Boolean>() {
            @Override
            public void call(Boolean isSuccess) {
                if (!isSuccess.booleanValue()) {
                    WRLog.log(6, UpbookMessage.TAG, "bookId=" + UpbookMessage.this.bookId + ", type=" + UpbookMessage.this.bookType + ", lectureBook=" + UpbookMessage.this.lectureBook);
                } else if (UpbookMessage.this.lectureBook == 1 && ServiceHolder.shelfService.invoke().isLectureBookInMyShelf(UpbookMessage.this.bookId)) {
                    AccountSettingManager.Companion.getInstance().setShelfUpdatedBook(UpbookMessage.this.bookId);
                    AccountSettingManager.Companion.getInstance().setShelfUpdatedType(1);
                    Watchers.of(ShelfWatcher.class).myShelfUpdated(true);
                } else if (ServiceHolder.shelfService.invoke().isBookInMyShelf(UpbookMessage.this.bookId)) {
                    AccountSettingManager.Companion.getInstance().setShelfUpdatedBook(UpbookMessage.this.bookId);
                    AccountSettingManager.Companion.getInstance().setShelfUpdatedType(0);
                    Watchers.of(ShelfWatcher.class).myShelfUpdated(true);
                }
            }
        }).doOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                WRLog.log(6, UpbookMessage.TAG, "Error handleMessage(): " + throwable.toString());
            }
        }).onErrorResumeNext(Observable.just(Boolean.valueOf(false))).subscribeOn(WRSchedulers.background()).subscribe();
        if (shouldBlockPushNotify(alert, hasChannel, pushSwitch) || message.getAps() == null) {
            return null;
        }
        APS aps = message.getAps();
        // The alert is added before the list for the same book is read back, so the message count
        // below can include this push.
        PushManager.getInstance().addBookUpdateMsg(this.bookId, aps.getAlert());
        List<String> msgs = PushManager.getInstance().getBookUpdateMsg(this.bookId);
        long pushX = message.getPushX();
        Map<String, String> extraMsg = new HashMap<>();
        if (!Strings.isNullOrEmpty(this.scheme)) {
            extraMsg.put("scheme", this.scheme);
        } else {
            String enScheme = "";
            try {
                if (this.lectureBook != 1) {
                    enScheme = "calvaza://reading?bId=" + this.bookId + "&type=" + this.bookType;
                }
                extraMsg.put("scheme", URLEncoder.encode(enScheme, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                WRLog.log(6, TAG, "encode error: " + enScheme);
            }
            if (msgs.size() >= 1 && book != null) {
                // Only in this no-scheme branch, and only when the book came from the local
                // database, is the alert rewritten. An ordinary book gets its title plus the count
                // of stored update messages, e.g. three messages give 更新3个章节 after the title. A
                // lecture book gets a fixed lecture-updated line instead.
                String push = this.lectureBook != 1 ? String.format("《%s》 更新%d个章节", new Object[]{book.getTitle(), Integer.valueOf(msgs.size())}) : String.format("《%s》讲书已更新", new Object[]{book.getTitle()});
                aps.setAlert(push);
            }
        }
        return createNotification(NotifyType.UP_BOOK, aps, msgs, this.bookId, pushX, extraMsg);
    }
}
