/*
 * Shows a 24-square friend icon with a small count label to its right. The view always measures
 * exactly 24 square and turns off child clipping, so the label draws past its own bounds.
 * setListeningText shows the view and formats the count. A count that is not positive gives empty
 * text while the icon stays.
 */
package com.tencent.calvaza.lecture.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.qmuiteam.qmui.arch.h
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.WRTypeFaceDinMediumTextView
import com.tencent.calvaza.ui._WRFrameLayout
import com.tencent.calvaza.util.WRUIUtil
import org.jetbrains.anko.j.a

class LectureTopBarListeningView(context: Context): _WRFrameLayout(context) {

    private val imageView: AppCompatImageView = AppCompatImageView(context).apply {
        setImageResource(R.drawable.icon_reader_top_friend)
        scaleType = ImageView.ScaleType.CENTER_INSIDE
    }.also { a.a(this, it) }.lparams(h.b(context,24), h.b(context,24)) {

    }

    private val textView: TextView = WRTypeFaceDinMediumTextView(context).apply {
        setTextSize(9f)
        setTextColor(androidx.core.content.a.a(context, com.tencent.calvaza.aidl.R.color.config_color_gray_3))
        setSingleLine(true)

    }.also { a.a(this, it) }.lparams(h.b(context,30), FrameLayout.LayoutParams.WRAP_CONTENT) {
        gravity = Gravity.TOP
        // The label starts after the 24-wide icon plus a gap, which is fully outside the view's
        // fixed 24-wide bounds.
        leftMargin = h.b(context,24) + h.a(context, R.dimen.top_bar_friend_icon_margin_right)
    }

    init {
        // Needed because the label lies outside this view's measured area; with clipping on, it
        // would not appear.
        clipChildren = false
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The parent's specs are ignored here, so the size stays 24 square however much space the
        // label needs.
        val widthSpec = View.MeasureSpec.makeMeasureSpec(h.b(context,24), View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(h.b(context,24), View.MeasureSpec.EXACTLY)

        super.onMeasure(widthSpec, heightSpec)
    }

    fun setListeningText(count:Int){
        // Any call, even with a count of zero, makes the view visible.
        visibility = View.VISIBLE
        val text = if (count > 0) {
            WRUIUtil.formatNumberToTenThousand(count.toLong())
        }else{
            ""
        }
        textView.text = text
    }

}
