/*
 * Lays out up to two rows of recommended books in a FlexboxLayout inside this RelativeLayout.
 * render picks a style from PromoteInterestData and hands the books to setBookInfos, which refills
 * the nested ViewAdapter. The adapter creates one SimilarBookItemView per book and binds its text,
 * cover, click listener and margins. onMeasure then splits the width among lineShowItemCount
 * columns and writes the resulting cover size into every item before measuring.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.widget.f_2
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.book.domain.PromoteInterestData
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.storeSearch.domain.SearchBookInfo
import com.tencent.calvaza.ui.BookCoverView
import com.tencent.calvaza.ui._WRLinearLayout
import com.tencent.calvaza.ui.antitremble.AntiTrembleClickListener
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.imgloader.CoverTarget
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.imgloader.WRImgLoader

import moai.core.utilities.deviceutil.Devices

class ReaderFinishReadingSimilarBookView : RelativeLayout {
    /**
     * Caps the width used in onMeasure; at Integer.MAX_VALUE the incoming size always wins.
     */
    private val mMaxWidth = Integer.MAX_VALUE
    val mLineMaxCount = DEFAULT_MAX_COUNT
    private val mBookContainer: FlexboxLayout by bindView(R.id.reader_finish_reading_similar_books)

    /**
     * Reads the adapter's item count, so after a style 1 render it still reflects the last list
     * set.
     */
    val isEmpty
        get() = itemViewAdapter.getSize() == 0

    /**
     * Built on first access, after init has inflated the layout that holds mBookContainer.
     */
    private val itemViewAdapter by lazy { ViewAdapter(parentView = mBookContainer, maxCount = mLineMaxCount) }

    private fun setBookInfos(bookInfos: List<SearchBookInfo>,
                             bookClickListener: ((Book, Int) -> Unit)?,
                             showAuthor: Boolean = true) {
        // An equal hash skips the whole rebuild, so a new listener or showAuthor passed with an
        // equal list is not applied.
        if (mBookInfosHashCode == bookInfos.hashCode()) {
            return
        }
        mBookInfosHashCode = bookInfos.hashCode()
        if (bookInfos.size % mLineMaxCount < mLineMaxCount) {
            mBookContainer.justifyContent = JustifyContent.FLEX_START
        } else {
            mBookContainer.justifyContent = JustifyContent.SPACE_BETWEEN
        }
        itemViewAdapter.apply {
            this.showAuthor = showAuthor
            // Columns used by onMeasure: the book count capped at the row size, e.g. 6 books with
            // 4 per row give 4, and 2 books give 2.
            lineShowItemCount = bookInfos.size.let { i ->
                if (i > this@ReaderFinishReadingSimilarBookView.mLineMaxCount) {
                    this@ReaderFinishReadingSimilarBookView.mLineMaxCount
                } else {
                    i
                }
            }
            this.bookClickListener = bookClickListener
            clear()
            // Keeps at most two rows: with 4 per row, books after the eighth are dropped.
            bookInfos.take(mLineMaxCount * 2).forEach {
                addItem(it)
            }
            setup()
        }
    }

    private var mBookInfosHashCode: Int = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.reader_finish_reading_similar_content, this, true)
        clipChildren = false
        clipToPadding = false
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        // With no width limit there is nothing to divide, so the default measure runs and cover
        // sizes stay as they were.
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        } else {
            val measuredWidth = Math.min(MeasureSpec.getSize(widthMeasureSpec), mMaxWidth)
            // lineShowItemCount is 0 until books are set, and 0 or 1 column gives the single item
            // the full width.
            val maxCount = itemViewAdapter.lineShowItemCount
            // Width left after the gaps between columns and a background margin on both sides,
            // split evenly; e.g. width 1000, gap 60, margin 10 and 4 columns give (1000 - 180 -
            // 20) / 4 - 1 = 199.
            val itemWidth = if (maxCount > 1) {
                val itemPadding = h.b(context, 32)
                val bgMargin = context.resources.getDimension(com.tencent.calvaza.ui.R.dimen.book_cover_bg_margin).toInt()
                (measuredWidth - itemPadding * (maxCount - 1) - (bgMargin * 2)) / maxCount - 1//防止布局内计算误差
            } else {
                measuredWidth
            }
            // Height follows from width by a fixed ratio: 199 / 0.6948052 truncates to 286.
            val itemHeight = (itemWidth / 0.6948052f).toInt()

            // The sizes go into the items' layout params before super.onMeasure, so this same pass
            // measures them at the new size.
            itemViewAdapter.views.forEach {
                (it as SimilarBookItemView).setCoverDimension(itemWidth, itemHeight)
            }
            val adjustWidthMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth, widthMode)
            super.onMeasure(adjustWidthMeasureSpec, heightMeasureSpec)
        }
    }


    fun render(promoteInterestData: PromoteInterestData,
               bookClickListener: ((Book, Int) -> Unit)?,
               showAuthor: Boolean = true) {
        // Style 0 honours showAuthor, style 2 always shows authors through the default, style 1
        // hides the books, and any other style leaves the view unchanged.
        when (promoteInterestData.style) {
            0 -> {
                mBookContainer.visibility = View.VISIBLE
                setBookInfos(promoteInterestData.books, bookClickListener, showAuthor)
            }
            1 -> {
                mBookContainer.visibility = View.GONE
            }
            2 -> {
                mBookContainer.visibility = View.VISIBLE
                setBookInfos(promoteInterestData.books, bookClickListener)
            }
        }
    }

    /**
     * Computed once, on first use of the companion, so later changes in screen width don't alter
     * it.
     */
    companion object {
        // 4 items per line on screens wider than 360dp, otherwise 3
        private val DEFAULT_MAX_COUNT: Int =
                if (Devices.getScreenWidth(WRApplicationContext.sharedInstance()) > h.b(WRApplicationContext.sharedInstance(), 360)) 4 else 3

    }

    open class ViewAdapter(parentView: ViewGroup,
                           private val maxCount: Int) :
            f_2<Any, SimilarBookItemView>(parentView) {
        var bookClickListener: ((Book, Int) -> Unit)? = null
        var lineShowItemCount = 0
        var showAuthor = true

        override fun createView(parentView: ViewGroup): SimilarBookItemView {
            return SimilarBookItemView(parentView.context)
        }

        /**
         * Items that aren't SearchBookInfo get no content or listener but still receive the layout
         * params below.
         */
        override fun bind(item: Any, bookItemView: SimilarBookItemView, position: Int) {
            if (item is SearchBookInfo) {
                bookItemView.setEnableAuthorView(showAuthor)
                bookItemView.render(item, position)
                bookItemView.setOnClickListener(object : AntiTrembleClickListener() {
                    override fun onAntiTrembleClick(view: View?): Boolean {
                        // The listener field is read at click time, so items already bound call
                        // whatever listener was set last.
                        bookClickListener?.invoke(item.bookInfo, position)
                        return false
                    }
                })
            }

            val horizontalPadding = h.b(bookItemView.context, 32)
            val verticalPadding = h.b(bookItemView.context, 24)
            val width = bookItemView.width
            // Existing FlexboxLayout params are reused; any other kind is replaced.
            val params = (bookItemView.layoutParams as? FlexboxLayout.LayoutParams)?.apply {
                this.width = width
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            } ?: FlexboxLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)

            // The last item of each full row gets no right margin: with maxCount 4, positions 3
            // and 7 get 0 and the rest get the horizontal gap.
            if (!(position + 1).rem(maxCount).equals(0)) {
                params.rightMargin = horizontalPadding
            } else {
                params.rightMargin = 0
            }
            params.bottomMargin = verticalPadding
            bookItemView.layoutParams = params
        }

    }


    class SimilarBookItemView(context: Context,
                              layoutId: Int = R.layout.finish_reading_similar_book_view) : _WRLinearLayout(context) {
        private val bookCoverView: BookCoverView by bindView(R.id.similar_book_item_cover)
        val bookTitleView: TextView by bindView(R.id.similar_book_item_title)
        val bookAuthorView: TextView by bindView(R.id.similar_book_item_name)

        init {
            orientation = VERTICAL
            clipChildren = false
            clipToPadding = false
            LayoutInflater.from(context).inflate(layoutId, this, true)
            bookTitleView.ellipsize = TextUtils.TruncateAt.END
        }

        fun render(searchBookInfo: SearchBookInfo, index: Int) {
            val bookInfo = searchBookInfo.bookInfo
            val bookId = bookInfo.bookId
            // A blank id returns before anything is set, so a reused view keeps what it showed
            // before.
            if (bookId.isNullOrBlank()) {
                return
            }
            WRImgLoader.getInstance().getCover(context, bookInfo.cover, Covers.Size.Large)
                    .into(CoverTarget(bookCoverView.coverView))
            // Runs on the same BookCoverView whose inner cover view is already receiving the
            // loaded image.
            BookHelper.renderStoreBookCover(searchBookInfo, bookCoverView)
            bookTitleView.text = bookInfo.title
            bookAuthorView.text = bookInfo.author
        }

        /**
         * Item width matches the cover so the title and author wrap under it; layoutParams must
         * already exist, as bind ensures, and no relayout is requested, so the caller's measure
         * pass applies the change.
         */
        fun setCoverDimension(coverW: Int, coverH: Int) {
            layoutParams.width = coverW
            bookCoverView.layoutParams.width = coverW
            bookCoverView.layoutParams.height = coverH
        }

        fun setEnableAuthorView(showAuthor: Boolean) {
            // Writes visibility only when it differs from showAuthor; INVISIBLE counts as hidden,
            // so it stays INVISIBLE when showAuthor is false.
            if (bookAuthorView.visibility == View.VISIBLE != showAuthor) {
                bookAuthorView.visibility = if (showAuthor) View.VISIBLE else View.GONE
            }
        }
    }
}
