/*
 * A search-result row for one book that reuses the base list item's cover, title, author, rating
 * and intro views, resized and font-adapted for a compact layout. Two render overloads fill it:
 * one takes a shelf book and sets only cover, title and author. The other takes a search result
 * and picks the title, the second line, the rating or an intro from article content, a book
 * content match, or the book's own author and rating. In multi-select mode a checkbox sits at the
 * top right with the info column anchored to its left. As an audio UI action it switches the
 * cover's center icon with playback state.
 */
package com.tencent.calvaza.storeSearch.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIResHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable
import com.tencent.calvaza.audio.player.AudioPlayUi
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fontsize.FontSizeManager.fontAdaptive
import com.tencent.calvaza.fontsize.FontSizeManager.toFontSize
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.shelfservice.model.ShelfBook
import com.tencent.calvaza.storesearchservice.domain.SearchBookInfo
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.bookcover.BookCoverView
import com.tencent.calvaza.ui.bookcover.WRImgLoaderFix
import com.tencent.calvaza.ui.booklistitem.BookListBaseItemView
import com.tencent.calvaza.ui.kotlin.AudioPlayUIAction
import com.tencent.calvaza.util.UIUtil

import org.jetbrains.anko.dip

/**
 * isMuti is read once at construction; it decides whether a checkbox exists and is kept in mIsMuti
 * so toggleCheckBox does nothing for rows built without one.
 */
