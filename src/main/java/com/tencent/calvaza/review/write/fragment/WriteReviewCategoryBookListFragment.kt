/*
 * Lists the books of one category and returns the tapped book's id to the opener. It replaces the
 * parent's adapter with an inner adapter backed by CategoryBookListCursor. The adapter draws book
 * rows (view type 0) with BookListViewHelper and leaves other row types to the base adapter. A tap
 * sets result -1 with "book_id" and pops the stack, like the other picker screens. Results from
 * request 100 are passed on upward.
 */
package com.tencent.calvaza.review.write.fragment

import android.view.View
import android.view.ViewGroup
import com.tencent.calvaza.fragment.base.BaseFragment
import com.tencent.calvaza.fragment.base.BaseFragmentActivity
import com.tencent.calvaza.home.fragment.MutiPopBackData
import com.tencent.calvaza.store.adapter.AbstractSearchCursorAdapter
import com.tencent.calvaza.store.cursor.BookListViewHelper
import com.tencent.calvaza.store.cursor.CategoryBookListCursor
import com.tencent.calvaza.store.fragment.CategoryBookListFragment
import com.tencent.calvaza.storeservice.domain.BookIntegration
import com.tencent.calvaza.ui.antitremble.AntiTrembleClickListener
import com.tencent.calvaza.ui.recyclerview.VH

class WriteReviewCategoryBookListFragment(categoryId: String,
                                          private val mMutiPopBackData: MutiPopBackData?)
    : CategoryBookListFragment(categoryId){

    override fun initBookAdapter(): AbstractSearchCursorAdapter<BookIntegration> {
        return WriteReviewCategoryBookListAdapter(baseFragmentActivity as BaseFragmentActivity,
                mCategoryId, object : AbstractSearchCursorAdapter.ActionListener {
            override fun loadMore() {
                // Paging is left to the fragment: the adapter's loadMore calls loadData(true).
                loadData(true)
            }
        })
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: HashMap<String, Any?>?) {
        super.onFragmentResult(requestCode, resultCode, data)
        if (requestCode == 100) {
            setFragmentResult(resultCode, data)
        }
    }

    private inner class WriteReviewCategoryBookListAdapter(context: BaseFragmentActivity, categoryId: String, actionListener: AbstractSearchCursorAdapter.ActionListener)
        : AbstractSearchCursorAdapter<BookIntegration>(context, actionListener) {
        init {
            // The cursor is fixed to the category id given at construction.
            this.cursor = CategoryBookListCursor(categoryId)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            super.onBindViewHolder(holder, position)
            // Type 0 rows are books; other types get only the base adapter's binding.
            if (getItemViewType(position) == 0) {
                val book = getItem(position) as BookIntegration?
                val onClickListener = object : AntiTrembleClickListener() {
                    override fun onAntiTrembleClick(view: View): Boolean {
                        if (book != null) {
                            val data = HashMap<String, Any?>()
                            data["book_id"] = book.bookId
                            (mContext.currentFragment as BaseFragment).setFragmentResult(-1, data)
                            mMutiPopBackData?.also {
                                popBackStack(it.fromFragment)
                            } ?: popBackStack()
                        }
                        return false
                    }
                }
                // book!! requires a non-null item for every type-0 row; binding fills the row and
                // attaches the tap listener.
                BookListViewHelper.bindBookItemData(holder.itemView, null, book!!, onClickListener, BookListViewHelper.BookItemViewType.ITEM_BOOKLIST_NORMAL)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            return if (viewType == 0) {
                // The book row view is created with no book and no listener; onBindViewHolder
                // fills it later.
                VH(BookListViewHelper.bindBookItemData(null, parent, null, null, BookListViewHelper.BookItemViewType.ITEM_BOOKLIST_NORMAL))
            } else super.onCreateViewHolder(parent, viewType)

        }
    }
}
