/*
 * Decorates the book detail recycler list. The item at adapter position 0 gets an 8dp gap above
 * it. A horizontal line, inset 20dp from each side, is drawn over the list at the bottom of each
 * praiseable item whose next attached child is also a praiseable item.
 */
package com.tencent.calvaza.bookDetail.layout

import com.tencent.calvaza.util.DensityUtil
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.tencent.calvaza.R
import com.tencent.calvaza.bookDetail.view.BookDetailPraiseableItemView
import com.tencent.calvaza.util.MathUtil

class MpAndPenguinItemDecoration(val context: Context): RecyclerView.ItemDecoration() {
    private val itemDecorationHeight = DensityUtil.dpToPx(context,8)
    /**
     * A stroke style with the default width draws hairline lines.
     */
    private val paint = Paint().apply {
        style = Paint.Style.STROKE
        color = ContextCompat.getColor(context, R.color.list_divider)
    }
    private val insetHor = DensityUtil.dpToPx(context, 20).toFloat()
    private val mBounds = Rect()
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val holder = parent.getChildViewHolder(view)
        // A holder without a bound position reports -1 and gets no offset, so only the first
        // adapter item is pushed down.
        if(holder != null && holder.adapterPosition == 0){
            outRect.set(0, itemDecorationHeight,0,0)
        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        // save and restore limit the padding clip below to this pass, so it does not affect later
        // drawing on the canvas.
        c.save()
        val childCount = parent.childCount
        val left: Int
        val right: Int

        if (parent.clipToPadding) {
            left = parent.paddingLeft
            right = parent.width - parent.paddingRight
            c.clipRect(left, parent.paddingTop, right, parent.height - parent.paddingBottom)
        } else {
            left = 0
            right = parent.width
        }
        for(pos in 0 until childCount) {
            val child = parent.getChildAt(pos)
            if(child !is BookDetailPraiseableItemView) {
                continue
            }
            // Only draw a divider between two adjacent praiseable items
            if (pos + 1 < childCount && parent.getChildAt(pos + 1) is BookDetailPraiseableItemView) {
                parent.getDecoratedBoundsWithMargins(child, mBounds)
                // Adding the child's translation keeps the line attached to an item that is moving
                // during an animation. For example, a decorated bottom of 300 with translationY 0
                // puts the line at y 300.
                val bottom = mBounds.bottom + MathUtil.roundHalfUp(child.translationY)
                val lineY = bottom.toFloat()
                c.drawLine(
                    left + insetHor,
                    lineY,
                    right - insetHor,
                    lineY, paint)
            }
        }
        c.restore()
    }

}
