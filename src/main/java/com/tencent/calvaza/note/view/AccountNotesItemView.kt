/*
 * Builds one row of the account notes list: a text column on the left with a title of up to two
 * lines and a one-line subtitle, and a fixed-size book cover on the right. The public render picks
 * one of two paths depending on whether the entry has a book, then logs an exposure event when the
 * book has a non-empty id. The renderNormal method is open, so a subclass can replace the text the
 * base class sets after calling it.
 */
package com.tencent.calvaza.note.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.text.TextUtils
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.common.base.Strings
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.tencent.calvaza.model.domain.BookNotesInfo
import com.tencent.calvaza.noteservice.domain.BookNotesInfoIntegration
import com.tencent.calvaza.util.log.osslog.OssSourceFrom
import com.tencent.weread.qr.R
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.bookCoverView
import com.tencent.calvaza.ui.wrTextView
import com.tencent.calvaza.ui.bookcover.BookCoverView
import com.tencent.calvaza.ui.typeface.textview.SiYuanSongTiBoldTextView
import com.tencent.calvaza.util.log.osslog.OsslogCollect

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.wrapContent

open class AccountNotesItemView(context: Context) : _QMUILinearLayout(context) {
    protected lateinit var mBookTitleView: TextView
    protected lateinit var mBookAuthorView: TextView
    protected var mBookCoverView: BookCoverView

    init {
        orientation = HORIZONTAL
        val padding = dip(20)
        setBackgroundResource(R.drawable.list_item_bg)
        setPadding(padding, dip(16), padding, dip(16))
        // The divider is drawn only at the bottom and inset by the same 20dp as the horizontal
        // padding, so it lines up with the row's content.
        onlyShowBottomDivider(padding, padding, dimen(com.tencent.qbar.R.dimen.list_divider_height), ContextCompat.getColor(context, R.color.config_color_separator_lighten))

        // Turning off clipping to padding and to child bounds lets child views draw past their own
        // area and into the padding.
        clipToPadding = false
        clipChildren = false

        linearLayout {
            orientation = LinearLayout.VERTICAL

            setPadding(0, 0, 0, dip(4))
            mBookTitleView = ankoView({ SiYuanSongTiBoldTextView(it) }, 0) {
                textSize = 16f
                setTextColor(ContextCompat.getColor(context, R.color.config_color_gray_0))

                maxLines = 2
                ellipsize = TextUtils.TruncateAt.END
            }.lparams()

            mBookAuthorView = wrTextView {
                textSize = 12f
                setTextColor(ContextCompat.getColor(context, R.color.config_color_gray_5))

                singleLine = true
                ellipsize = TextUtils.TruncateAt.END
            }.lparams {
                topMargin = dip(8)
            }
        }.lparams(width = 0, height = wrapContent) {
            gravity = Gravity.CENTER_VERTICAL
            weight = 1f
            rightMargin = dip(20)
        }

        mBookCoverView = bookCoverView {

        }.lparams(width = dimen(com.tencent.calvaza.eink.R.dimen.book_cover_width_in_notes), height = dimen(com.tencent.calvaza.eink.R.dimen.book_cover_height_in_notes)) {
            gravity = Gravity.CENTER_VERTICAL
        }
    }

    /**
     * Used when the entry has no book. The cover is a LayerDrawable whose layers draw in array
     * order, so the vector icon sits on top of the two-stop top-to-bottom gradient. The row gets a
     * fixed title, and the subtitle shows only reviewCount rather than the three-way sum used by
     * renderNormal.
     */
    private fun renderNoBookNotes(notesInfo: BookNotesInfo) {
        val gradientDrawable = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(0xFF94D45D.toInt(), 0xFF69D45D.toInt()))
        val reviewIcon = QMUIDrawableHelper.getVectorDrawable(context, com.tencent.calvaza.eink.R.drawable.book_cover_mask_with_review_icon)
        val layerDrawable = LayerDrawable(arrayOf(gradientDrawable, reviewIcon))
        mBookCoverView.setBookCover(layerDrawable)
        mBookTitleView.text = context.resources.getString(com.tencent.calvaza.eink.R.string.book_note_title_without_book)
        mBookAuthorView.text = String.format(context.resources.getString(com.tencent.calvaza.eink.R.string.book_note_info_interactions), notesInfo.reviewCount)
    }

    fun render(info: BookNotesInfoIntegration) {
        val book = info.bookNotesInfo.book
        if (book == null) {
            renderNoBookNotes(info.bookNotesInfo)
        } else {
            renderNormal(info.bookNotesInfo)
        }
        // The book is checked for null again here because the branch above does not return. This
        // limits logging to entries with a book and a usable id.
        if (book != null && !Strings.isNullOrEmpty(book.bookId)) {
            OsslogCollect.logNewBookDetailExposure(OssSourceFrom.BookNote, "", book.bookId)
        }
    }

    /**
     * The search list's form: the cover view loads its image on its own, so the list's fetcher is
     * not needed here.
     */
    fun render(info: BookNotesInfoIntegration, imageFetcher: com.tencent.calvaza.ui.imgloader.ImageFetcher) {
        render(info)
    }

    /**
     * The cover view loads the book's cover itself. The subtitle shows the total number of
     * interactions: for example, 3 reviews, 1 bookmark and 2 notes are formatted as 6.
     */
    open fun renderNormal(info: BookNotesInfo) {
        val book = info.book

        mBookCoverView.renderCover(book)
        mBookTitleView.text = book.title

        val interactionsCount = (info.reviewCount + info.bookmarkCount + info.noteCount)
        mBookAuthorView.text = String.format(context.resources.getString(com.tencent.calvaza.eink.R.string.book_note_info_interactions), interactionsCount)
    }
}
