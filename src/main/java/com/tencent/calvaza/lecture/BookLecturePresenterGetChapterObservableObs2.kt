/*
 * Rx flatMap step that always yields a chapter list for the book. A non-empty list is emitted as
 * is. A null or empty list triggers syncBookChapterList, after which the lecture chapters are read
 * again. Callers use chapterListFlatMap because the class is private.
 */
package com.tencent.calvaza.lecture

import com.tencent.calvaza.book.ChapterService
import com.tencent.calvaza.lecture.model.LectureChapter
import com.tencent.calvaza.network.WRKotlinService
import rx.Observable
import rx.functions.Func1

private class BookLecturePresenterGetChapterObservableObs2 internal constructor(private val bookId: String) : Func1<List<LectureChapter>?, Observable<List<LectureChapter>>> {
    override fun call(list: List<LectureChapter>?): Observable<List<LectureChapter>> {
        return if (list != null && list.size > 0) {
            Observable.just(list)
        } else {
            // Each sync emission is mapped to a new local read, so the result comes from stored
            // data rather than the sync's value. An empty reread is emitted without a second sync.
            WRKotlinService.of(ChapterService::class.java).syncBookChapterList(bookId).map({
                WRKotlinService.of(ChapterService::class.java).getLectureChapters(bookId, false)
            })
        }
    }
}

/**
 * The presenter's form: list, or the book's chapters synced and read again when list is empty
 * (see the class above).
 */
internal fun chapterListFlatMap(bookId: String, list: List<LectureChapter>?): Observable<List<LectureChapter>> = BookLecturePresenterGetChapterObservableObs2(bookId).call(list)
