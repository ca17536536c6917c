/*
 * Wraps a PopupDicBaseView in a white card with a black border and rounded corners. The card ties
 * the view to the top and bottom of the constraint layout and aligns it horizontally. Callers
 * route render and font-size calls through it. renderResult also fires the exposure callback after
 * every render, whether or not the query has finished.
 */
package com.tencent.calvaza.reader.plugin.dictionary.view

import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.alignParentHor
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.tencent.qbar.R
import com.tencent.calvaza.reader.plugin.dictionary.cishu.WordSearchResult
import com.tencent.calvaza.ui._QMUIConstraintLayout
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dimen
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

open class PopupDicView(context: Context): _QMUIConstraintLayout(context) {
    val result = PopupDicBaseView(context)
    /**
     * The setter is private, so callers assign it through setLogAction; exposureAction follows the
     * same pattern.
     */
    var logAction: (() -> Unit)? = null
        private set

    fun setLogAction(logAction: (() -> Unit)?) {
        this.logAction = logAction
    }
    var exposureAction: (() -> Unit)? = null
        private set

    fun setExposureAction(exposureAction: (() -> Unit)?) {
        this.exposureAction = exposureAction
    }

    init {
        backgroundColor = ContextCompat.getColor(context,R.color.white)
        setBorderWidth(context.dimen(R.dimen.border_width))
        setBorderColor(ContextCompat.getColor(context,R.color.black))
        setRadius(context.dimen(com.tencent.calvaza.eink.R.dimen.reader_card_radius))
        // Tying top and bottom to the parent, plus horizontal parent alignment, centers the
        // wrap-content result inside the card.
        addView(result, ConstraintLayout.LayoutParams(matchParent, wrapContent).apply {
            topToTop = constraintParentId
            bottomToBottom = constraintParentId
            alignParentHor()
        })
    }

    fun renderResult(text: String, queryFinished: Boolean, wordSearchResult: WordSearchResult?, bookId: String){
        result.render(text,queryFinished, wordSearchResult, bookId)
        // Optional, and null skips it; because it runs after render, the card already holds the
        // new text when it fires.
        exposureAction?.invoke()
    }

    fun updateFontSize(fontSizeFollowReader: Float) {
        result.updateFontSize(fontSizeFollowReader)
    }

}
