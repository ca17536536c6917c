/*
 * Shows a section title and, when books are given, one non-wrapping row of covers, each with its
 * reading time laid over the bottom edge. Each render call rebuilds the children from scratch,
 * reusing the same section view and creating a new FlexboxLayout. A tap on a cover is forwarded to
 * mListener, which is read at click time, so a listener set after render still receives it.
 */
package com.tencent.calvaza.exchange.view

import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.JustifyContent
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.flexbox.FlexboxLayout
import com.tencent.calvaza.R
import com.tencent.calvaza.exchangeservice.domain.ReadingBookInfo
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.bookcover.BookCoverView
import D3.b_2
import D3.c_2
import D3.g_2
import D3.h_2
import E3.a_2
import e2.f_2
import e2.m_2
import org.jetbrains.anko._RelativeLayout

/**
 * 这里主要单独封装了一个已读的 sectionview
 */
class ExchangeSuccessListHeaderView(context: Context) : _QMUILinearLayout(context) {
    /**
     * One instance is kept for the life of the view and is re-added on every render.
     */
    private var mSectionHeader = ExchangeSuccessListSectionView(context)
    var mListener: Listener? = null
    interface Listener {
        fun onClickBookItem(book: Book)
    }

    init {
        orientation = VERTICAL
        // A bottom padding gives space above the bottom divider, the only divider shown.
        setPadding(0, 0, 0, f_2.a(context, 28))
        onlyShowBottomDivider(
            0, 0, 1, ContextCompat.getColor(getContext(), 2131099959))
    }
    fun render(
        sectionTitle: String,
        bookList: List<ReadingBookInfo>
    ) {
        // The section view must lose its parent before addView, or Android throws; clearing also
        // stops repeated renders from stacking rows.
        removeAllViews()
        addView(mSectionHeader)
        mSectionHeader.render(sectionTitle)
        // With an empty list, only the section title remains.
        if(bookList.isNotEmpty()) {
            FlexboxLayout(context).apply {
                flexDirection = FlexDirection.ROW
                // All covers stay on one line; spare width is spread between items with none at
                // the ends.
                flexWrap = FlexWrap.NOWRAP
                justifyContent = JustifyContent.SPACE_BETWEEN
                alignItems = AlignItems.FLEX_START
                g_2.a(this, ContextCompat.getColor(context, 2131099679))
                setPadding(h_2.a(context, 2131165662),
                    f_2.a(this.context, 8),
                    h_2.a(context, 2131165662), 0)
                // Children may draw outside the row's bounds.
                clipChildren = false
                clipToPadding = false
                bookList.forEach { book ->
                    addView(
                        ExchangeSuccessReadedBookItem(context, book),
                        LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    )
                }
            }.also {
                val flexboxParams = FlexboxLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                addView(it, flexboxParams)
            }
        }

    }
    /**
     * Declared inner so the cover's click lambda can reach the outer mListener.
     */
    inner class ExchangeSuccessReadedBookItem(context: Context, readingBookInfo: ReadingBookInfo) : _QMUILinearLayout(context) {
        init {
            orientation = VERTICAL
            gravity = Gravity.CENTER
            clipChildren = false
            clipToPadding = false

            // This layout holds the cover with the time label on top of it.
            val relativeLayout = c_2.c().invoke(a_2.c(a_2.b(this), 0)) as _RelativeLayout
            relativeLayout.clipChildren = false
            relativeLayout.clipToPadding = false

            val cover = BookCoverView(a_2.c(a_2.b(relativeLayout), 0))
            cover.setId(R.id.book_info_view_cover)
            cover.coverSize = Covers.Size.Large
            cover.renderCover(readingBookInfo)
            // readingBookInfo is passed as the Book, so the callback receives the very item that
            // was rendered.
            cover.setOnClickListener { mListener?.onClickBookItem(readingBookInfo) }
            a_2.a(relativeLayout, cover)
            // The cover fills the item's width and takes a fixed height from a dimension resource.
            cover.layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                h_2.a(relativeLayout.context, 2131165341)
            )

            // Added after the cover, so RelativeLayout draws it above the cover.
            val readTimeView = b_2.e().invoke(a_2.c(a_2.b(relativeLayout), 0)) as TextView
            readTimeView.text = m_2.a(true,
                h_2.c(readTimeView.context, 4),
                ReadingTimeFormat.formatReadingTime(readingBookInfo.readingTime, false),
                e2.g_2.c(context, 2131231821)
            )
            readTimeView.setPadding(h_2.c(readTimeView.context, 7),
                h_2.c(readTimeView.context, 6),
                0,
                h_2.c(readTimeView.context, 6)
            )
            g_2.a(readTimeView, ContextCompat.getColor(context, 2131099779))
            readTimeView.textSize = 10f
            g_2.j(readTimeView, true)
            g_2.k(readTimeView, ContextCompat.getColor(context, 2131099964))
            readTimeView.setLineSpacing(h_2.a(readTimeView.context, 2131165441).toFloat(), 1f)
            a_2.a(relativeLayout, readTimeView)
            val readTimeParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            readTimeParams.topMargin = f_2.a(context, 5)
            // Aligning to the parent bottom overlays the label on the cover's lower edge, not
            // below it.
            readTimeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            readTimeView.layoutParams = readTimeParams

            a_2.a(this, relativeLayout)
            // The item's width comes from a dimension resource, and it matches the row's height.
            relativeLayout.layoutParams = LinearLayout.LayoutParams(
                h_2.a(this.context, 2131165383),
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }
    fun setListener(listener: Listener?){
        mListener = listener
    }
}
