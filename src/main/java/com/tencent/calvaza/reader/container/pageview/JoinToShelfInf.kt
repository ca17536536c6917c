/*
 * Shared logic for page views that show a join-to-shelf link. Implementers supply the flags, the
 * action delegate and the text view, and the default methods build and refresh that view.
 * getJoinToShelfView creates a link whose click adds the book through curActionHandler.
 * renderShelfInfo sets text, clickability and visibility on joinToShelfTv, so that property must
 * hold the built view for both to act on the same link.
 */
package com.tencent.calvaza.reader.container.pageview

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.qbar.R
import com.tencent.calvaza.buscollect.BusLog
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.ui.base.UnderlineTextView
import com.tencent.calvaza.ui.toStateList
import com.tencent.wrbus.pb.WrEinkReadingActionOuterClass

interface JoinToShelfInf {

    /**
     * renderShelfInfo only ever sets this to true, so after the book is shelved the link stays
     * visible and shows the added text.
     */
    var showJoinToShelf: Boolean

    var canShowJoinToShelf: Boolean

    val curActionHandler: PageViewActionDelegate?

    val joinToShelfTv: UnderlineTextView

    fun getJoinToShelfView(context: Context): UnderlineTextView {
        return UnderlineTextView(context).apply {
            id = QMUIViewHelper.generateViewId()
            FontSizeManager.fontAdaptive(this) {
                textSize = FontSizeManager.toFontSize(12F)
            }
            setTextColor(ContextCompat.getColorStateList(context,
                    R.color.eink_s_normal_text_color))
            background = ColorDrawable(Color.TRANSPARENT).toStateList(ColorDrawable(Color.BLACK))
            onClick {
                // With no handler, a click changes nothing.
                curActionHandler?.let {
                    if (!it.isBookInMyShelf()) {
                        it.addBookInMyShelf(true, false, this)
                        KVLog.EInkLauncher.Bookshelf_Source_From_Reading_Title_Page.report()
                        BusLog.Reading.titlePage.report(
                                WrEinkReadingActionOuterClass.WrEinkReadingAction.click_add_to_bookshelf,
                                "book_id:" + it.bookId
                        )
                    }
                    // This is checked again instead of using an else, so the link switches to the
                    // added text right after a successful add. If the add has not taken effect
                    // yet, the link stays clickable.
                    if (it.isBookInMyShelf()) {
                        setAddUnderline(false)
                        text = resources.getString(com.tencent.calvaza.eink.R.string.added_shelf)
                        isClickable = false
                    }
                }
            }
        }
    }

    fun renderShelfInfo(context: Context, actionHandler: PageViewActionDelegate?) {
        // Without a handler, the text and visibility are left as they were.
        if (null == actionHandler) {
            return
        }
        if (canShowJoinToShelf && !actionHandler.isBookInMyShelf()) {
            showJoinToShelf = true
            joinToShelfTv.text = "加入书架 随时阅读"
            joinToShelfTv.isClickable = true
            joinToShelfTv.setAddUnderline(true)
        } else {
            joinToShelfTv.text = context.resources.getString(com.tencent.calvaza.eink.R.string.added_shelf)
            joinToShelfTv.isClickable = false
            joinToShelfTv.setAddUnderline(false)
        }
        joinToShelfTv.visibility = if (!showJoinToShelf) View.GONE else View.VISIBLE
    }
}
