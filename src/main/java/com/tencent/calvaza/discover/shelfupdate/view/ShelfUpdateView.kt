/*
 * Lays out a section with a fixed-height header above an UpdateBookList. The header holds a heavy
 * title text and a bottom divider. The list is constrained between the header's bottom and this
 * view's bottom. render hands the books and the click callback straight to that list, and the view
 * keeps no other state.
 */
package com.tencent.calvaza.discover.shelfupdate.view

import android.content.Context

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.kotlin.alignParentVer
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.qbar.R
import com.tencent.calvaza.discover.shelfupdate.domain.UpdateBookInfo
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.typeface.textview.SiYuanSongTiHeavyTextView

import org.jetbrains.anko.dimen
import org.jetbrains.anko.integer

class ShelfUpdateView(context: Context) : _QMUIConstraintLayout(context) {
    private val bookList: UpdateBookList

    init {
        val title = _QMUIConstraintLayout(context).apply {
            // The header needs a generated id because the book list below constrains its top to
            // the header's bottom.
            id = QMUIViewHelper.generateViewId()
            SiYuanSongTiHeavyTextView(context).apply {
                text =  "书架更新"
                FontSizeManager.fontAdaptive(this) {
                    textSize = FontSizeManager.toFontSize(this.context.integer(com.tencent.calvaza.eink.R.integer.mp_section_title_text_size).toFloat())
                }
            }.also {
                addView(it)
            }.layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                // The title text is centred vertically in the header. It gets no horizontal
                // constraint.
                alignParentVer()
            }

            // Only the bottom divider is drawn, with zero insets at both ends, so it spans the
            // full header width.
            this.onlyShowBottomDivider(
                0,
                0,
                context.dimen(R.dimen.list_divider_height),
                ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.list_divider)
            )
        }.also {
            addView(it)
        }
        // The header's height comes from a dimension resource, and its top is pinned to the top of
        // this view.
        title.layoutParams = ConstraintLayout.LayoutParams(
            matchParent,
            context.dimen(com.tencent.calvaza.eink.R.dimen.section_title_height)
        ).apply {
            topToTop = constraintParentId
        }

        bookList = UpdateBookList(context).also {
            addView(it)
        }.apply {
            layoutParams = ConstraintLayout.LayoutParams(
                matchParent,
                wrapContent
            ).apply {
                // The list is anchored to the header's bottom and to this view's bottom, so it
                // fills whatever vertical space remains below the header.
                topToBottom = title.id
                bottomToBottom = constraintParentId
            }
        }

    }

    fun render(books: List<UpdateBookInfo>, onClick: (book: UpdateBookInfo) -> Unit) {
        bookList.render(books, onClick)
    }
}
