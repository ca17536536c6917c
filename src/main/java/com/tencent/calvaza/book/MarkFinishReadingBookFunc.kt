/*
 * Turns a fetched Book into the server request that marks it finished, taking chapter position,
 * summary and read time from the enclosing MarkFinishReadingFunc. The request is signed with a
 * fresh server timestamp and nonce and retried through RetryWithDelay. Errors go to
 * MarkFinishReadingErrorHandler, and a successful result notifies ReportService for the bookId.
 */
package com.tencent.calvaza.book

import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.util.DeviceId
import com.tencent.calvaza.rxutil.RetryWithDelay
import rx.Observable
import rx.functions.Action1
import rx.functions.Func1

internal class MarkFinishReadingBookFunc(
        private val outer: MarkFinishReadingFunc, private val bookService: BookService
) : Func1<Book, Observable<BooleanResult>> {
    override fun call(book: Book): Observable<BooleanResult> {
        // The timestamp and nonce are made for each call and fed into the anti-replay signature,
        // so the signature matches the values sent with it.
        val timestamp: Long = outer.service.getServiceTimestamp()
        // The nonce falls in the range 0 to 999.
        val nonce: Int = outer.service.mSecureRandom.nextInt(1000)
        return outer.service.ReadBookMarkFinishReading(
                outer.bookId, bookService.getBookCurrentVersion(book),
                1, DeviceId.get(WRApplicationContext.sharedInstance()), outer.chapterUid,
                outer.chapterIdx, outer.chapterOffset, outer.summary,
                100, outer.readTime, 1, timestamp, nonce,
                outer.service.getAntiReplaySignature(ReportService.READ_TROUBLE, timestamp, nonce))
                .retryWhen(RetryWithDelay(1, 100)).doOnError(MarkFinishReadingErrorHandler)
                .doOnNext(object : Action1<BooleanResult> {
                    override fun call(result: BooleanResult) {
                        // Only a successful result triggers the service callback; a failed result
                        // passes downstream without side effects.
                        if (result.isSuccess) {
                            outer.service.onMarkFinishReadingSuccess(outer.bookId)
                        }
                    }
                })
    }
}
