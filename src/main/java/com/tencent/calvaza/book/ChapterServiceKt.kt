/*
 * Limits a chapter list to the free trial chapters for trial paper books.
 */
package com.tencent.calvaza.book

import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Chapter

fun Iterable<Chapter>.filterTrailChapter(book: Book?): List<Chapter> {
    val trialFreeChapters = ArrayList<Chapter>();
    book?.also {
        if (BookHelper.isTrailPaperBook(it)) {
            trialFreeChapters.addAll(filter {
                // Chapters with an index up to maxFreeChapter, inclusive, are kept.
                it.chapterIdx <= book.maxFreeChapter
            }.toMutableList())
        } else {
            trialFreeChapters.addAll(this)
        }
    }?:run {
        trialFreeChapters.addAll(this)
    }
    return trialFreeChapters
}
