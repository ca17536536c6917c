/*
 * Reads the lecture chapters stored for bookId from ChapterService, passing false as the second
 * argument. The class is private, so callers use chapterListCallable, which runs the read
 * synchronously on the calling thread.
 */
package com.tencent.calvaza.lecture

import com.tencent.calvaza.book.ChapterService
import com.tencent.calvaza.lecture.model.LectureChapter
import com.tencent.calvaza.network.WRKotlinService
import java.util.concurrent.Callable

private class BookLecturePresenterGetChapterObservableObs1 internal constructor(private val bookId: String) : Callable<List<LectureChapter>> {
    @Throws(Exception::class)
    override fun call(): List<LectureChapter> {
        return WRKotlinService.of(ChapterService::class.java).getLectureChapters(bookId, false)
    }
}

/**
 * The presenter's form: the lecture chapters stored for bookId (see the class above).
 */
internal fun chapterListCallable(bookId: String): List<LectureChapter> = BookLecturePresenterGetChapterObservableObs1(bookId).call()
