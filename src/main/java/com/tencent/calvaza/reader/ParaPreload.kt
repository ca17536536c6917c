/*
 * Typesets chapters ahead of time on a private background thread. addPreloadChapters posts one
 * message per chapter uid, with the book id and uid in a Bundle. ParaCallback handles those
 * messages one at a time, in posting order, on the HandlerThread's looper. For each message it
 * retypesets only if the stored chapter index lacks an index path, then flushes pending storage
 * for the book and notifies BookChapterUpdateWatcher.
 */
package com.tencent.calvaza.reader

import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.os.Process
import android.util.Log
import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.book.ChapterService
import com.tencent.calvaza.book.watcher.BookChapterUpdateWatcher
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.reader.storage.PendingStorage
import com.tencent.calvaza.storage.BookStorage
import com.tencent.calvaza.storage.ChapterIndexInterface
import com.tencent.calvaza.util.WRLog
import moai.core.watcher.Watchers

class ParaPreload {
    /**
     * Bound to the background thread's looper, so every message sent here is handled by
     * ParaCallback off the main thread.
     */
    val paraHandler: Handler

    init {
        // The thread must be started before its looper is requested for the Handler below;
        // background priority keeps this work behind UI threads.
        val thread = HandlerThread("ParaPreload_" + hashCode(), Process.THREAD_PRIORITY_BACKGROUND )
        thread.start()
        paraHandler = Handler(thread.looper, ParaCallback())
    }

    private fun addPreloadChapter(bookId: String, chapterUid: Int) {
        val handler = paraHandler
        val msg = Message.obtain()
        msg.what = JOB_MSG_KEY_PARA
        val bundle = Bundle()
        bundle.putString(KEY_BOOKID, bookId)
        bundle.putInt(KEY_CHAPTERUID, chapterUid)
        msg.data = bundle
        handler.sendMessage(msg)
    }

    /**
     * Each uid becomes its own message, so an empty list posts nothing and a repeated uid is
     * handled twice.
     */
    fun addPreloadChapters(bookId: String, chapterUid: List<Int>) {
        chapterUid.forEach {
            addPreloadChapter(bookId, it)
        }
    }

    // Typesets a chapter ahead of time when it has no index yet
    class ParaCallback : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            if (msg.what == JOB_MSG_KEY_PARA) {
                val bundle = msg.data
                val bookId = bundle.getString(KEY_BOOKID)
                // -1 marks a missing uid, so such a message is ignored by the check below.
                val chapterUid = bundle.getInt(KEY_CHAPTERUID, -1)
                if (!bookId.isNullOrBlank() && chapterUid != -1) {
                    val book = WRKotlinService.of(BookService::class.java).getBook(bookId)
                    val chapter = WRKotlinService.of(ChapterService::class.java).getChapter(bookId, chapterUid)
                    if (book != null && chapter != null) {
                        val chapterIndex: ChapterIndexInterface? = BookStorage.getChapter(chapter.bookId!!, chapter.chapterUid)
                        // True when the index, its config or its indexPath is null, or the path is
                        // empty; for example, a null chapterIndex gives null != false, which is
                        // true, so the chapter is typeset.
                        if (chapterIndex?.config?.indexPath?.isEmpty() != false) {
                            // toBlocking() makes the handler thread wait for typesetting to
                            // finish, so the flush and notification below run only after it.
                            WRKotlinService.of(BookService::class.java).reTypeSetting(chapter, book)
                                    .toBlocking().subscribe();
                            PendingStorage.getInstance().flush(BookStorage, bookId)
                            WRLog.log(Log.INFO, TAG, "on chapter para: $bookId $chapterUid")
                            //提前排版完成后通知
                            Watchers.of(BookChapterUpdateWatcher::class.java).onChapterPara(bookId, chapterUid);
                        }
                    }
                }
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false
        }

    }

    companion object {
        val instance = ParaPreload()
        val JOB_MSG_KEY_PARA = 1
        val KEY_BOOKID = "key_bookid"
        val KEY_CHAPTERUID = "key_chapterUid"
        val TAG = "ParaPreload"
    }
}
