/*
 * Chooses the note-section tip text from the review and bookmark counts and puts it into
 * detailView.noteTipView. Each variant has detailView.arrowDrawable beside the text with a 1dp
 * gap. The click handler on detailView.notePart is then set to forward to the note catalog action.
 */
package com.tencent.calvaza.reader.container.pageview

import android.widget.TextView
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUISpanHelper
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.util.UIUtil
import org.jetbrains.anko.dip
import org.jetbrains.anko.sp

internal class NoteTipFontAdapter(private val reviewCount: Int, private val detailView: ReaderDataDetailView, private val bookMarkCount: Int) : (TextView) -> Unit {
    override fun invoke(textView: TextView) {
        val noteTipText =
            if (reviewCount > 0) {
                val drawableSpaceWidth = QMUIDisplayHelper.dp2px(textView.context, 1)
                // Only the number is enlarged here, to base size 11 in the regular typeface, and
                // the spacing value is 0.
                val reviewNumText =
                    UIUtil.makeBigSizeSpannableString(
                        "%d个想法", textView.context.sp(FontSizeManager.toFontSize(11)), 0,
                        FontRepo.getTypefaceIfReady("CalvaZaLS-Regular.otf"),
                        reviewCount
                    )
                QMUISpanHelper.generateSideIconText(false, drawableSpaceWidth, reviewNumText, detailView.arrowDrawable, textView.context.dip(1f))
            } else if (bookMarkCount >= 5) {
                detailView.notePart.setOnClickListener(null)
                val drawableSpaceWidth = QMUIDisplayHelper.dp2px(textView.context, 1)
                QMUISpanHelper.generateSideIconText(false, drawableSpaceWidth, "满满的划线", detailView.arrowDrawable, textView.context.dip(1f))
            } else {
                detailView.notePart.setOnClickListener(null)
                val drawableSpaceWidth = QMUIDisplayHelper.dp2px(textView.context, 1)
                QMUISpanHelper.generateSideIconText(false, drawableSpaceWidth, "留下读过的痕迹", detailView.arrowDrawable, textView.context.dip(1f))
            }
        // This runs after every branch, so whichever text was chosen, clicks on notePart end up
        // calling noteCatalogClickAction.
        val noteClickListener = NoteClickListener(detailView)
        detailView.notePart.onClick { noteClickListener(it) }
        detailView.noteTipView.text = noteTipText
    }
}
