/*
 * Draws a rounded, black-bordered card for one note in a reader note list, with title, content and
 * quote text sized from a pixel font size. Construction applies the styling and then calls
 * refreshFontSize, and updateFontSize stores a new size and calls it again. render lets the base
 * class fill the views first, then attaches click and long-press handlers that capture that call's
 * position and note. Each new render replaces the handlers from the previous one.
 */
package com.tencent.calvaza.reader.container.catalog.note

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.TypedValue
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.onClick
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.model.customize.RatingDetail
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.note.view.BookNotesItemView
import com.tencent.calvaza.note.view.BookNotesItemViewRender
import com.tencent.calvaza.note.view.BookNotesRender
import com.tencent.calvaza.noteservice.domain.Note
import com.tencent.calvaza.util.WRUIUtil

import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class ReaderBookNotesItemView(context: Context, private var fontSizeFollowReader: Int) : BookNotesItemView(context), BookNotesRender, BookNotesItemViewRender {
    /**
     * For lists that don't follow the reader's font size (e.g. ReaderNotesAdapter): starts at 17px, the
     * same starting size as NoteCatalog and ReaderNotesSectionAdapter; updateFontSize changes it later.
     */
    constructor(context: Context) : this(context, 17)

    init {
        radius = dip(16)
        borderWidth = dip(1)
        borderColor = Color.BLACK
        // Top padding is 2dp less than the other sides, for example 18dp against 20dp.
        dip(20).let { padding ->
            setPadding(padding, padding - dip(2), padding, padding)
        }
        layoutParams = ViewGroup.LayoutParams(matchParent, wrapContent)
        // The card itself takes no clicks; render gives handlers to its child views instead.
        isClickable = false
        // The content view keeps its own pressed state instead of copying the card's, so its color
        // state list reacts only to touches on itself.
        mContentView.isDuplicateParentStateEnabled = false
        mContentView.setTextColor(ContextCompat.getColorStateList(context, com.tencent.qbar.R.color.eink_s_normal_text_color))
        mContentView.background = ContextCompat.getDrawable(context, com.tencent.qbar.R.drawable.eink_s_normal_bg_drawable)
        mQuoteView.setTextColor(ContextCompat.getColorStateList(context, com.tencent.qbar.R.color.eink_s_normal_text_color))
        mQuoteView.background = ContextCompat.getDrawable(context, com.tencent.qbar.R.drawable.eink_s_normal_bg_drawable)

        // Applies the size passed to the constructor, which is 17px from the one-argument
        // constructor.
        refreshFontSize()
    }

    private fun refreshFontSize() {
        with(FontSizeManager) {
            // All sizes here are in raw pixels, so fontSizeFollowReader is already a pixel value.
            mRatingTitleView.fontAdaptive { setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeFollowReader.toFloat()) }
            mContentView.fontAdaptive { setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeFollowReader.toFloat()) }
            mQuoteView.fontAdaptive {
                // The quote text is 2dp larger than the title and content.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, (fontSizeFollowReader + dip(2)).toFloat())
                // Line height is 27/19 of the font size: 19px gives 27px, and 17px gives about
                // 24.16, which toInt truncates to 24.
                val lineHeight = fontSizeFollowReader * 1.0f / 19 * 27
                // setLineHeight exists only from API 28. Older versions add fixed extra spacing of
                // dip(3.67f) times 27/17, which does not follow the font size.
                if (Build.VERSION.SDK_INT >= 28) {
                    setLineHeight(lineHeight.toInt())
                } else {
                    setLineSpacing(dip(3.67f) * 1.0f * 27 / 17, 1f)
                }
            }
        }
    }

    /**
     * The bottom separator starts 52dp from the left edge.
     */
    override fun getBottomSeparatorLeftPadding(): Int {
        return dip(52)
    }

    override fun getRatingText(review: Review): CharSequence {
        // Turns the review's star value into a level with RatingDetail.starToLevel before building
        // the rating span.
        return WRUIUtil.makeNewRatingSpan(context, RatingDetail.starToLevel(review.star), dip(3), true)
    }

    override fun render(note: Note, position: Int, isLastInChapter: Boolean) {
        super.render(note, position, isLastInChapter)
        // The content view and the pencil container report clickContent, while the pencil
        // background and the quote report clickQueue.
        mContentView.onClick {
            listener?.clickContent(position, note)
        }
        mPencilNoteContainer.onClick {
            listener?.clickContent(position, note)
        }
        mPencilNoteBgView.onClick {
            listener?.clickQueue(position, note)
        }
        mQuoteView.onClick {
            listener?.clickQueue(position, note)
        }
        // When there is no listener, each long-press handler returns false, so the press counts as
        // not handled.
        mPencilNoteContainer.setOnLongClickListener {
            listener?.onLongClick(position) ?: false
        }
        mPencilNoteBgView.setOnLongClickListener {
            listener?.onLongClick(position) ?: false
        }
        mContentView.setOnLongClickListener {
            listener?.onLongClick(position) ?: false
        }
        mQuoteView.setOnLongClickListener {
            listener?.onLongClick(position) ?: false
        }
    }

    /**
     * Later size changes must come through here so that all three text views are resized together.
     */
    fun updateFontSize(fontSizeFollowReader: Int) {
        this.fontSizeFollowReader = fontSizeFollowReader
        refreshFontSize()
    }

    override fun layoutResId(): Int {
        return com.tencent.calvaza.eink.R.layout.reader_book_notes_item_view
    }

}
