/*
 * Displays a best-mark entry inside a popup. It reuses BestMarkListItemView's layout and
 * rendering, then overrides the spacing hooks and switches the text to a white palette.
 */
package com.tencent.calvaza.reader.container.catalog

import android.content.Context
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.model.domain.BestMarkContent
import com.tencent.calvaza.model.domain.Book
import com.tencent.weread.qr.R
import org.jetbrains.anko.dip

class BestMarkPopupItemView(context: Context) : BestMarkListItemView(context) {
    init {
        setPadding(contentPaddingHorizontal, 0, contentPaddingHorizontal, context.dip(16))
        markContent.setLineSpacing(context.dip(5.5f).toFloat(), 1.0f)
        QMUIViewHelper.setPaddingBottom(headerView, context.dip(2))
    }

    override fun getContentTopMargin() = context.dip(10)

    override fun getCountTopMargin() = context.dip(8)

    /**
     * Returns 20dp whether or not the item is first, so every header in the popup gets the same
     * top gap.
     */
    override fun getHeaderTopMargin(isFirst: Boolean): Int {
        return context.dip(20)
    }

    override fun render(
        bestMarkContent: BestMarkContent,
        book: Book?,
        themeResId: Int,
        showTitle: Boolean,
        showBottomDivider: Boolean,
        isPopup: Boolean,
        isFirst: Boolean
    ) {
        super.render(
            bestMarkContent,
            book,
            themeResId,
            showTitle,
            showBottomDivider,
            isPopup,
            isFirst
        )
        // Colours are set after super.render so they replace whatever the base render applied.
        // Moving them above the super call would let the base colours win.
        headerView.setTextColor(ContextCompat.getColor(context, R.color.config_color_white))
        markContent.setTextColor(ContextCompat.getColor(context, R.color.config_color_80_white))
        userCountTv.setTextColor(ContextCompat.getColor(context, R.color.config_color_50_white))
    }
}
