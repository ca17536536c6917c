/*
 * Lists one category's books from a CategoryBookListCursor built from the category id, drawing
 * each row as a BookStoreRankBookItemView and keeping the inherited paging footer. Binding renders
 * the book, sets a debounced click that opens the reader for its bookId, and logs an exposure
 * event. Lecture books and regular books go to different log calls, both tagged with the category
 * id.
 */
package com.tencent.calvaza.store.adapter

import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import com.tencent.calvaza.ReaderFragmentActivity
import com.tencent.calvaza.fragment.base.BaseFragmentActivity
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.model.domain.Category
import com.tencent.calvaza.util.log.osslog.OssSourceFrom
import com.tencent.calvaza.store.cursor.CategoryBookListCursor
import com.tencent.calvaza.store.view.BookStoreRankBookItemView
import com.tencent.calvaza.storeservice.domain.BookIntegration
import com.tencent.calvaza.ui.antitremble.AntiTrembleClickListener
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.util.log.osslog.OsslogCollect

@StabilityInferred(parameters = 0)
class CategoryBookListAdapter(
        private val fragment: CalvaZaFragment,
        private val mCategoryId: String,
        actionListener: AbstractSearchCursorAdapter.ActionListener) : AbstractSearchCursorAdapter<BookIntegration>(fragment.baseFragmentActivity as BaseFragmentActivity, actionListener) {

    var mCategory: Category? = null

    init {
        // The cursor is set only here, so each adapter instance serves exactly one category id.
        cursor = CategoryBookListCursor(mCategoryId)
    }

    override fun getItemViewType(position: Int): Int {
        if (position == itemCount) {
            return super.getItemViewType(position)
        } else {
            return ITEM_VIEW_TYPE_DEFAULT
        }
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        // The parent's load-more check runs first, so binding a row near the end may request the
        // next page before this row renders.
        super.onBindViewHolder(holder, position)
        val view = holder.itemView
        if (view is BookStoreRankBookItemView) {
            val bookIntegration: BookIntegration? = getItem(position)
            if (bookIntegration != null) {
                // The last argument is true only for the row at itemCount - 1.
                view.render(bookIntegration, position, position == itemCount - 1)
            }

            if (bookIntegration == null) {
                // Recycled views keep their old listener, so it is cleared when there is no book
                // to open.
                view.setOnClickListener(null)
            } else {
                view.setOnClickListener(object : AntiTrembleClickListener() {
                    override fun onAntiTrembleClick(view: View): Boolean {
                        mContext.startActivity(ReaderFragmentActivity.createIntentForReadBook(mContext, bookIntegration.bookId))
                        return false
                    }
                })

                if (bookIntegration.isLectureBook) {
                    val lectureBookInfo = bookIntegration.bookExtra
                    val bookId = lectureBookInfo?.bookId
                    if(!bookId.isNullOrEmpty()) {
                        val osslogSourceFrom = OssSourceFrom.BookStore_CategoryId
                        // The suffix is set on the shared source object just before logging, so
                        // this lecture exposure carries this adapter's category id.
                        osslogSourceFrom.setSuffix(mCategoryId)
                        //音频书曝光
                        OsslogCollect.logBookLectureExposure(osslogSourceFrom, lectureBookInfo?.bookId, "")
                    }
                } else {
                    val bookId = bookIntegration.bookId
                    if(!bookId.isNullOrEmpty()) {
                        // Regular books pass the category id as its own argument instead of as a
                        // suffix.
                        OsslogCollect.logNewBookDetailExposure(OssSourceFrom.BookStore_CategoryId, mCategoryId, bookIntegration.bookId)
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, itemViewType: Int): VH {
        // Only the default type gets a book row; the footer type falls through to the parent.
        if (itemViewType == ITEM_VIEW_TYPE_DEFAULT) {
            return VH(BookStoreRankBookItemView(mContext))
        }
        return super.onCreateViewHolder(parent, itemViewType)
    }

    companion object
}
