/*
 * Shows an empty-state card: a rounded, bordered box with one centered prompt text and a minimum
 * height of 108dp. The text starts as twoLineStr. After measuring, if it wraps past two lines,
 * onMeasure swaps in singleLineStr. updateFontSize sets the prompt's pixel size from a size passed
 * in by the caller.
 */
package com.tencent.calvaza.reader.container.catalog.note

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout

import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.ui.base.WRTextView

import org.jetbrains.anko.matchParent

class ReaderNoteEmptyView : QMUILinearLayout {
    private val TAG ="ReaderNoteEmptyView"
    private val singleLineStr = "你可以在这里记录本书的想法、划线和书签"
    private val twoLineStr = "你可以在这里记录本书的\n想法、划线和书签"

    /**
     * The text starts in its two-line form, and onMeasure may replace it.
     */
    private val bookTitleView = WRTextView(context).apply {
        id = QMUIViewHelper.generateViewId()
        text = twoLineStr
        gravity = Gravity.CENTER
        textSize = FontSizeManager.toFontSize(19f)
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        radius = dip(16)
        borderWidth = dip(1)
        borderColor = Color.BLACK
        dip(20).let { padding ->
            setPadding(padding, padding, padding, padding)
        }
        addView(bookTitleView, LinearLayout.LayoutParams(matchParent, matchParent))
        // Keeps the card at least 108dp tall, even when the text is short.
        minimumHeight = dip(108)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // lineCount is read after super.onMeasure. The equality check makes the swap happen only
        // once, because singleLineStr never matches twoLineStr.
        if (bookTitleView.lineCount > 2 && bookTitleView.text == twoLineStr) {
            // the two-line text wraps further, so fall back to the unbroken text
            bookTitleView.text = singleLineStr
        }
    }

    fun updateFontSize(fontSizeFollowReader: Int) {
        // The size is in pixels, 3dp smaller than the given size. This does not reset the text to
        // twoLineStr.
        bookTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (fontSizeFollowReader - dip(3)).toFloat())
    }
}
