/*
 * Builds list rows for book results. bindBookItemData reuses a recycled row when it is already a
 * SearchBookResultListItem and creates one otherwise. It then renders the book with the chosen
 * item type and attaches the click listener. The load-more footer is built fresh on every read of
 * loadMoreItemView.
 */
package com.tencent.calvaza.store.cursor

import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.model.domain.Book
import com.tencent.weread.qr.R
import com.tencent.calvaza.storeSearch.view.SearchBookResultListItem
import com.tencent.calvaza.ui.LoadMoreItemView

object BookListViewHelper {
    /**
     * Passed unchanged to SearchBookResultListItem.render along with the book.
     */
    enum class BookItemViewType {
        ITEM_BOOKLIST_NORMAL,
        ITEM_BOOKLIST_SEARCH,
        ITEM_BOOKLIST_SEARCH_BY_AUTHOR,
        ITEM_BOOKLIST_ORIGIN_AND_NOW_PRICE,
        ITEM_BOOKLIST_ORIGIN_PRICE,
        ITEM_BOOKLIST_READING_COUNT,
        ITEM_BOOKLIST_LISTENING_COUNT
    }

    val TAG = "BookListViewHelper"

    /**
     * The footer fills the list's width and takes its height from the loadmore_item_height
     * dimension. It starts enabled, with the loading indicator hidden.
     */
    private fun generateLoadMoreItemView(onClickListener: View.OnClickListener?): LoadMoreItemView {
        val loadMoreItemView = LoadMoreItemView(WRApplicationContext.sharedContext())
        loadMoreItemView.layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                WRApplicationContext.sharedContext().resources.getDimensionPixelSize(R.dimen.loadmore_item_height))
        loadMoreItemView.showLoading(false)
        loadMoreItemView.isEnabled = true
        loadMoreItemView.setOnClickListener(onClickListener)
        return loadMoreItemView
    }

    fun bindBookItemData(convertView: View?, parent: ViewGroup?,
                         book: Book?, onClickListener: View.OnClickListener?, itemType: BookItemViewType): SearchBookResultListItem {
        // Uses false for the isMuti flag.
        return bindBookItemData(convertView, parent, book, onClickListener, itemType, false)
    }

    val loadMoreItemView: LoadMoreItemView
        get() = generateLoadMoreItemView(null)
    fun bindBookItemData(convertView: View?, parent: ViewGroup?,
                         book: Book?, onClickListener: View.OnClickListener?, itemType: BookItemViewType, isMuti: Boolean): SearchBookResultListItem {
        var view = convertView
        // Any other recycled view type is discarded rather than reused.
        if (view == null || view !is SearchBookResultListItem) {
            // A new row needs parent, which must be non-null here or `!!` throws.
            val context = parent!!.context
            view = SearchBookResultListItem(context, isMuti)
        }
        // A null book or listener leaves a reused row's earlier content or listener as it was.
        if (book != null) {
            view.render(book, itemType)
        }
        if (onClickListener != null) {
            view.setOnClickListener(onClickListener)
        }
        return view
    }
}
