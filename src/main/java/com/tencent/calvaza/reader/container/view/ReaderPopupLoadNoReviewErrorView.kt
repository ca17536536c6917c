/*
 * Builds the full-height error panel shown when reviews fail to load. A bold message and
 * `retryButton` sit in a vertical `LinearLayout`. That layout is centered in this
 * `ConstraintLayout` by pinning it to all four parent edges. Text sizes are derived from the
 * reader's font size in pixels, and `refreshFontSize` re-applies them when that size changes.
 * `retryButton` is public so the caller can attach its click handling.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.layout.QMUIButton
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.toStateList
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class ReaderPopupLoadNoReviewErrorView(context: Context,
                                       private var fontSizeFollowReader: Int) : QMUIConstraintLayout(context) {
    /**
     * The pressed state maps to white and the empty state set matches any state. The pressed entry
     * must therefore stay first, or it would never be picked.
     */
    private val buttonTextColorStateList: ColorStateList = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf()),
            intArrayOf(Color.WHITE, Color.BLACK))
    private val textView: TextView
    val retryButton: QMUIButton

    init {

        textView = WRTextView(context).apply {
            // The size is the reader size minus 2dp, in pixels. For example, size 48 at density 2
            // gives 48 − 4 = 44px.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, (fontSizeFollowReader - dip(2)).toFloat())
            setTextColor(Color.BLACK)
            text = "网络连接异常，请检查设置再重试"
            typeface = Typeface.DEFAULT_BOLD
        }

        retryButton = QMUIButton(context).apply {
            text = "重试"
            radius = dip(8)
            setPadding(dip(53), dip(13), dip(53), dip(13))
            setTextColor(buttonTextColorStateList)
            background = ColorDrawable(Color.WHITE).toStateList(ColorDrawable(Color.BLACK))
            setBorderColor(Color.BLACK)
            setBorderWidth(dip(1))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, (fontSizeFollowReader - dip(2)).toFloat())
            typeface = Typeface.DEFAULT_BOLD
        }

        addView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL

            addView(textView, ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                gravity = Gravity.CENTER
            })
            addView(retryButton, ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                gravity = Gravity.CENTER
                topMargin = dip(24)
            })
        }, ConstraintLayout.LayoutParams(matchParent, wrapContent).apply {
            // Constraining all four sides to the parent centers the full-width column vertically
            // inside the fixed height.
            topToTop = constraintParentId
            bottomToBottom = constraintParentId
            leftToLeft = constraintParentId
            rightToRight = constraintParentId
        })
    }

    // Height is always fixed at 375dp
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The parent's width spec is kept, but the height spec is always replaced with EXACTLY
        // 375dp. At density 3 that is 1125px, whatever the parent offers.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(dip(375), View.MeasureSpec.EXACTLY))
    }

    fun refreshFontSize(size: Int) {
        // The new size is stored so later reads of `fontSizeFollowReader` see it. Then both text
        // sizes are recomputed in pixels from it.
        fontSizeFollowReader = size
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (fontSizeFollowReader - dip(2)).toFloat())
        retryButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (fontSizeFollowReader - dip(3)).toFloat())
    }
}
