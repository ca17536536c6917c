/*
 * Builds a header row with a single bold title pinned within its parent. It is padded 24dp above
 * and 20dp below, and the layout itself draws a bottom divider. The 23-unit text size is set
 * inside FontSizeManager.fontAdaptive rather than directly, so sizing goes through that manager.
 */
package com.tencent.calvaza.store.view

import android.content.Context
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.alignParent4
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.qbar.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.typeface.textview.SiYuanSongTiBoldTextView
import org.jetbrains.anko.dimen

class BookStoreRankHeaderTextView constructor(context: Context) : _QMUIConstraintLayout(context) {

    val textView: SiYuanSongTiBoldTextView

    init {
        setPadding(dip(0), dip(24), dip(0), dip(20))
        textView = SiYuanSongTiBoldTextView(context).apply {
            id = QMUIViewHelper.generateViewId()
            FontSizeManager.fontAdaptive(this) {
                textSize = FontSizeManager.toFontSize(23f)
            }
        }.lparams(wrapContent, wrapContent) {
            alignParent4()
        }
        // A view created directly, unlike one built with ankoView, is not attached to this layout
        // until it is added here.
        addView(textView)
        // The two zero insets let the divider run the full width; its height and color come from
        // the list divider resources.
        onlyShowBottomDivider(0, 0,
                dimen(R.dimen.list_divider_height), ContextCompat.getColor(context, com.tencent.weread.qr.R.color.list_divider))
    }
}
