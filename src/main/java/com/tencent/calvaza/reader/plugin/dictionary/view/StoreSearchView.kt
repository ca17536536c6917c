/*
 * A bordered card with two tappable rows: the top row starts a book store search, and the lower
 * row shows one book's cover, title, author and rating. The init block builds both rows as nested
 * constraint layouts and keeps references to the child views that render and updateFontSize later
 * write to. render fills or hides the book row from a nullable Book, and hides the whole card when
 * no network is connected. Click and show callbacks default to no-ops until a caller sets them
 * through the setter methods. Children copy their row's pressed state, so a tapped row restyles
 * its text and arrow together.
 */
package com.tencent.calvaza.reader.plugin.dictionary.view

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.StateListDrawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewManager
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.alignParentVer
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.qbar.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.fontsize.FontSizeManager.fontAdaptive
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.bookcover.BookCoverView
import com.tencent.calvaza.ui.qmuiConstraintLayout
import com.tencent.calvaza.ui.wrTextView
import com.tencent.calvaza.ui.rating.RateScoreView
import com.tencent.calvaza.util.isLargeDevice
import kotlin.math.roundToInt
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.imageView
import org.jetbrains.anko.singleLine

/**
 * The lateinit fields are all assigned while init builds the layout, so render and updateFontSize
 * can be called any time after construction.
 */
class StoreSearchView(context: Context) : _QMUIConstraintLayout(context) {

    /**
     * Called when any part of the top search row is tapped. The property can be read publicly but
     * only replaced through setSearchClick.
     */
    var searchClick: ()->Unit = {}
        private set

    fun setSearchClick(searchClick: ()->Unit) {
        this.searchClick = searchClick
    }

    /**
     * Called when the lower book row is tapped, whether or not a book was rendered into it.
     */
    var bookClick: ()->Unit = {}
        private set

    fun setBookClick(bookClick: ()->Unit) {
        this.bookClick = bookClick
    }

    /**
     * Fired by every render call made while the network is connected, even when the book is null.
     */
    var onSearchShow: ()->Unit = {}
        private set

    fun setOnSearchShow(onSearchShow: ()->Unit) {
        this.onSearchShow = onSearchShow
    }

    /**
     * Fired only when render gets a non-null book, and always before onSearchShow.
     */
    var onBookShow: ()->Unit = {}
        private set

    fun setOnBookShow(onBookShow: ()->Unit) {
        this.onBookShow = onBookShow
    }

    private lateinit var searchTitleView: TextView

    /**
     * Assigned once in init, so render can toggle the book row without touching the search row.
     */
    private val bookInfoContainer: ConstraintLayout

    private lateinit var bookInfo: BookCoverView

    private lateinit var titleTv: TextView

    private lateinit var authorTv: TextView

    private lateinit var ratingScoreTv: RateScoreView

    /**
     * Each call re-reads the network state and resets visibility, so a card hidden while offline
     * shows again on the next call made online.
     */
    fun render(book: Book?) {
        if (NetworkUtil.isNetworkConnected()) {
            visibility = View.VISIBLE
            // GONE takes the book row out of the layout, so the card shrinks to the search row
            // alone.
            if (book == null) {
                bookInfoContainer?.visibility = View.GONE
            } else {
                bookInfoContainer?.visibility = View.VISIBLE
                bookInfo.renderCover(book)
                titleTv.text = book.title
                authorTv.text = book.author
                ratingScoreTv.render(book, null, true)

                onBookShow.invoke()
            }
            onSearchShow.invoke()
        } else {
            // When offline the whole card is hidden and neither show callback fires.
            visibility = View.GONE
        }
    }

    /**
     * Sizes are offsets from one pixel size. With 40px at a density of 2, the search title gets 40
     * + 4 = 44px, the book title 40px and the author 40 - 8 = 32px.
     */
    fun updateFontSize(fontSizeFollowReader: Float) {
        searchTitleView.fontAdaptive {
            setTextSize(
                    TypedValue.COMPLEX_UNIT_PX, fontSizeFollowReader + dip(2)
            )
        }
        titleTv.fontAdaptive {
            setTextSize(
                    TypedValue.COMPLEX_UNIT_PX, fontSizeFollowReader
            )
        }
        authorTv.fontAdaptive {
            setTextSize(
                    TypedValue.COMPLEX_UNIT_PX, fontSizeFollowReader - dip(4)
            )
        }
    }

