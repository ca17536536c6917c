/*
 * Receives a BookRelated result and stores it, with today's reading count, on the fragment, then
 * redraws the reading info and the top bar only when mIsBookLoad is set.
 */
package com.tencent.calvaza.book.detail.fragment

import com.tencent.calvaza.article.SimpleRenderSubscriber
import com.tencent.calvaza.readingstat.ReadingListeningCounts
import com.tencent.calvaza.readingstatservice.model.BookRelated

import moai.rx.ObservableResult

@Suppress("PrivatePropertyName")
class BookRelatedSubscriber(private val fragment: BookDetailLightReadFragment) : SimpleRenderSubscriber<BookRelated>() {
    override fun render(bookRelated: BookRelated?, type: ObservableResult.ResultType) {
        if (bookRelated != null) {
            val readingCountOpt = ReadingListeningCounts.todayReadingCount(fragment.mBookId)
            // The count is optional, so when it is null or absent, mReadingCount keeps its
            // previous value.
            if (readingCountOpt != null && readingCountOpt.isPresent) {
                fragment.mReadingCount = readingCountOpt.get().toInt()
            }

            fragment.bookRelated = bookRelated
            // While the book is unloaded, drawing is skipped but the fields above are still set.
            if (fragment.mIsBookLoad) {
                fragment.renderReadingInfo()
                fragment.mBookDetailView.renderTopBarReadingTodayCount(fragment.mReadingCount)
            }
        }
    }
}