@SuppressLint("ViewConstructor")
class SmallSearchBookResultListItem(
        context: Context,
        isMuti: Boolean = false) : BookListBaseItemView(context), AudioPlayUIAction {
    private val mTitleContainer by bindView<LinearLayout>(R.id.book_list_base_book_title_container)
    /**
     * Null unless the row was built with isMuti true; every checkbox method uses safe calls and so
     * does nothing without it.
     */
    private var mCheckBox: ImageView? = null
    /**
     * Created the first time the sold-out label must be shown; until then hiding it does nothing.
     */
    private var mOuterTextView: TextView? = null
    private var mIsMuti = isMuti
    /**
     * Set by the owner; for a lecture book, render(SearchBookInfo, ...) makes a cover tap call it
     * with this row as the AudioPlayUi.
     */
    var onLectureListenClick: ((audioAction: AudioPlayUi) -> Unit)? = null
    override var mAudioId = ""

    init {
        if (isMuti) {
            initCheckBox()
        }
    }

    /**
     * The checkbox gets a generated id first because mInfoWrap is then placed LEFT_OF that id,
     * after its ALIGN_PARENT_RIGHT rule is cleared with 0, so the text stops short of the box
     * instead of running under it.
     */
    private fun initCheckBox() {
        mCheckBox = ImageView(context)
        mCheckBox?.let {
            it.id = QMUIViewHelper.generateViewId()
            val checkBoxDrawable = QMUIResHelper.getAttrDrawable(context, com.tencent.qbar.R.attr.qmui_skin_support_s_checkbox)
            it.setImageDrawable(checkBoxDrawable)
            val chkParam = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            chkParam.topMargin = UIUtil.dpToPx(14)
            chkParam.leftMargin = UIUtil.dpToPx(12)
            chkParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
            chkParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
            addView(it, chkParam)
            val params = mInfoWrap.layoutParams as RelativeLayout.LayoutParams
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0)
            params.addRule(RelativeLayout.LEFT_OF, it.id)
        }
    }

    /**
     * Builds the small rounded grey 9sp label and appends it to the title container 12dp after the
     * title; the null check keeps it to one label per row however often it is shown.
     */
    private fun makeSureOuterView() {
        if (mOuterTextView == null) {
            mOuterTextView = TextView(context)
            val drawable = QMUIRoundButtonDrawable()
            drawable.setIsRadiusAdjustBounds(true)
            drawable.setBgData(ColorStateList.valueOf(ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.app_bg_lighten)))
            mOuterTextView?.apply {
                background = drawable
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f)
                setTextColor(ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_gray_6))
                setPadding(QMUIDisplayHelper.dpToPx(8), QMUIDisplayHelper.dpToPx(3), QMUIDisplayHelper.dpToPx(8), UIUtil.dpToPx(3))
                setText(R.string.book_outer_description)
                val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                layoutParams.leftMargin = UIUtil.dpToPx(12)
                mTitleContainer.addView(this, layoutParams)
            }
        }
    }

    /**
     * Once the base class has created the intro view, its text size follows the font-size setting
     * from 12 and spannable press handling is turned on.
     */
    override fun inflateIntroTextViewIfNeed() {
        super.inflateIntroTextViewIfNeed()
        mBookIntroView?.let {
            it.fontAdaptive {
                setTextSize(12f.toFontSize())
            }
            it.pressSpannableStringAutomatically = true
        }
    }

    /**
     * Shrinks the cover to the search cover dimens with the search right margin, and gives the
     * title a 16 and the author a 12 adaptive text size.
     */
    override fun initViews() {
        super.initViews()
        with(mBookCoverView) {
            val params = layoutParams
            params.width = this@SmallSearchBookResultListItem.dimen(com.tencent.calvaza.qr.R.dimen.search_book_cover_width)
            params.height = this@SmallSearchBookResultListItem.dimen(com.tencent.calvaza.qr.R.dimen.search_book_cover_height)
            (params as ViewGroup.MarginLayoutParams).marginEnd = this@SmallSearchBookResultListItem.dimen(com.tencent.calvaza.qr.R.dimen.search_book_cover_margin_right)
            layoutParams = params
        }

        with(mBookTitleView) {
            fontAdaptive {
                setTextSize(16f.toFontSize())
            }
            pressSpannableStringAutomatically = true
        }
        with(mBookAuthorView) {
            fontAdaptive {
                setTextSize(12f.toFontSize())
            }
            pressSpannableStringAutomatically = true
        }
    }

    /**
     * True only when the row is enabled, has a checkbox and that box is selected; a disabled row
     * reports false even with the box ticked.
     */
    fun isCheckBoxSelected(): Boolean {
        if (isEnabled) {
            mCheckBox?.let {
                if (it.isSelected) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * The audio callbacks only switch the cover's center icon: 3 while loading, 2 once started, 1
     * when paused or stopped; render resets it to 0.
     */
    override fun loading(elapsedInMill: Int) {
        mBookCoverView.showCenterIcon(3)
    }

    override fun onPaused(elapsedInMill: Int) {
        mBookCoverView.showCenterIcon(1)
    }

    /**
     * Fills only cover, title and author; the keyword and highlight list are not used, and the
     * rating, intro and outer label keep whatever state they had.
     */
    fun render(shelfBook: ShelfBook, searchKeyword: String, highLightParts: List<String>?) {
        mBookCoverView.renderCover(shelfBook)
        mBookTitleView.text = shelfBook.getTitle()
        mBookAuthorView.text = shelfBook.getAuthor()
    }

    /**
     * Only fades the checkbox to half opacity; its selection is left as it was.
     */
    fun setCheckBoxDisabled(disabled: Boolean) {
        mCheckBox?.alpha = if(disabled) 0.5f else 1f
    }

    fun setCheckBoxSelected(selected: Boolean) {
        mCheckBox?.isSelected = selected
    }

    /** The property form of setCheckBoxSelected (false while there is no checkbox). */
    var checkBoxSelected: Boolean
        get() = mCheckBox?.isSelected == true
        /**
         * The JVM name keeps this setter from clashing with the setCheckBoxSelected(Boolean)
         * function, which would otherwise have the same signature.
         */
        @JvmName("setCheckBoxSelectedValue") set(value) {
            setCheckBoxSelected(value)
        }

    /**
     * Hiding uses GONE so the label takes no room in the title row; hiding before it was ever
     * created does nothing.
     */
    fun showOuterView(toShow: Boolean) {
        if (toShow) {
            makeSureOuterView()
            mOuterTextView?.visibility = View.VISIBLE
        } else {
            mOuterTextView?.visibility = View.GONE
        }
    }

    override fun start(elapsedInMill: Int) {
        mBookCoverView.showCenterIcon(2)
    }

    override fun stop() {
        mBookCoverView.showCenterIcon(1)
    }

    /**
     * INVISIBLE rather than GONE keeps the checkbox's space, so mInfoWrap, laid out LEFT_OF it,
     * keeps the same width whether the box shows or not.
     */
    fun toggleCheckBox(show: Boolean) {
        if (mIsMuti) {
            mCheckBox?.visibility = if(show) View.VISIBLE else View.INVISIBLE
        }
    }

    fun render(searchBookInfo: SearchBookInfo, searchKeyword: String, highLightParts: List<String>?) {
        val bookInfo = searchBookInfo.bookInfo
        val mpContentWrapper = searchBookInfo.mpContentInfo

        // A content picture URL takes the cover over the book's own cover image.
        if (mpContentWrapper?.pic_url != null) {
            WRImgLoaderFix.getCover(context, mpContentWrapper.pic_url, Covers.Size.Small)
                    .intoCover(mBookCoverView.coverView)
        }else {
            mBookCoverView.renderCover(bookInfo)
        }
        BookCoverView.renderStoreBookCover(searchBookInfo, mBookCoverView)
        // The plain let, not ?.let, lets a null content title reach isNullOrEmpty, so it falls
        // back to the trimmed book title as an empty one does.
        val title = mpContentWrapper?.title.let {
            if (it.isNullOrEmpty()) {
                searchBookInfo.bookInfo.title.trim()
            }  else it
        }
        var author = ""
        var hasRating = false
        var showRating = false
        var introContent = ""
        var showIntro = false
        // A positive rating is only shown in the branch with neither content info.
        if (bookInfo.newRating > 0) {
            hasRating = true
        }
        // The abstract is shown as intro unless it is non-empty and the title already contains the keyword
        mpContentWrapper?.let {
            // The second line then shows the book title under the content title.
            if (!it.abs.isNullOrEmpty() && SearchBookInfo.isTitleContainKeyWord(it.title, it.keyword)) {
                author = bookInfo.title
            } else {
                showIntro = true
                introContent = it.abs ?: ""
            }
        } ?: run {
            // Without article content, a book content match decides: an abstract plus the keyword
            // in the book title keeps the author line; otherwise the abstract becomes the intro.
            val bookContent = searchBookInfo.bookContentInfo
            if (bookContent != null) {
                if (!bookContent.abs.isNullOrEmpty() && SearchBookInfo.isTitleContainKeyWord(bookInfo.title, bookContent.keyword)) {
                    author = bookInfo.author?.trim() ?: ""
                } else {
                    introContent = bookContent.abs ?: ""
                    showIntro = true
                }
            } else {
                // Plain book result: the trimmed author, and when newRating > 0 a " | " is
                // appended and the score view follows, e.g. "Author | " then the stars.
                author = bookInfo.author?.trim() ?: ""
                if (hasRating) {
                    author += " | "
                    showRating = true
                }
            }
        }

        if (showRating) {
            mRateScoreView.render(bookInfo, bookInfo.newRatingDetail, true)
            mRateScoreView?.visibility = View.VISIBLE
        } else {
            mRateScoreView?.visibility = View.GONE
        }
        // Both branches always set the margins, so a row rendered before keeps no old spacing: an
        // intro pulls the info column up to -2dp with a 4dp author gap, no intro gives 8dp and
        // 6dp.
        if (showIntro) {
            // Showing an intro also clears titleMatch on the search result object itself.
            searchBookInfo.titleMatch = false
            inflateIntroTextViewIfNeed()
            mInfoWrap.layoutParams = (mInfoWrap.layoutParams as RelativeLayout.LayoutParams).apply { topMargin = dip(-2) }
            (mBookAuthorContainer.layoutParams as LinearLayout.LayoutParams).topMargin = dip(4)
            mBookIntroView?.visibility = View.VISIBLE
        } else {
            mInfoWrap.layoutParams = (mInfoWrap.layoutParams as RelativeLayout.LayoutParams).apply { topMargin = dip(8) }
            (mBookAuthorContainer.layoutParams as LinearLayout.LayoutParams).topMargin = dip(6)
            mBookIntroView?.visibility = View.GONE
        }

        mBookTitleView.text = title
        if (showIntro) {
            // With an intro, the second line is the book title for article content or the trimmed
            // author otherwise, since that branch left author empty.
            mBookAuthorView.text = if (searchBookInfo.mpContentInfo != null) searchBookInfo.bookInfo.title else bookInfo.author?.trim() ?: ""
            // Relies on inflateIntroTextViewIfNeed above having created the intro view in this
            // same case.
            mBookIntroView!!.text = introContent
        } else {
            mBookAuthorView.text = author
        }
        // Lecture books never show the outer label and get a cover tap that hands this row to
        // onLectureListenClick. Other books show the label only when sold out, have cover clicks
        // turned off and show the trail icon for trail paper books.
        if (searchBookInfo.isLectureBook()) {
            showOuterView(false)
            mBookCoverView.setOnClickListener {
                onLectureListenClick?.invoke(this)
            }
            mBookCoverView.showCenterIcon(0)
        } else {
            if (BookHelper.isSoldOut(searchBookInfo.bookInfo)) {
                showOuterView(true)
            } else {
                showOuterView(false)
            }
            mBookCoverView.isClickable = false
            mBookCoverView.showCenterIcon(0)
            val showTrailIcon = (BookHelper.isTrailPaperBook(searchBookInfo.bookInfo)) && !searchBookInfo.isLectureBook()
            mBookCoverView.showTrailIcon(showTrailIcon)
        }
    }
}
