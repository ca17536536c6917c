/*
 * Shows a non-scrolling grid of book covers, capped at spanCount times lineCount items. Cover size
 * and span count come from WRCoverSizeCalculator, once at construction and again on each width
 * change. The adapter, the decoration and the grid manager all read that shared coverSize.
 * setBooks and setBookUpdateInfo store data and refresh the adapter, and each item is bound
 * through the view made by bookItemFactory.
 */
package com.tencent.calvaza.ui.bookcover

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.kotlin.onClick
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.util.WRCoverSize
import com.tencent.calvaza.util.WRCoverSizeCalculator
import com.tencent.calvaza.util.WRUIUtil
import org.jetbrains.anko.wrapContent

open class BookRecommendView(context: Context, private val useShelfMargin: Boolean = false): RecyclerView(context) {
    private var mBooks: List<Book>? = null
    /**
     * Maps bookId to whether the item shows the new-update icon. Ids missing from the map, or a
     * null map, count as false. Clicks write false into this same map object.
     */
    private var mBookUpdateInfo: MutableMap<String, Boolean>? = null
    private var coverSize: WRCoverSize = if (useShelfMargin) WRCoverSizeCalculator.getShelfCoverSize(this) else WRCoverSizeCalculator.getCoverSize(this)
    var onBookItemClick: ((Book, Int) -> Unit)? = null
    var onBookItemShow: ((View, Book) -> Unit)? = null

    var bookItemFactory: (Context) -> BookItemView = {
        BookItemView(it)
    }

    /**
     * Number of grid rows to show. With spanCount 4 and lineCount 2, a list of 10 books shows 8.
     */
    var lineCount = 1

    fun getSpanCount() = coverSize.spanCount

    fun isEmpty() = mBooks.isNullOrEmpty()

    init {
        isNestedScrollingEnabled = false
        layoutManager = object: GridLayoutManager(context, coverSize.spanCount) {
            override fun canScrollHorizontally() = false
            override fun canScrollVertically() = false
        }
        adapter = BookRecommendAdapter()
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        addItemDecoration(object: ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: State) {
                // Offsets come from the item's adapter position, the current span count and
                // coverSize.gap, so they change when onWidthChange replaces coverSize.
                val pos = parent.getChildAdapterPosition(view)
                WRUIUtil.calculateItemMarginInGridLayout(outRect, pos, coverSize.spanCount, 0, coverSize.gap)
            }
        })
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w != oldw) {
            onWidthChange(w)
        }
    }

    private fun onWidthChange(width: Int) {
        // The shelf calculation ignores the new width, while the other calculation uses it. The
        // decoration refresh is posted so it does not run inside the layout pass that reported the
        // size change. The span count is written only when it differs.
        coverSize = if (useShelfMargin) WRCoverSizeCalculator.getShelfCoverSize(this) else WRCoverSizeCalculator.getCoverSize(this, width)
        post {
            invalidateItemDecorations()
        }
        (layoutManager as GridLayoutManager).let {
            if (it.spanCount != coverSize.spanCount) {
                it.spanCount = coverSize.spanCount
            }
        }
    }

    fun setBookUpdateInfo(info: MutableMap<String, Boolean>?) {
        mBookUpdateInfo = info
        adapter?.notifyDataSetChanged()
    }

    fun setBooks(books: List<Book>?) {
        mBooks = books
        // A null list hides the view and skips the refresh. An empty list keeps the view visible
        // with no items.
        if (mBooks == null) {
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        adapter?.notifyDataSetChanged()
    }

    private inner class BookRecommendAdapter: RecyclerView.Adapter<VH>() {
        override fun getItemCount(): Int {
            return (mBooks?.size ?: 0).coerceAtMost(coverSize.spanCount * lineCount)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            // A position past the list gives null and binds nothing. onBookItemShow fires on every
            // bind, including rebinds after notifyDataSetChanged.
            this@BookRecommendView.mBooks?.getOrNull(position)?.let {
                (holder.itemView as BookItemView).render(it, coverSize, mBookUpdateInfo?.get(it.bookId) ?: false, position)
                onBookItemShow?.invoke(holder.itemView, it)
            }

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val vh = VH(bookItemFactory(parent.context))
            vh.itemView.onClick {
                onBookItemClick?.let { onClick ->
                    val position = vh.bindingAdapterPosition
                    this@BookRecommendView.mBooks?.getOrNull(position)?.let { book ->
                        onClick(book, position)
                        mBookUpdateInfo?.put(book.bookId, false)
                        if (vh.itemView is BookItemView) {
                            (vh.itemView as BookItemView).render(book, false)
                        }
                    }
                }
            }
            vh.itemView.layoutParams = RecyclerView.LayoutParams(wrapContent, wrapContent)
            return vh
        }

    }
}
