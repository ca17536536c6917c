/*
 * Binds the purchased-books list to rows. Setup attaches a BookPaidHistoriesListCursor and
 * refreshes it. View type 0 gets a BookPaidHistoryView. Binding renders the history, sets the
 * row's click and logs an exposure. The click and the log both branch on the history's type: type
 * 1 leads to book detail, and any other type to the lecture screen.
 */
package com.tencent.calvaza.pay.cursor

import android.view.ViewGroup
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.book.BookEntrance
import com.tencent.calvaza.book.detail.fragment.BookDetailFrom
import com.tencent.calvaza.book.detail.model.BookDetailEntranceData
import com.tencent.calvaza.lecture.fragment.BookLectureFragment
import com.tencent.calvaza.lecture.fragment.BookLectureFrom
import com.tencent.calvaza.lecture.fragment.LectureConstructorData
import com.tencent.calvaza.model.domain.BuyBookHistoryIntegration
import com.tencent.calvaza.pay.view.BookPaidHistoryView
import com.tencent.calvaza.store.adapter.AbstractSearchCursorAdapter
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.util.log.osslog.OssSourceFrom
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import moai.fragment.base.BaseFragmentActivity

internal class BookPaidHistoryAdapter(val fragment: CalvaZaFragment,
                                      listener: AbstractSearchCursorAdapter.ActionListener
) : AbstractSearchCursorAdapter<BuyBookHistoryIntegration>(fragment.baseFragmentActivity as BaseFragmentActivity, listener) {

    init {
        cursor = BookPaidHistoriesListCursor()
        // Runs after the cursor is assigned, so the refresh works on this cursor.
        refresh()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return when (viewType) {
            // Only type 0 gets the history row view; other view types come from the base adapter.
            0 -> {
                val bookPaidHistoryView = BookPaidHistoryView(mContext)
                VH(bookPaidHistoryView)
            }
            else -> super.onCreateViewHolder(parent, viewType)
        }
    }

    override fun onBindViewHolder(viewHolder: VH, position: Int) {
        super.onBindViewHolder(viewHolder, position)
        // Rows built by the base adapter's own view types skip rendering, the click and logging.
        if (viewHolder.itemView is BookPaidHistoryView) {
            val buyBookHistoryIntegration = getItem(position)
            val buyBookHistory = buyBookHistoryIntegration?.buyBookHistory
            if (buyBookHistory != null) {
                (viewHolder.itemView as BookPaidHistoryView).apply {
                    renderBuyBookHistory(buyBookHistory, mImageFetcher)
                }
            }
            // The listener is set even when no history was read. It then does nothing, as it also
            // does when the history has no book.
            viewHolder.itemView.setOnClickListener {
                if (buyBookHistory != null && buyBookHistory.book != null) {
                    if (buyBookHistory.type == 1) {
                        BookEntrance.gotoBookDetailFragment(fragment, buyBookHistory.book, BookDetailEntranceData(BookDetailFrom.PayRecord))
                    } else {
                        // Non-type-1 purchases open the lecture with the paid review from the
                        // review pay record queued to play.
                        BookLectureFragment(LectureConstructorData(buyBookHistory.book.bookId, BookLectureFrom.Pay).apply {
                            shouldPlayReviewId = buyBookHistory.reviewPayRecord.reviewId
                        }).apply {
                            mContext.startFragment(this)
                        }
                    }
                }
            }
            val bookId = buyBookHistory?.book?.bookId
            // Logged on every bind with a non-blank book id, so a row that is bound again is
            // logged again. A null history gives a null id and no log.
            if (!bookId.isNullOrBlank()) {
                if (buyBookHistory?.type == 1) {
                    OsslogCollect.logNewBookDetailExposure(OssSourceFrom.BuyHistory, "", bookId)
                } else {
                    OsslogCollect.logBookLectureExposure(OssSourceFrom.BuyHistory, bookId, "")
                }
            }
        }
    }
}
