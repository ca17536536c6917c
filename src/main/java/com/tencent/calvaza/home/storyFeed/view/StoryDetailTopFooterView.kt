package com.tencent.calvaza.home.storyFeed.view

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.compose.runtime.internal.StabilityInferred
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.tencent.calvaza.ui._QMUIConstraintLayout

/**
 * Keeps a callback that accepts a VisibleCheckView; this class never calls it itself.
 *
 * The footer under the story's reader: a "read more" line while the reader still holds part of
 * the chapter back (a tap opens the next part through onReadMoreClick), a status line once the
 * last chapter is all shown, and below them whatever the top controller adds to itemsLayout (the
 * pay buttons of a pay chapter). Both lines start hidden; the detail screen shows them.
 */
@StabilityInferred(parameters = 0)
class StoryDetailTopFooterView(context: Context, val visibleRectCheckRegister: (VisibleCheckView) -> Unit) : _QMUIConstraintLayout(context) {

    /** Called when the "read more" line is tapped. */
    var onReadMoreClick: (() -> Unit)? = null

    /** The membership button a top controller puts among the rows (the book story's); null when there is none. */
    var memberShipButton: View? = null

    /** The footer's rows, top to bottom. */
    val itemsLayout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
    }

    private val readMoreTv = footerLine("阅读更多").apply {
        setOnClickListener { onReadMoreClick?.invoke() }
    }

    private val statusTv = footerLine("")

    init {
        itemsLayout.addView(readMoreTv, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        itemsLayout.addView(statusTv, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        addView(itemsLayout, ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
        })
    }

    fun getReadMoreTv(): TextView = readMoreTv

    fun getStatusTv(): TextView = statusTv

    private fun footerLine(label: String) = TextView(context).apply {
        visibility = View.GONE
        gravity = Gravity.CENTER
        text = label
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        setTextColor(ContextCompat.getColor(context, com.tencent.qbar.R.color.black))
        val vertical = (16 * resources.displayMetrics.density).toInt()
        setPadding(0, vertical, 0, vertical)
    }
}
