/*
 * Store banner row built on a constraint layout: one bold title with an arrow drawable on its
 * right, pinned to the parent's left edge and centred vertically, plus a right-edge divider that
 * can be switched on. The banner property carries the BookStoreBanner that callers attach to the
 * row.
 */
package com.tencent.calvaza.store.view

import android.content.Context
import android.graphics.Typeface
import androidx.compose.runtime.internal.StabilityInferred
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.alignParentVer
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dip
import com.tencent.qbar.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.storeservice.model.BookStoreBanner
import com.tencent.calvaza.ui.StateListDrawableTextView
import com.tencent.calvaza.ui._QMUIConstraintLayout
import org.jetbrains.anko.dimen
import org.jetbrains.anko.wrapContent

@StabilityInferred(parameters = 0)
class RecommendBannerView(context: Context) : _QMUIConstraintLayout(context) {

    /**
     * Runs before titleView is created, because Kotlin runs init blocks and property initializers
     * in declaration order; this leaves 16dp of right padding for the row.
     */
    init {
        setPadding(0, 0, dip(16), 0)
    }

    val titleView: StateListDrawableTextView = StateListDrawableTextView(context).apply {
        position = StateListDrawableTextView.DrawablePosition.Right
        // The 17 size is passed through FontSizeManager so the title follows the app's font-size
        // setting.
        FontSizeManager.fontAdaptive(textView) {
            textView.textSize = FontSizeManager.toFontSize(17F)
        }
        textView.typeface = Typeface.DEFAULT_BOLD
        setDrawable(R.drawable.icon_general_arrow)
        drawableMargin = dip(2)
        // The view is added first and then gets constraint layout params that centre it vertically
        // against the parent and align its left to the parent's left.
        this@RecommendBannerView.addView(this)
        layoutParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            alignParentVer()
            leftToLeft = constraintParentId
        }
    }

    var banner: BookStoreBanner? = null

    /**
     * When shown, the right divider uses 14dp insets at top and bottom, the list divider thickness
     * and the divider colour; passing all zeros removes it.
     */
    fun renderDivider(show: Boolean) {
        if (show) {
            onlyShowRightDivider(dip(14), dip(14), context.dimen(R.dimen.list_divider_height), ContextCompat.getColor(context, R.color.divider))
        } else {
            onlyShowRightDivider(0, 0, 0, 0)
        }
    }
}
