/*
 * A vertical column made of a title image, booksCount book rows, a divider line and a framed
 * view-all label with a right arrow. The rows are created once in the constructor and exposed in
 * order as bookItemViews, so callers render into them by position. viewAllView is the frame that
 * wraps the label. recycle clears the title image and recycles each row.
 */
package com.tencent.calvaza.store.view

import android.content.Context
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.qmuiteam.qmui.arch.h
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.ui.StateListDrawableTextView
import com.tencent.calvaza.ui.base.Recyclable
import com.tencent.calvaza.ui.base.WRAutoSizeImageView
import com.tencent.calvaza.util.WRUIHelper

import kotlin.p.e_2

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.b_2
import org.jetbrains.anko.c_2
import org.jetbrains.anko.j.a

class BookStoreColumnView(context: Context, private val booksCount: Int) : _LinearLayout(context), Recyclable {
    val titleImageView: WRAutoSizeImageView
    val bookItemViews: List<BookStoreColumnBookView>
    val viewAllView: FrameLayout

    init {
        // 1 is vertical orientation, so the children stack top to bottom in the order they are
        // added.
        setOrientation(1)
        val imageView = WRAutoSizeImageView(context)
        val imageParams = LinearLayout.LayoutParams(-2, -2)
        imageParams.topMargin = h.b(imageView.getContext(), 20)
        imageParams.bottomMargin = h.b(imageView.getContext(), 6)
        imageView.setLayoutParams(imageParams)
        this.titleImageView = imageView
        this.addView(titleImageView)

        val items = ArrayList<BookStoreColumnBookView>()
        val count = booksCount
        var i = 1
        // The do-while, starting with i at 1, creates exactly booksCount rows. With booksCount 3,
        // rows are made at i = 1, 2 and 3, and the test 3 != 3 ends the loop. The guard skips the
        // loop for 0 or negative counts, which leaves the list empty.
        if (1 <= count) {
            do {
                val itemView = BookStoreColumnBookView(context)
                // Width -1 makes each row as wide as the column; height wraps its content.
                itemView.setLayoutParams(LinearLayout.LayoutParams(-1, -2))
                this.addView(itemView)
                items.add(itemView)
            } while (i++ != count)
        }

        // The list keeps creation order, so index 0 is the top row.
        this.bookItemViews = e_2.h(items)

        // Full-width divider whose height comes from a dimension, placed 10 units below the last
        // row.
        val divider = b_2.h_3.g().invoke(a.a.a(a.a.a(this), 0))
        h.b(divider, androidx.core.content.a.a(context, R.color.list_divider))
        a.a.a(this, divider)
        val dividerHeight = h.a(getContext(), com.tencent.calvaza.aidl.R.dimen.list_divider_height)
        val dividerParams = LinearLayout.LayoutParams(-1, dividerHeight)
        dividerParams.topMargin = h.b(getContext(), 10)
        divider.setLayoutParams(dividerParams)

        val frame = c_2.e_4.a().invoke(a.a.a(a.a.a(this), 0))
        h.g(frame, h.b(frame.getContext(), 5))
        h.c(frame, h.b(frame.getContext(), 7))
        val textContext = a.a.a(a.a.a(frame), 0)
        // The arrow drawable is placed to the right of the label text.
        val viewAllTextView = StateListDrawableTextView(textContext, "查看全部", com.tencent.calvaza.eink.R.drawable.icon_arrow,
                textContext.getResources().getDimensionPixelSize(R.dimen.right_arrow_textView_drawableMargin),
                StateListDrawableTextView.DrawablePosition.Right)
        viewAllTextView.drawableWidth = h.a(viewAllTextView.getContext(), R.dimen.right_arrow_textView_drawableWidth)
        viewAllTextView.drawableHeight = WRUIHelper.getDrawableHeight(viewAllTextView.drawableWidth, 0.6666667F)
        h.h(viewAllTextView, h.a(viewAllTextView.getContext(), R.dimen.right_arrow_textView_verticalPadding))
        h.d(viewAllTextView, h.a(viewAllTextView.getContext(), R.dimen.right_arrow_textView_horizontalPadding))
        viewAllTextView.textView.setTextSize(WRUIHelper.textSize(viewAllTextView.getContext(), 15.0F))
        viewAllTextView.textView.setTextSize(WRUIHelper.textSize(context, 16.0F))
        // With duplicate parent state on, the label's state-list drawable follows the pressed and
        // other states of the enclosing frame.
        viewAllTextView.setDuplicateParentStateEnabled(true)
        h.e(viewAllTextView, 0)
        a.a.a(frame, viewAllTextView)
        viewAllTextView.setLayoutParams(FrameLayout.LayoutParams(-2, -2))
        a.a.a(this, frame)
        this.viewAllView = frame
    }

    override fun recycle() {
        // Only the title drawable and the rows are reset; the divider and the view-all frame keep
        // their state.
        this.titleImageView.setImageDrawable(null)
        val iterator = this.bookItemViews.iterator()

        while (iterator.hasNext()) {
            iterator.next().recycle()
        }
    }
}
