/*
 * A shelf grid cell for a friend's shelf that adds an author line to the base item. initView sets
 * the author line's top margin and shows it. Each render with a book then fills in the author and
 * logs a book-detail exposure with the user-shelf source.
 */
package com.tencent.calvaza.profile.view

import android.content.Context
import android.widget.RelativeLayout
import android.widget.TextView

import com.tencent.calvaza.shelfservice.model.ShelfBook
import com.tencent.calvaza.bookshelf.view.BaseShelfItemView
import com.tencent.calvaza.bookshelf.view.ShelfGridAdapter
import com.tencent.calvaza.bookshelf.view.ShelfItemView
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.util.WRUIUtil
import com.tencent.calvaza.util.log.osslog.OssSourceFrom
import com.tencent.calvaza.util.log.osslog.OsslogCollect

class FriendShelfItemView(context: Context) : BaseShelfItemView(context) {
    val bookAuthorView : TextView by bindView(R.id.book_grid_item_author)
    override fun initView(context: Context) {
        super.initView(context)
        (bookAuthorView.layoutParams as RelativeLayout.LayoutParams).apply {
            if (WRUIUtil.getIsLastLineSpaceExtraError()) {
                topMargin = 0
            } else {
                topMargin = resources.getDimensionPixelSize(R.dimen.book_grid_item_author_margin_top)
            }
        }
        ShelfItemView.showView(bookAuthorView, true)
    }
    override fun render(book: ShelfBook?, renderMode: ShelfGridAdapter.RenderMode, state: Int) {
        super.render(book, renderMode, state)
        // A null book leaves the previous author text in place and logs nothing.
        book?.let {
            bookAuthorView.text = it.author
            // The exposure is logged on every render of a book with a non-empty id, so
            // re-rendering the same cell logs it again.
            if(!book.bookId.isNullOrEmpty()){
                OsslogCollect.logNewBookDetailExposure(OssSourceFrom.UserShelf,"",book.bookId)
            }
        }
    }

}
