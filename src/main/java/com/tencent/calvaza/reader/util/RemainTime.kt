/*
 * Fetches the estimated remaining reading time for a position in a book as an Observable of Long.
 * The service reply's time field is logged and passed on, or 0 when it is absent. The stream is
 * shared under a key built from the book, chapter and percent, and any error becomes a single 0.
 */
package com.tencent.calvaza.reader.util

import android.util.Log
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.network.WRKotlinService
import moai.rx.TransformerShareTo
import com.tencent.calvaza.util.WRLog
import rx.Observable

object RemainTime {
    const val TOOLBAR_SCENE = 1
    const val PROGRESS_SCENE = 2

    fun remainTime(bookId: String, chapterUid: Int, chapterPercent: Int, scene: Int): Observable<Long> {
        // For book "b1", chapter 3 at 40 percent, the key is b1_3_40.
        val cacheKey = "${bookId}_${chapterUid}_${chapterPercent}"
        return WRKotlinService.of(BookService::class.java)
                .bookRemainTime(bookId, chapterUid, chapterPercent, scene)
                .map {
                    val time = it.getLong("time") ?: 0L
                    WRLog.log(Log.INFO, "RemainTime", "bookId:$bookId chapterUid:$chapterUid chapterPercent:$chapterPercent time:$time")
                    time
                }
                .compose(TransformerShareTo("remainTime", cacheKey))
                .onErrorResumeNext(Observable.just(0L))
    }
}
