/*
 * Builds its two text rows once in the constructor and afterwards only swaps their text, so
 * callers never reach the child views. The inline ViewManager extension lets an Anko layout create
 * the item and add it to its parent in a single call.
 */
package com.tencent.calvaza.pay.view

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.ViewManager
import android.widget.LinearLayout
import android.widget.TextView
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.emojicon.EmojiconTextView
import org.jetbrains.anko.custom.ankoView

/**
 * The information block of a gift / coupon result dialog: a bold title line over a content text
 * of up to three lines, both centred, in the pay dialog's information styles. Empty until
 * setTitle / setContent.
 */
open class GiftDialogInformationItemView(context: Context) : LinearLayout(context) {

    private val titleTextView: TextView
    private val contentTextView: TextView

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        // Only vertical padding comes from dimensions; left and right stay 0 so both rows span the
        // full width of the item.
        setPadding(0, resources.getDimensionPixelSize(R.dimen.pay_detail_item_paddingTop),
            0, resources.getDimensionPixelSize(R.dimen.pay_detail_item_paddingBottom))

        // The ContextThemeWrapper applies the style when the view is built; the size, typeface and
        // gravity set just after override whatever that style gave.
        titleTextView = WRTextView(ContextThemeWrapper(context, R.style.wr_dialog_pay_info_item_title)).apply {
            // 16f is passed through FontSizeManager.toFontSize rather than used as-is, so the
            // title follows that manager's size setting.
            textSize = with(FontSizeManager) { 16f.toFontSize() }
            typeface = Typeface.DEFAULT_BOLD
            gravity = Gravity.CENTER_HORIZONTAL
        }
        addView(titleTextView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        contentTextView = EmojiconTextView(ContextThemeWrapper(context, R.style.wr_dialog_pay_info_item_content)).apply {
            textSize = with(FontSizeManager) { 14f.toFontSize() }
            gravity = Gravity.CENTER_HORIZONTAL
            // Longer content is cut after three lines with a trailing ellipsis; the title has no
            // line limit.
            maxLines = 3
            ellipsize = TextUtils.TruncateAt.END
        }
        addView(contentTextView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            // The margin sits on the content's layout params, so the gap below the title is kept
            // even when the title text is empty.
            topMargin = resources.getDimensionPixelSize(R.dimen.pay_detail_item_content_marginTop)
        })
    }

    fun setTitle(text: CharSequence) {
        titleTextView.text = text
    }

    fun setContent(text: CharSequence) {
        contentTextView.text = text
    }
}

inline fun ViewManager.giftDialogInformationItemView(init: GiftDialogInformationItemView.() -> Unit): GiftDialogInformationItemView {
    // Anko builds the view, runs init on it and only then adds it to the parent; theme = 0 adds no
    // extra theme.
    return ankoView({ context -> GiftDialogInformationItemView(context) }, theme = 0) { init() }
}
