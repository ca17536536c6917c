/*
 * Entry step for marking a book finished. It ignores the upstream Boolean, loads the book info,
 * and flat-maps it into MarkFinishReadingBookFunc, which reads the chapter and reading fields held
 * here.
 */
package com.tencent.calvaza.book

import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.network.WRKotlinService
import moai.rx.TransformerShareTo
import rx.Observable
import rx.functions.Func1

/**
 * 标记已读书籍  上传当前书籍为已完成状态
 *
 */
internal class MarkFinishReadingFunc(
        val service: ReportService, val bookId: String, val chapterUid: Int,
        val chapterIdx: Int, val chapterOffset: Int, val summary: String, val readTime: Int,
) : Func1<Boolean, Observable<BooleanResult>> {
    override fun call(success: Boolean): Observable<BooleanResult> {
        val bookService = WRKotlinService.of(BookService::class.java)
        // TransformerShareTo is applied to the whole chain with the key "markFinishReading" and
        // the bookId.
        return bookService.getBookInfo(bookId).flatMap(MarkFinishReadingBookFunc(this, bookService))
                .compose(TransformerShareTo<BooleanResult>("markFinishReading", bookId))
    }
}
