/*
 * Predicate that keeps a chapter unless the book is a trial paper book and the chapterIdx exceeds
 * maxFreeChapter. With no book to read maxFreeChapter from, the Int.MAX_VALUE fallback keeps every
 * chapter.
 */
package com.tencent.calvaza.chapterservice.model

import com.tencent.calvaza.book.isTrailPaperBook
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Chapter

private class FilterTrailChapterPredicate(private val book: Book?): (Chapter) -> Boolean {
    override fun invoke(chapter: Chapter): Boolean {
        return if(book.isTrailPaperBook()){
            // 试读书只保留指定试读章节
            book?.maxFreeChapter ?: Int.MAX_VALUE >= chapter.chapterIdx
        } else {
            true
        }
    }
}
