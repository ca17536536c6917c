/*
 * Shows a book as a white horizontal strip, with its cover on the left and a column of title and
 * author on the right. The constructor builds the whole child tree once and keeps the cover, title
 * and author views in fields. The public methods then work only on those fields: render fills them
 * from a Book, refreshFontSize resizes the two text lines, and setCoverSize changes the cover's
 * size. Nothing shows until render is called.
 */
package com.tencent.calvaza.review.detail.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.tencent.qbar.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.ui.bookcover.BookCoverView
import com.tencent.calvaza.ui.typeface.textview.SiYuanSongTiBoldTextView
import com.tencent.calvaza.util.isLargeDevice
import org.jetbrains.anko.dip

class ReviewDetailBookLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : QMUILinearLayout(context, attrs) {

    private val mBookInfoCover: BookCoverView
    private val mBookInfoTitle: TextView
    private val mBookInfoAuthor: TextView

    init {
        setBackgroundColor(
                ContextCompat.getColor(context, R.color.white)
        )
        // Left and right padding come from a shared dimension, while the top (5dp) and bottom
        // (20dp) are fixed; with a pixel density of 2 those are 10px and 40px.
        val padding = context.resources.getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.review_detail_padding_horizontal)
        setPadding(padding, getContext().dip(5), padding, getContext().dip(20))
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // Turning off both kinds of clipping lets children draw outside this layout's bounds and
        // into its padding.
        clipChildren = false
        clipToPadding = false

        mBookInfoCover = BookCoverView(context).also {
            it.id = com.tencent.weread.qr.R.id.timeline_book_info_cover
            it.setCoverSize(Covers.Size.Small)
            // On large devices the cover uses the predefined Size48; elsewhere it is 40dp by 58dp.
            // Either way the Covers.Size becomes LayoutParams through width() and height(), and a
            // 16dp right margin separates the cover from the text column.
            addView(it,
                    (if (resources.isLargeDevice()) Covers.Size.Size48 else
                        Covers.Size(getContext().dip(40), getContext().dip(58))).run {
                        LinearLayout.LayoutParams(width(), height())
                    }.apply {
                        this.rightMargin = getContext().dip(16)
                    }
            )
        }
        LinearLayout(context).also {
            it.orientation = LinearLayout.VERTICAL
            // A width of 0 with weight 1 makes the text column take all the width the cover
            // leaves, so long titles ellipsize instead of pushing the cover off screen.
            addView(it, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                this.weight = 1f
            })
        }.run {
            // The title gets 17 through FontSizeManager.toFontSize inside fontAdaptive; it stays
            // on one line and is cut off with an ellipsis at the end.
            mBookInfoTitle = SiYuanSongTiBoldTextView(context).also {
                FontSizeManager.fontAdaptive(it) {
                    textSize = FontSizeManager.toFontSize(17f)
                }
                it.setTextColor(ContextCompat.getColor(context, R.color.black))
                it.setSingleLine()
                it.ellipsize = TextUtils.TruncateAt.END
                this@run.addView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }

            mBookInfoAuthor = SiYuanSongTiBoldTextView(context).also {
                FontSizeManager.fontAdaptive(it) {
                    textSize = FontSizeManager.toFontSize(13f)
                }
                it.setTextColor(ContextCompat.getColor(context, R.color.black))
                it.setSingleLine()
                it.ellipsize = TextUtils.TruncateAt.END
                this@run.addView(it, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    topMargin = getContext().dip(4)
                })
            }
        }
    }

    /**
     * Takes a raw pixel size and applies it with COMPLEX_UNIT_PX, skipping the toFontSize scaling
     * used in the constructor, so the caller must pass a size that is already scaled.
     */
    fun refreshFontSize(fontSizeFollowReader: Int) {
        FontSizeManager.fontAdaptive(mBookInfoTitle) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeFollowReader.toFloat())
        }
        // The author line stays 4dp smaller than the title.
        FontSizeManager.fontAdaptive(mBookInfoAuthor) {
            // For example, with a title of 51px on a density-3 screen, dip(4) is 12px and the
            // author gets 39px. A title smaller than 4dp would give zero or a negative size.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, (fontSizeFollowReader - context.dip(4)).toFloat())
        }
    }

    fun render(book: Book) {
        // All three views are overwritten on every call, so a recycled layout shows nothing from
        // the book it showed before.
        mBookInfoCover.renderCover(book)
        mBookInfoTitle.text = book.title
        mBookInfoAuthor.text = book.author
    }

    /**
     * Only the existing LayoutParams fields are changed. If the cover has no params yet, nothing
     * happens. No relayout is requested here, so the new size shows on the next layout pass.
     */
    fun setCoverSize(width: Int, height: Int) {
        val layoutParams = mBookInfoCover.layoutParams
        layoutParams?.width = width
        layoutParams?.height = height
    }
}
