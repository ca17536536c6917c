/*
 * Shows the account's consumption records as a paged list. The base fragment loads through
 * loadBookList, which asks PayService for records. The inner adapter reads the stored rows through
 * a ConsumeRecordsListCursor and renders each one in a ConsumeRecordItemView. Taps on a row come
 * back through the item view's listener to private methods that open book detail or a lecture; the
 * article action does nothing. A zero count, or a failure with state 0, replaces the list with an
 * empty view.
 */
package com.tencent.calvaza.pay.fragment

import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.tencent.calvaza.book.BookEntrance
import com.tencent.calvaza.book.detail.fragment.BookDetailFrom
import com.tencent.calvaza.book.detail.model.BookDetailEntranceData
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.lecture.fragment.BookLectureFragment
import com.tencent.calvaza.lecture.fragment.BookLectureFrom
import com.tencent.calvaza.lecture.fragment.LectureConstructorData
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.ConsumeRecord
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.pay.cursor.ConsumeRecordsListCursor
import com.tencent.calvaza.pay.model.PayService
import com.tencent.calvaza.pay.view.ConsumeRecordItemView
import com.tencent.calvaza.store.adapter.AbstractSearchCursorAdapter
import com.tencent.calvaza.ui.BaseLoadMoreBookListFragment
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.util.WRLog
import moai.fragment.base.BaseFragmentActivity
import rx.Observable

class ConsumeRecordFragment : BaseLoadMoreBookListFragment<ConsumeRecord>() {
    override fun initBookAdapter(): AbstractSearchCursorAdapter<ConsumeRecord> {
        return ConsumeRecordAdapter(baseFragmentActivity as BaseFragmentActivity,
                object : AbstractSearchCursorAdapter.ActionListener {
                    override fun loadMore() {
                        // The adapter asks for the next page through this listener, so paging goes
                        // through the same loadData as other loads, with true passed.
                        loadData(true)
                    }
                })
    }

    override fun loadBookList(loadMore: Boolean): Observable<Int> {
        return WRKotlinService.of(PayService::class.java).loadConsumeRecords(loadMore)
    }

    override fun loadDataSuccess(count: Int) {
        // Only an empty result changes the screen; any other count leaves the list as the adapter
        // shows it.
        if (count == 0) {
            showEmptyView(getString(R.string.pay_buy_history_empty), null, null)
        }
    }

    override fun loadDataFailed(state: Int) {
        // Only state 0 shows the error view with a retry button; other states leave the screen
        // unchanged. Retry calls loadData with false, unlike the paging listener, which passes
        // true.
        if (state == 0) {
            showEmptyView(getString(R.string.load_error),
                    getString(R.string.tryagain),
                    View.OnClickListener {
                        WRLog.log(Log.DEBUG, TAG, "loadConsumeRecord try again")
                        loadData(false)
                    })
        }
    }

    private inner class ConsumeRecordAdapter(context: BaseFragmentActivity, mActionListener: AbstractSearchCursorAdapter.ActionListener) : AbstractSearchCursorAdapter<ConsumeRecord>(context, mActionListener) {

        init {
            // Unlike BookPaidHistoryAdapter, this adapter assigns its cursor without calling
            // refresh.
            cursor = ConsumeRecordsListCursor()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            return when (viewType) {
                // View type 0 gets the record view; other types fall back to the base adapter.
                0 -> {
                    val view = ConsumeRecordItemView(mContext)
                    VH(view)
                }
                else -> super.onCreateViewHolder(parent, viewType)
            }
        }

        override fun onBindViewHolder(viewHolder: VH, position: Int) {
            super.onBindViewHolder(viewHolder, position)
            // Views of the base adapter's other types get no listener and no rendering.
            if (viewHolder.itemView is ConsumeRecordItemView) {
                val item = getItem(position)
                with(viewHolder.itemView as ConsumeRecordItemView) {
                    // Set again on every bind because views are recycled. Each callback forwards
                    // to the fragment's own navigation method of the same name.
                    setActionListener(object : ConsumeRecordItemView.ActionListener {
                        override fun gotoBookDetail(book: Book) {
                            this@ConsumeRecordFragment.gotoBookDetail(book)
                        }

                        override fun gotoBookLecture(bookId: String, reviewId: String) {
                            this@ConsumeRecordFragment.gotoBookLecture(bookId, reviewId)
                        }

                        override fun gotoArticle(reviewId: String) {
                            this@ConsumeRecordFragment.gotoArticle(reviewId)
                        }
                    })
                    render(item, mImageFetcher)
                }
            }
        }
    }

    private fun gotoBookDetail(book: Book) {
        BookEntrance.gotoBookDetailFragment(this, book, BookDetailEntranceData(BookDetailFrom.ConsumeHistory))
    }

    private fun gotoBookLecture(bookId: String, reviewId: String) {
        // A blank book id opens nothing. The review id is handed over as the review the lecture
        // should play.
        if (!bookId.isBlank()) {
            BookLectureFragment(LectureConstructorData(bookId, BookLectureFrom.ConsumeHistory).apply {
                shouldPlayReviewId = reviewId
            }).apply {
                startFragment(this)
            }
        }
    }

    private fun gotoArticle(reviewId: String) {
        // Intentionally does nothing.
    }

    override fun canLoadDataWhenInit(): Boolean {
        return true
    }

    override fun getTitleText(): CharSequence? {
        return resources.getString(R.string.pay_balance_consume_record)
    }
}
