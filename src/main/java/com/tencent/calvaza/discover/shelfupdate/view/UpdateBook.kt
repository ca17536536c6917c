/*
 * Builds one row of a shelf-update list: a book cover on the left and, constrained to its right, a
 * vertical column holding the title, an optional chapter title and an update-time line. The
 * constructor lays out all views once and keeps references to the cover and the three text views.
 * render then fills these from an UpdateBookInfo and binds the click callback, so the same row can
 * be rendered again with another book.
 */
package com.tencent.calvaza.discover.shelfupdate.view

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.alignParentVer
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.kotlin.wrapContent
import com.tencent.calvaza.discover.shelfupdate.domain.UpdateBookInfo
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.bookcover.BookCoverView
import com.tencent.calvaza.util.DateUtil
import com.tencent.calvaza.util.isLargeDevice
import com.tencent.calvaza.eink.R
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.integer
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.verticalPadding
import java.util.Calendar

class UpdateBook(context: Context) : _QMUIConstraintLayout(context) {

    private val bookCover: BookCoverView
    private lateinit var bookTitle: AppCompatTextView
    private lateinit var chapterTitle: AppCompatTextView
    private lateinit var updateTime: AppCompatTextView

    init {
        background = ContextCompat.getDrawable(context, com.tencent.qbar.R.drawable.eink_s_normal_bg_drawable)
        verticalPadding = dimen(R.dimen.shelf_update_item_vertical_padding)
        val isLargeDevice = context.isLargeDevice()
        // The chosen size drives both setCoverSize and the cover's layout params, so the drawn
        // cover and its slot always agree; large devices get Small, others Size56_81.
        val coverSize = if (isLargeDevice) {
            Covers.Size.Small
        } else {
            Covers.Size.Size56_81
        }

        bookCover = ankoView({ BookCoverView(it) }, 0) {
            // A generated id is required because the text column constrains leftToRight to
            // bookCover.id.
            id = View.generateViewId()
            // The cover follows the row's pressed and selected state, matching the state-list
            // background set above.
            isDuplicateParentStateEnabled = true
            setCoverSize(coverSize)
        }.lparams(coverSize.width(), coverSize.height()) {
            leftToLeft = constraintParentId
            alignParentVer()
        }
        linearLayout {
            orientation = LinearLayout.VERTICAL
            bookTitle = ankoView({ WRTextView(it) }, 0) {
                // The text size is set inside the fontAdaptive block, from an integer resource
                // converted with toFontSize.
                FontSizeManager.fontAdaptive(this) {
                    textSize = FontSizeManager.toFontSize(this.context.integer(R.integer.shelf_update_item_book_title_text_size).toFloat())
                }
                typeface = Typeface.DEFAULT_BOLD
                singleLine = true
                ellipsize = TextUtils.TruncateAt.END
                setTextColor(ContextCompat.getColorStateList(context, com.tencent.qbar.R.color.eink_s_normal_text_color))
            }.lparams(matchParent, wrapContent) {
                bottomMargin = dip(4)
            }
            chapterTitle = ankoView({ WRTextView(it) }, 0) {
                FontSizeManager.fontAdaptive(this) {
                    textSize = FontSizeManager.toFontSize(this.context.integer(R.integer.shelf_update_item_chapter_title_text_size).toFloat())
                }
                singleLine = true
                ellipsize = TextUtils.TruncateAt.END
                setTextColor(ContextCompat.getColorStateList(context, com.tencent.qbar.R.color.eink_s_normal_text_color))
                // The chapter title starts hidden; render shows it only when the chapter text is
                // not blank.
                visibility = View.GONE
            }.lparams(matchParent, wrapContent) {
                bottomMargin = dip(4)
            }
            updateTime = ankoView({ WRTextView(it) }, 0) {
                FontSizeManager.fontAdaptive(this) {
                    textSize = FontSizeManager.toFontSize(this.context.integer(R.integer.shelf_update_item_update_time_text_size).toFloat())
                }
                singleLine = true
                ellipsize = TextUtils.TruncateAt.END
                setTextColor(ContextCompat.getColorStateList(context, com.tencent.qbar.R.color.eink_s_normal_text_color))
            }.lparams(matchParent, wrapContent)
        }.lparams(0) {
            leftMargin = dip(16)
            leftToRight = bookCover.id
            rightToRight = constraintParentId
            alignParentVer()
        }
    }

    fun render(book: UpdateBookInfo, onClick: (UpdateBookInfo) -> Unit) {
        bookCover.renderCover(book)
        bookTitle.text = book.title
        chapterTitle.text = book.chapterTitle
        // Null or blank chapter text uses GONE rather than INVISIBLE, so the update-time line
        // moves up instead of leaving an empty gap.
        chapterTitle.let {
            if (it.text.isNullOrBlank()) {
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
            }
        }

        // Both values are epoch milliseconds; only an update time strictly in the past gets a
        // label, e.g. now 1000 and old 900 shows it, while old 1000 or later clears it.
        val now = Calendar.getInstance().time.time
        val old = book.updateTime.time
        if (now > old) {
            val text = "更新于 ${DateUtil.getShelfReadableFormat(book.updateTime)}"
            updateTime.text = text
        } else {
            // Clearing matters when render is called again on this view, or an earlier book's time
            // would stay visible.
            updateTime.text = ""
        }

        // The handler captures the book passed to this call, so a tap reports the most recently
        // rendered book.
        onClick {
            onClick(book)
        }
    }
}
