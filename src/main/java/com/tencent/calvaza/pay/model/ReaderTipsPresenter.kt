package com.tencent.calvaza.pay.model

import android.util.Log
import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.reader.domain.ReaderTips
import com.tencent.calvaza.util.WRLog
import rx.Observable

/**
 * The reader tips (free-read state, banners, share and lecture tips) of one book for a reading
 * screen: [sync] fetches them from the server (which also stores the book's free-read state) and
 * keeps the latest in [readerTips] for the screen to show.
 */
class ReaderTipsPresenter(private val bookId: String) {

    /** The tips of the last successful sync; null until one succeeded. */
    @Volatile
    var readerTips: ReaderTips? = null
        private set

    /**
     * Fetches the tips. The server is told where the book is read: "story" for a story (chapter
     * feed) reading, "reader" otherwise. Errors pass on to the subscriber; [readerTips] then keeps
     * the previous tips.
     */
    fun sync(isStory: Boolean): Observable<ReaderTips> {
        val from = if (isStory) FROM_STORY else FROM_READER
        return WRKotlinService.of(BookService::class.java).syncReaderTips(bookId, from)
                .doOnNext {
                    it.bookId = bookId
                    readerTips = it
                    WRLog.log(Log.INFO, TAG, "sync ReaderTips($bookId,$from):$it")
                }
    }

    companion object {
        private const val TAG = "ReaderTipsPresenter"
        const val FROM_READER = "reader"
        const val FROM_STORY = "story"
    }
}
