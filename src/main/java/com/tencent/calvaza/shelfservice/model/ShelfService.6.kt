package com.tencent.calvaza.shelfservice.model

import android.util.Log
import com.tencent.calvaza.book.isMPArticle
import com.tencent.calvaza.book.isMPArticleBook
import com.tencent.calvaza.book.isMpCollect
import com.tencent.calvaza.book.isMpFloating
import com.tencent.calvaza.book.isMpSubscribe
import com.tencent.calvaza.book.isNetworkNovel
import com.tencent.calvaza.book.isStoryFeedBook
import com.tencent.calvaza.book.isTxt
import com.tencent.calvaza.book.domain.BookUpdateList
import com.tencent.calvaza.bookservice.model.BookServiceInterface
import com.tencent.calvaza.chapter.model.ChapterServiceInterface
import com.tencent.calvaza.commonaction.GetCurrentUserAction
import com.tencent.calvaza.commonwatcher.ShelfWatcher
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookChapterInfo
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.util.WRLog
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.TimeUnit
import kotlin.Pair
import moai.core.watcher.Watchers
import rx.Observable
import rx.functions.Action1
import rx.functions.Func1

class ShelfService : CalvaZaKotlinService(), GetCurrentUserAction, BaseShelfService, ShelfServiceInterface {

    private fun syncAllBookChapterInfoInShelfFetch(service: ShelfService, l: Long?): List<Book> {
        val shelfService = WRKotlinService.of<ShelfService>(ShelfService::class.java)
        val myShelfBookListForSyncUpdate = shelfService.getMyShelfBookListForSyncUpdate(service.getCurrentUserVid())
        return myShelfBookListForSyncUpdate
    }

    private fun syncAllBookChapterInfoInShelfSync(service: ShelfService, list: List<Book>): Observable<BookUpdateList> {
        // Copies into a fresh queue so that polling in batches never removes items from the
        // caller's list.
        return service.syncChapterUpdateInfo(LinkedList(list))
    }

