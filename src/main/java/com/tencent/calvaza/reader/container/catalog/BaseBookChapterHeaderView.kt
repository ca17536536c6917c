/*
 * Builds a catalog header with a bold book title, a hidden second line for update or finish info,
 * and a top-right box whose click asks a listener to scroll the list to the bottom or to the top.
 * render fills the title, the second line and the box visibility from a Book and a chapter count,
 * while renderMpInfo and renderPdf only replace the title. A direction flag flips after each click
 * that reaches a listener, so clicks do nothing until setListener has been called.
 */
package com.tencent.calvaza.reader.container.catalog

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.StateListDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.qbar.R
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.model.customize.MPInfo
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.util.DateUtil
import kotlin.math.roundToInt
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent

open class BaseBookChapterHeaderView(context: Context) : _QMUIConstraintLayout(context) {

    companion object {
        /**
         * True only for a non-null book that BookHelper reports as an article book or as buying by
         * chapter units. render uses it to decide whether to fill the second line.
         */
        fun needShowUpdateTime(book: Book?): Boolean {
            return book != null && (
                    BookHelper.isArticleBook(book) || BookHelper.isBuyUnitChapters(book))
        }
    }

    /**
     * Set by the first delayInit call so that later calls return early.
     */
    private var mHasInit = false

    private var mListener: Listener? = null

    protected val mBookTitle: WRTextView
    protected val mLastUpdateTimeTv: WRTextView
    /**
     * These lateinit views are assigned through `also` inside the init block, so they are set
     * before the constructor returns.
     */
    protected lateinit var mScrollTv: WRTextView
    protected val mScrollBox: _QMUIConstraintLayout
    protected lateinit var mScrollToBottomIv: AppCompatImageView
    /**
     * The direction passed on the next click. It starts true, so the first click asks for the
     * bottom, and it flips after every click that reaches a listener.
     */
    private var mScrollToBottom: Boolean = true

    init {
        // Top padding starts at 14dp, and render raises it to 18dp when the second line is shown.
        // Turning clipping off lets children draw into the padding.
        setPadding(context.dip(20), context.dip(14), context.dip(15), context.dip(20))
        clipToPadding = false
        clipChildren = false

        // Each child gets a generated id so that sibling constraints can refer to it.
        mScrollBox = ankoView({ _QMUIConstraintLayout(it) }, theme = 0) {
            id = QMUIViewHelper.generateViewId()
            background = ContextCompat.getDrawable(context, R.drawable.eink_s_normal_bg_drawable)
            setPadding(
                dip(8),
                dip(8), dip(8), dip(8))

            ankoView({ WRTextView(it) }, theme = 0) {
                id = QMUIViewHelper.generateViewId()
                ellipsize = TextUtils.TruncateAt.END
                typeface = Typeface.DEFAULT_BOLD
                FontSizeManager.fontAdaptive(this) {
                    textSize = FontSizeManager.toFontSize(14f)
                }
                setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
                singleLine = true
                gravity = Gravity.CENTER_VERTICAL
               // Copies the box's pressed and enabled state so that the color state list follows
               // presses on the whole box.
               isDuplicateParentStateEnabled = true
            }.lparams(wrapContent, wrapContent) {
                // The label is pinned to the box's right edge, and the icon is laid out to its
                // left.
                topToTop = PARENT_ID
                bottomToBottom = PARENT_ID
                rightToRight = PARENT_ID
            }.also {
                mScrollTv = it
            }

            ankoView({ AppCompatImageView(it) }, theme = 0) {
                val normalDrawable = Drawables.getDrawable(context,
                    com.tencent.calvaza.eink.R.drawable.icon_reading_jump_to_end)!!
                val pressBg = Drawables.getDrawable(context,
                    com.tencent.calvaza.eink.R.drawable.icon_reading_jump_to_end, R.color.white)
                // Disabled state: same icon at half opacity
                val dis = Drawables.getDrawable(context,
                    com.tencent.calvaza.eink.R.drawable.icon_reading_jump_to_end)!!.mutate().apply {
                    // Gives an alpha of 128, since 127.5 rounds up. Because of the mutate above,
                    // the change does not affect other drawables loaded from the same resource.
                    alpha = (255 * 0.5).roundToInt()
                }

                val stateListDrawable = StateListDrawable().apply {
                    // StateListDrawable uses the first state that matches. Listing disabled first
                    // keeps a pressed but disabled view dimmed, and the empty set last acts as the
                    // fallback.
                    addState(intArrayOf(-android.R.attr.state_enabled), dis)
                    addState(intArrayOf(android.R.attr.state_pressed), pressBg)
                    addState(intArrayOf(), normalDrawable)
                }
                setImageDrawable(stateListDrawable)
                isDuplicateParentStateEnabled = true
                adjustViewBounds = true
            }.lparams(wrapContent, context.dip(14)) {
                topToTop = mScrollTv.id
                bottomToBottom = mScrollTv.id
                rightToLeft = mScrollTv.id
                rightMargin = context.dip(2)
            }.also {
                mScrollToBottomIv = it
            }
            // The listener sits on the whole box, so a tap on the label or on the icon gives the
            // same toggle.
            setOnClickListener {
                onScrollClick()
            }
        }.lparams(wrapContent, wrapContent) {
            topToTop = PARENT_ID
            rightToRight = PARENT_ID
        }

        mBookTitle = ankoView({ WRTextView(it) }, theme = 0) {
            id = QMUIViewHelper.generateViewId()
            ellipsize = TextUtils.TruncateAt.END
            typeface = Typeface.DEFAULT_BOLD
            FontSizeManager.fontAdaptive(this) {
                textSize = FontSizeManager.toFontSize(17f)
            }
            textColor = ContextCompat.getColor(context, R.color.black)
            singleLine = true
        }.lparams(0, wrapContent) {
            topToTop = PARENT_ID
            leftToLeft = PARENT_ID
            rightToLeft = mScrollBox.id
            rightMargin = dip(5)
            horizontalWeight = 1.0f
            topMargin = dip(3)
        }

        // This line sits under the title and stays GONE until render has text for it.
        mLastUpdateTimeTv = ankoView({ WRTextView(it) }, theme = 0) {
            id = QMUIViewHelper.generateViewId()
            ellipsize = TextUtils.TruncateAt.END
            FontSizeManager.fontAdaptive(this) {
                textSize = FontSizeManager.toFontSize(11f)
            }
            textColor = ContextCompat.getColor(context, R.color.black)
            singleLine = true
            gravity = Gravity.CENTER_VERTICAL
            visibility = View.GONE
        }.lparams(wrapContent, wrapContent) {
            leftToLeft = mBookTitle.id
            topToBottom = mBookTitle.id
            topMargin = dip(2)
        }
    }