    init {
        backgroundColor = ContextCompat.getColor(context, R.color.white)
        borderWidth = dimen(R.dimen.border_width)
        borderColor = ContextCompat.getColor(context, R.color.black)
        radius = dimen(com.tencent.calvaza.eink.R.dimen.reader_card_radius)
        setPadding(dip(20), dip(20), dip(20), dip(20))

        // Both ids are created before either row is built, so the search row can point its bottom
        // at the book row's id before that row exists.
        val searchViewId = QMUIViewHelper.generateViewId()
        val searchBookInfoId = QMUIViewHelper.generateViewId()
        _QMUIConstraintLayout {
            id = searchViewId
            background = ContextCompat.getDrawable(context, R.drawable.eink_s_normal_bg_drawable)

            searchTitleView = WRTextView {
                fontAdaptive {
                    textSize = FontSizeManager.toFontSize(17F)
                }
                text = "去书城搜索"
                typeface = Typeface.DEFAULT_BOLD
                setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
                // Copying the row's pressed state lets the color state list change the text color
                // while the row is pressed.
                isDuplicateParentStateEnabled = true
            }.lparams(wrapContent, wrapContent)

            imageView {
                val normalDrawable = Drawables.getDrawable(context, R.drawable.icon_general_arrow)!!
                val pressedDrawable = Drawables.getDrawable(context, R.drawable.icon_general_arrow, android.R.color.white)
                // disabled state shows the arrow at half opacity
                val disableDrawable = Drawables.getDrawable(context, R.drawable.icon_general_arrow)!!.mutate().apply {
                    // 255 / 2.0 = 127.5, which rounds to an alpha of 128.
                    alpha = (255 / 2.0).roundToInt()
                }
                // A StateListDrawable uses the first state that matches, so the disabled entry
                // must come first. The empty state set goes last as the fallback for every other
                // state.
                val state = StateListDrawable().apply {
                    addState(intArrayOf(-android.R.attr.state_enabled), disableDrawable)
                    addState(intArrayOf(android.R.attr.state_pressed), pressedDrawable)
                    addState(intArrayOf(), normalDrawable)
                }
                setImageDrawable(state)
                backgroundResource = R.drawable.eink_s_normal_bg_drawable
                isDuplicateParentStateEnabled = true
            }.lparams(width = wrapContent, height = wrapContent) {
                alignParentVer()
                rightToRight = constraintParentId
            }
        }.apply {
            // The listener is on the whole row container, so taps on the title or the arrow both
            // reach searchClick.
            onClick {
                searchClick.invoke()
            }
        }.lparams(width = matchParent) {
            topToTop = constraintParentId
            // With the book row below it, the search row and the book row form a vertical chain
            // between the card's top and bottom.
            bottomToTop = searchBookInfoId
        }

        bookInfoContainer = _QMUIConstraintLayout {
            id = searchBookInfoId
            background = ContextCompat.getDrawable(context, R.drawable.eink_s_normal_bg_drawable)

            // Only the layout size depends on the device: 72×104 dp on large devices, otherwise
            // the Small cover size.
            val bookCoverImageSize = if (isLargeDevice(resources)) {
                Covers.Size(dip(72), dip(104))
            } else {
                Covers.Size.Small
            }
            val bookCoverView = ankoView({ BookCoverView(it) }, 0) {
                id = QMUIViewHelper.generateViewId()
                // The cover view is set to the Small cover size in both cases; only its layout
                // params use bookCoverImageSize.
                setCoverSize(Covers.Size.Small)
                isDuplicateParentStateEnabled = true
            }.run {
                lparams(width = bookCoverImageSize.width(), height = bookCoverImageSize.height()) {
                    alignParentVer()
                    leftToLeft = constraintParentId
                }
            }
            bookInfo = bookCoverView

            val titleTextId = QMUIViewHelper.generateViewId()
            val authorTextId = QMUIViewHelper.generateViewId()
            val ratingTextId = QMUIViewHelper.generateViewId()

            // Title, author and rating form a packed vertical chain. The title is tied to the
            // parent top and the rating to the parent bottom, so the three stay together as one
            // block centred beside the cover.
            titleTv = WRTextView {
                id = titleTextId
                fontAdaptive {
                    textSize = FontSizeManager.toFontSize(17F)
                }
                // Long titles wrap to at most two lines and end with an ellipsis.
                maxLines = 2
                ellipsize = TextUtils.TruncateAt.END
                typeface = Typeface.DEFAULT_BOLD
                setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
                isDuplicateParentStateEnabled = true
            }.lparams(width = 0) {
                leftMargin = dip(14)
                leftToRight = bookCoverView.id
                rightToRight = constraintParentId
                verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
                topToTop = constraintParentId
                bottomToTop = authorTextId
            }

            authorTv = WRTextView {
                id = authorTextId
                fontAdaptive {
                    textSize = FontSizeManager.toFontSize(13F)
                }
                // The author stays on one line and is cut with an ellipsis at the end.
                singleLine = true
                ellipsize = TextUtils.TruncateAt.END
                setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
                isDuplicateParentStateEnabled = true
            }.lparams(width = 0) {
                leftMargin = dip(14)
                leftToRight = bookCoverView.id
                rightToRight = constraintParentId
                verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
                topToBottom = titleTextId
                bottomToTop = ratingTextId
            }

            // The rating is the last link of the chain; render fills it from the same Book as the
            // title and author.
            ratingScoreTv = ankoView({ RateScoreView(it) }, 0) {
                id = ratingTextId
                isDuplicateParentStateEnabled = true
            }.run {
                lparams(width = 0) {
                    leftMargin = dip(14)
                    leftToRight = bookCoverView.id
                    rightToRight = constraintParentId
                    verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
                    topToBottom = authorTextId
                    bottomToBottom = constraintParentId
                }
            }
        }.apply {
            // The listener sits on the whole book row container, so a tap on the cover, title,
            // author or rating reaches bookClick.
            onClick {
                bookClick.invoke()
            }
        }.lparams(width = matchParent) {
            topToBottom = searchViewId
            bottomToBottom = constraintParentId
            // The 16dp top margin is the gap between the search row and the book row.
            topMargin = dip(16)
        }
    }

}

/** Builds a _QMUIConstraintLayout inside this view manager (WRAnkoView's builder, under the name this layout calls). */
private inline fun ViewManager._QMUIConstraintLayout(init: _QMUIConstraintLayout.() -> Unit): _QMUIConstraintLayout =
    qmuiConstraintLayout(init)

/** Builds a WRTextView inside this view manager (WRAnkoView's builder, under the name this layout calls). */
private inline fun ViewManager.WRTextView(init: WRTextView.() -> Unit): WRTextView =
    wrTextView(init = init)
