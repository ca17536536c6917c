/*
 * Works as a Callable that reads the reviews of the book and chapter from the local database. It
 * copies each one into a RangedReviewWithExtra so that its range can be parsed.
 */
package com.tencent.calvaza.reader.container.extra

import com.tencent.calvaza.book.kol.model.KOLReviewService
import com.tencent.calvaza.book.kol.model.RangedReviewWithExtra
import com.tencent.calvaza.network.WRKotlinService
import java.util.concurrent.Callable

/**
 * Reads a chapter's featured-reader reviews from the local database, each with its text range
 * parsed.
 */
internal class RefreshKOLReviewCallable(private val kolReviewActionImp: KOLReviewActionImp,
                                        private val chapterUid: Int) : Callable<List<RangedReviewWithExtra>> {

    override fun call(): List<RangedReviewWithExtra> {
        return WRKotlinService.of(KOLReviewService::class.java)
                .getChapterKOLReviewsFromDB(kolReviewActionImp.mBookId, chapterUid)
                .map { review ->
                    RangedReviewWithExtra().apply {
                        // Copies the review's fields before parseRange runs, because parseRange
                        // needs those fields to be filled in.
                        cloneFrom(review)
                        parseRange()
                    }
                }
    }
}