    open fun delayInit() {
        if (mHasInit) {
            return
        }
        mHasInit = true
    }

    protected open fun onScrollClick(){
        // Without a listener, a click neither notifies anyone nor flips the direction.
        if (mListener != null) {
            mListener?.scrollToBottomOrTop(mScrollToBottom)
            // For example, the first click sends true and the second sends false.
            mScrollToBottom = !mScrollToBottom
        }
    }

    fun render(book: Book?, chapterSize: Int) {
        // A null book leaves everything from the previous render unchanged.
        if (book == null) {
            return
        }
        mBookTitle.text = book.title
        // Clears any earlier text before deciding what this book shows.
        mLastUpdateTimeTv.text = null
        if (needShowUpdateTime(book)) {
            // A finished book shows the finish string in place of a date.
            if (book.finished) {
                mLastUpdateTimeTv.text = context.resources.getString(com.tencent.calvaza.eink.R.string.book_finish)
                mLastUpdateTimeTv.visibility = View.VISIBLE
                // The top padding becomes 18dp and is not reset by later renders.
                setPadding(paddingLeft, context.dip(18), paddingRight, paddingBottom)
            } else {
                val lastUpdateTimeReadAbleDate = DateUtil.getReadableFormat(book.updateTime)
                // If the date formats to an empty string, the cleared text stays empty and the
                // visibility is not changed.
                if (!TextUtils.isEmpty(lastUpdateTimeReadAbleDate)) {
                    // Puts the readable date into the resource's format string.
                    val updateInfo = String.format(
                        context.resources.getString(com.tencent.calvaza.eink.R.string.book_information_setial_update_on_short),
                        lastUpdateTimeReadAbleDate)
                    mLastUpdateTimeTv.text = updateInfo
                    mLastUpdateTimeTv.visibility = View.VISIBLE
                    setPadding(paddingLeft, context.dip(18), paddingRight, paddingBottom)
                }
            }
        }
        // Only long lists get the box: with 51 chapters it shows, and with 50 it is GONE.
        mScrollBox.visibility =
            if (needShowScrollBottomView(chapterSize)) { View.VISIBLE } else { View.GONE }
    }

    fun renderMpInfo(review: ReviewWithExtra?, mpInfo: MPInfo?) {
        // Nothing changes unless both arguments are non-null, and then only the MP name replaces
        // the title.
        if (mpInfo == null || review == null) {
            return
        }
        mBookTitle.text = mpInfo.mpName
    }

    /**
     * Sets only the title and leaves the second line and the box as they were.
     */
    open fun renderPdf(title: String){
        mBookTitle.text = title
    }

    /**
     * Replaces any earlier listener. Only one listener is kept.
     */
    fun setListener(listener: Listener) {
        mListener = listener
    }

    // The scroll shortcut is only offered for long chapter lists
    protected fun needShowScrollBottomView(chapterSize: Int) = chapterSize > 50

    interface Listener {
        /**
         * Gets true to go to the bottom and false to go to the top, taken from mScrollToBottom
         * before it flips.
         */
        fun scrollToBottomOrTop(toBottom: Boolean)
    }
}
