/*
 * Creates one PopupReviewRatingProgess row per Double item and binds each row by its position. The
 * star value comes from the index, and the progress comes from the item itself.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import com.qmuiteam.qmui.widget.QMUIItemViewsAdapter

class PopupReviewRatingProgessAdapter(context: Context, parentView: ViewGroup) : QMUIItemViewsAdapter<Double, PopupReviewRatingProgess>(parentView) {
    var context: Context = context

    override fun createView(parentView: ViewGroup): PopupReviewRatingProgess {
        val context = parentView.context
        return PopupReviewRatingProgess(context)
    }

    override fun bind(d: Double, view: PopupReviewRatingProgess, position: Int) {
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The first row has no top margin, so the list starts flush with its container.
        params.topMargin = if (position == 0) 0 else e2.f_2.a(context, 3)
        view.layoutParams = params

        // Star values step by 20 per position. For example, position 3 gets 60. The progress is
        // truncated, so 2.9 becomes 2.
        val data = position * 20
        view.render(data, d.toInt())
    }
}