    // Requests updates in batches of up to 100 books and recurses until the queue is drained.
    private fun syncChapterUpdateInfo(bookQueue: Queue<Book>): Observable<BookUpdateList> {
        var syncKey: Long = 0
        if (bookQueue.size == 0) {
            return Observable.empty()
        }
        val bookIds = ArrayList<String>()
        val lIdxs = ArrayList<Int>()
        val syncKeys = ArrayList<Long>()
        val bookHashMap: MutableMap<String, Book?> = HashMap()
        // Only text, network-novel and the listed article or feed kinds are sent. Other books are
        // polled and dropped, and they do not count toward the 100 limit.
        while (bookQueue.size > 0 && bookIds.size < 100) {
            val book = bookQueue.poll()
            if (book != null) {
                val bookId = book.getBookId()
                if (isTxt(book) || isNetworkNovel(book)) {
                    // Text and network novels report their last chapter index. Every other kind
                    // sends 0 and is tracked by sync key.
                    lIdxs.add(book.getLastChapterIdx())
                    bookIds.add(bookId)
                    bookHashMap.put(bookId, book)
                } else if (isMPArticle(book)) {
                    lIdxs.add(0)
                    bookIds.add(bookId)
                    bookHashMap.put(bookId, book)
                } else if (isStoryFeedBook(book) || isMpSubscribe(book) || isMpCollect(book) || isMpFloating(book)) {
                    lIdxs.add(0)
                    bookIds.add(bookId)
                    bookHashMap.put(bookId, book)
                }
            }
        }
        val get = ServiceHolder.chapterService.invoke() as ChapterServiceInterface
        // Keys come from the map, so a repeated book ID is looked up once. The bookIds list still
        // keeps every repeat.
        val infoHashMap = get.getBookChapterInfoByBookIds(bookHashMap.keys.toList())
        // syncKeys must line up index by index with bookIds and lIdxs. A book with no stored
        // chapter info sends 0.
        for (bookId2 in bookIds) {
            val bookChapterInfo = infoHashMap.get(bookId2)
            if (bookChapterInfo != null) {
                syncKey = bookChapterInfo.getSyncKey()
            } else {
                syncKey = 0
            }
            syncKeys.add(syncKey)
        }
        val observable = (ServiceHolder.bookService.invoke() as BookServiceInterface).getBookUpdate(bookIds, lIdxs, syncKeys).doOnNext(object : Action1<BookUpdateList> {
            override fun call(bookUpdateList: BookUpdateList) {
                val writableDatabase = getWritableDatabase()
                // All chapter-info and book writes for one response share this transaction. If
                // anything throws before setTransactionSuccessful, endTransaction in the finally
                // block rolls them back.
                writableDatabase.beginTransaction()
                try {
                    var sendShelfChanged = false
                    val it = bookUpdateList.getData().iterator()
                    while (it.hasNext()) {
                        val update = it.next()
                        val bookId = update.getBookId()
                        if (bookId == null || bookId.length == 0) {
                            continue
                        } else {
                            // This is null when the response names a book that was not in this
                            // batch. Such an entry falls to the final branch and skips the
                            // update-time step.
                            val book = bookHashMap.get(update.getBookId()!!)
                            val chapterChanged = if (isTxt(book) || isNetworkNovel(book)) {
                                var chapterInfo = infoHashMap.get(update.getBookId()!!)
                                if (chapterInfo == null) {
                                    chapterInfo = BookChapterInfo()
                                    chapterInfo.setBookId(update.getBookId())
                                }
                                // A stored max of 0 means the book was never synced. The first
                                // sync only records the index and does not flag a change. For
                                // example, stored 0 and update 12 gives no change and stores 12.
                                // Stored 12 and update 15 flags a change.
                                val changed = update.getLastChapterIdx() > chapterInfo.getMaxChapterIdx() && chapterInfo.getMaxChapterIdx() != 0
                                chapterInfo.setMaxChapterIdx(update.getLastChapterIdx())
                                chapterInfo.updateOrReplace(writableDatabase)
                                changed
                            } else if (isMPArticleBook(book)) {
                                var chapterInfo = infoHashMap.get(update.getBookId()!!)
                                if (chapterInfo == null) {
                                    chapterInfo = BookChapterInfo()
                                    chapterInfo.setBookId(update.getBookId())
                                }
                                // The same first-sync rule applies here: a stored sync key of 0 is
                                // recorded without flagging a change.
                                val changed = chapterInfo.getSyncKey() > 0 && update.getSynckey() > chapterInfo.getSyncKey()
                                chapterInfo.setSyncKey(update.getSynckey())
                                chapterInfo.updateOrReplace(writableDatabase)
                                changed
                            } else if (isStoryFeedBook(book) || isMpSubscribe(book) || isMpCollect(book) || isMpFloating(book)) {
                                var chapterInfo = infoHashMap.get(update.getBookId()!!)
                                if (chapterInfo == null) {
                                    chapterInfo = BookChapterInfo()
                                    chapterInfo.setBookId(update.getBookId())
                                }
                                val changed = chapterInfo.getSyncKey() > 0 && update.getSynckey() > chapterInfo.getSyncKey()
                                chapterInfo.setSyncKey(update.getSynckey())
                                chapterInfo.updateOrReplace(writableDatabase)
                                changed
                            } else {
                                false
                            }
                            sendShelfChanged = sendShelfChanged or chapterChanged
                            if (book != null) {
                                val updateTime = book.getUpdateTime()
                                val newUpdateTime = update.getUpdateTime()
                                val timeChanged: Boolean
                                // The server time is in seconds and the local time is in
                                // milliseconds. For example, a local 5,500 ms becomes 5 s, so a
                                // server 5 is not newer, while a server 6 is stored as 6,000 ms. A
                                // null local time never gets updated.
                                if (updateTime == null || updateTime.time / 1000 >= newUpdateTime) {
                                    timeChanged = false
                                } else {
                                    book.setUpdateTime(Date(TimeUnit.SECONDS.toMillis(newUpdateTime)))
                                    WRLog.log(
                                        4,
                                        TAG,
                                        "GetBookUpdate " + book.getBookId() + "," + updateTime + "," + book.getUpdateTime()
                                    )
                                    timeChanged = true
                                }
                                if (chapterChanged) {
                                    // Marks the shelf item for a new chapter, whether or not the
                                    // update time moved.
                                    this@ShelfService.updateShelfItemUpdated(book.getBookId(), 0, true)
                                }
                                if (timeChanged) {
                                    book.updateOrReplace(writableDatabase)
                                }
                            }
                        }
                    }
                    // At most one shelf notification is sent per batch, however many books
                    // changed.
                    if (sendShelfChanged) {
                        ModuleContext.SHELF_UPDATE_TIME = System.currentTimeMillis()
                        Watchers.of(ShelfWatcher::class.java).myShelfUpdated(true)
                    }
                    writableDatabase.setTransactionSuccessful()
                } finally {
                    writableDatabase.endTransaction()
                }
            }
        }).onErrorResumeNext(object : Func1<Throwable?, Observable<out BookUpdateList>> {
            override fun call(th: Throwable?): Observable<out BookUpdateList> {
                WRLog.log(6, TAG, "syncChapterInfo error", th)
                return Observable.empty()
            }
        }).flatMap(object : Func1<BookUpdateList?, Observable<out BookUpdateList>> {
            override fun call(bookUpdateList: BookUpdateList?): Observable<out BookUpdateList> {
                // The next batch starts only after this response, and it polls the same shared
                // queue. The recursion ends when the queue is empty.
                return syncChapterUpdateInfo(bookQueue)
            }
        })
        val onErrorResumeNext = observable
        return onErrorResumeNext
    }

    private fun syncMyShelfFirst(pair: Pair<*, *>): Boolean? {
        // A non-null first value that is not a Boolean throws ClassCastException.
        val first = pair.first as Boolean?
        return first
    }

    private fun syncMyShelfNextLog(service: ShelfService, vid: String, pair: Pair<*, *>) {
        val first = pair.first
        val second = pair.second
        WRLog.log(
            Log.INFO,
            TAG,
            "syncMyShelf: " + vid + " next " + first + " ," + second
        )
    }

    private fun syncMyShelfErrorLog(service: ShelfService, vid: String, th: Throwable) {
        WRLog.log(
            Log.WARN,
            TAG,
            "syncMyShelf: " + vid + " error",
            th
        )
    }

    private fun syncMyShelfFromH5Error(th: Throwable): Boolean {
        Log.e("kzw h5", "Error syncMyShelfFromH5: $th")
        // Every error maps to false.
        return false
    }
}
