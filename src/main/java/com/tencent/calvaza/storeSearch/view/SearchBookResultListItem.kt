/*
 * A list row, built on BookListBaseItemView, that shows one store search result: cover, title,
 * author, a shelf-status line, an optional count badge, an optional outer-book label and, in
 * multi-select mode, a checkbox. The checkbox, badge and label are built lazily the first time
 * they are needed and are added to the row or the title container. Later calls only switch their
 * visibility. render(SearchBookInfo, Boolean) sets all of these parts from one result.
 * render(Book, ...) fills only the cover, title and author. initViews sizes the cover, sets the
 * fonts and creates the intro view, which render and setPressed later read with !!.
 */
package com.tencent.calvaza.storeSearch.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIResHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.store.cursor.BookListViewHelper
import com.tencent.calvaza.storesearchservice.domain.SearchBookInfo
import com.tencent.calvaza.storeservice.domain.BookIntegration
import com.tencent.calvaza.ui.StateListDrawableTextView
import com.tencent.calvaza.ui.toStateList
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.bookcover.BookCoverView
import com.tencent.calvaza.ui.bookcover.WRImgLoaderFix
import com.tencent.calvaza.ui.booklistitem.BookListBaseItemView
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.WRUIUtil
import kotlin.jvm.JvmOverloads
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.sp
import org.jetbrains.anko.textColor
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalPadding

/**
 * isMuti is fixed at construction. Only true builds mCheckBox, so every checkbox method below does
 * nothing on rows built without it.
 */
class SearchBookResultListItem @JvmOverloads constructor(context: Context, isMuti: Boolean = false) : BookListBaseItemView(context) {

    private lateinit var mReadingCountView: StateListDrawableTextView
    private lateinit var mOuterTextView: TextView
    private lateinit var mCheckBox: ImageView
    /**
     * Resolved by bindView from the base layout id; the count badge and outer label are added into
     * this container.
     */
    private val mTitleContainer: LinearLayout by bindView(R.id.book_list_base_book_title_container)
    private var mIsMuti: Boolean = false

    init {
        mIsMuti = isMuti
        if (isMuti) {
            initCheckBox()
        }
    }

    /**
     * Puts the checkbox at the row's top right with a 14dp top margin and a 12dp left margin.
     */
    private fun initCheckBox() {
        mCheckBox = ImageView(context)
        mCheckBox.id = QMUIViewHelper.generateViewId()
        mCheckBox.setImageDrawable(QMUIResHelper.getAttrDrawable(context, com.tencent.qbar.R.attr.qmui_skin_support_s_checkbox))
        val params = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.topMargin = UIUtil.dpToPx(14)
        params.leftMargin = UIUtil.dpToPx(12)
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
        addView(mCheckBox, params)
        (mInfoWrap.layoutParams as RelativeLayout.LayoutParams).let {
            it.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0)
            it.addRule(RelativeLayout.LEFT_OF, mCheckBox.id)
        }
    }

    fun isCheckBoxSelected(): Boolean {
        // A disabled row never counts as selected, even if its checkbox was set, and a row without
        // a checkbox always returns false.
        if (isEnabled && ::mCheckBox.isInitialized && mCheckBox.isSelected) {
            return true
        }
        return false
    }

    /**
     * Builds the outer-book label on the first call only; later calls return at once, so its text,
     * 9sp size and rounded background are set a single time.
     */
    private fun makeSureOuterView() {
        if (!::mOuterTextView.isInitialized) {
            mOuterTextView = TextView(context)
            val rich = QMUIRoundButtonDrawable()
            rich.setIsRadiusAdjustBounds(true)
            rich.setBgData(ColorStateList.valueOf(ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.app_bg_lighten)))
            mOuterTextView.background = rich
            mOuterTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f)
            mOuterTextView.setTextColor(ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_gray_6))
            mOuterTextView.setPadding(QMUIDisplayHelper.dpToPx(8), QMUIDisplayHelper.dpToPx(3), QMUIDisplayHelper.dpToPx(8), UIUtil.dpToPx(3))
            mOuterTextView.setText(R.string.book_outer_description)
            val params = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.leftMargin = UIUtil.dpToPx(12)
            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE)
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
            mTitleContainer.addView(mOuterTextView, params)
        }
    }

    /**
     * Fills only the cover, title and author; the intro line, badge and outer label keep whatever
     * state an earlier render left.
     */
    fun render(book: Book, itemType: BookListViewHelper.BookItemViewType) {
        mBookCoverView.renderCover(book)
        if (book is BookIntegration) {
            renderStoreBookCover(book, mBookCoverView)
        }
        mBookTitleView.text = book.title
        mBookAuthorView.text = book.author
    }


    private fun makeSureRightTopCountView() {
        if (!::mReadingCountView.isInitialized) {
            val stateListDrawableTextView = StateListDrawableTextView(context)
            gravity = Gravity.CENTER_VERTICAL
            stateListDrawableTextView.position = StateListDrawableTextView.DrawablePosition.Left
            stateListDrawableTextView.textView.typeface = FontRepo.getTypefaceIfReady("CalvaZaLS-Medium.otf")
            stateListDrawableTextView.textView.textSize = 10f
            stateListDrawableTextView.textView.topPadding = stateListDrawableTextView.context.sp(1)

            // Reuses the icon's existing layout params and makes the icon square, with both sides
            // taken from one dimen.
            val layoutParams = stateListDrawableTextView.imageView.layoutParams
            val imgSize = stateListDrawableTextView.context.dimen(R.dimen.bookstore_bookItem_readingCount_icon_size)
            layoutParams.height = imgSize
            layoutParams.width = imgSize
            stateListDrawableTextView.imageView.layoutParams = layoutParams
            val rich = QMUIRoundButtonDrawable()
            rich.setIsRadiusAdjustBounds(true)
            // The border width comes from the list divider height and its colors from a color
            // state list, so the outline can follow the view state.
            rich.setStrokeData(stateListDrawableTextView.context.dimen(com.tencent.qbar.R.dimen.list_divider_height), ContextCompat.getColorStateList(stateListDrawableTextView.context, R.color.s_bookstore_readcount_border))
            stateListDrawableTextView.background = rich
            stateListDrawableTextView.setPadding(stateListDrawableTextView.context.dip(7), stateListDrawableTextView.context.dip(2), stateListDrawableTextView.context.dip(8), stateListDrawableTextView.context.dip(2))
            val params = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.leftMargin = stateListDrawableTextView.context.dip(16)
            stateListDrawableTextView.layoutParams = params
            mReadingCountView = stateListDrawableTextView
            // The badge is appended to the end of the title container, after the title views that
            // are already there.
            mTitleContainer.addView(mReadingCountView)
        }
    }

    private fun renderStoreBookCover(bookIntegration: BookIntegration, bookCoverView: BookCoverView) = with(bookCoverView) {
        if (bookIntegration.isLectureBook) {
            showCenterIcon(0)
        } else {
            showCenterIcon(0)
        }
        // Outer books that are not lecture books get a half-transparent cover. Every other case
        // sets alpha back to 1, because a reused row may still hold 0.5 from an earlier book.
        if (BookHelper.isOuterBook(bookIntegration, bookIntegration.bookExtra) && !bookIntegration.isLectureBook) {
            coverView.alpha = 0.5f
        } else {
            coverView.alpha = 1.0f
        }
    }

    fun render(searchBookInfo: SearchBookInfo, inMyShelf: Boolean) {
        val bookInfo = searchBookInfo.bookInfo
        // Loads the small cover size directly into the inner cover image view.
        WRImgLoaderFix.getCover(context, searchBookInfo.bookInfo.cover, Covers.Size.Small)
                .intoCover(mBookCoverView.coverView)
        BookCoverView.renderStoreBookCover(searchBookInfo, mBookCoverView)
        // The trail icon shows only for a trail paper book that is not a lecture book.
        mBookCoverView.showTrailIcon(BookHelper.isTrailPaperBook(searchBookInfo.bookInfo) && !searchBookInfo.isLectureBook())
        mBookTitleView.text = bookInfo.title
        mBookAuthorView.text = bookInfo.author?.trim()
        // A book already on the shelf shows added_shelf in the disabled color on a transparent
        // background. Otherwise the line is enabled again and gets the state-list text color, the
        // transparent-to-black background and underlined add_to_shelf text.
        if (inMyShelf) {
            mBookIntroView!!.text = resources.getString(R.string.added_shelf)
            mBookIntroView!!.textColor = ContextCompat.getColor(context, com.tencent.qbar.R.color.disabled)
            mBookIntroView!!.setBackgroundColor(Color.TRANSPARENT)
        } else {
            mBookIntroView!!.isEnabled = true
            mBookIntroView!!.setTextColor(ContextCompat.getColorStateList(context, com.tencent.qbar.R.color.eink_s_normal_text_color_without_disable))
            mBookIntroView?.setBackground((ColorDrawable(Color.TRANSPARENT)).toStateList(ColorDrawable(Color.BLACK)))
            SpannableString(resources.getString(R.string.add_to_shelf)).apply {
                // The span runs from 0 to length, so the whole string is underlined.
                setSpan(UnderlineSpan(), 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }.let {
                mBookIntroView?.text = it
            }
        }
        // Lecture books show a listen count and hide the outer label. A sold-out book shows the
        // label and hides both the badge and the intro line. Any other book hides the label and
        // shows its reading count.
        if (searchBookInfo.isLectureBook()) {
            showListeningCount(true, searchBookInfo.listenCount)
            showOuterView(false)
        } else {
            if (BookHelper.isSoldOut(searchBookInfo.bookInfo)) {
                showOuterView(true)
                showReadingCount(false, 0)
                mBookIntroView?.visibility = View.GONE
            } else {
                showOuterView(false)
                showReadingCount(true, searchBookInfo.readingCount)
            }
            // For non-lecture books the cover stops taking clicks and its center icon is set with
            // 0.
            mBookCoverView.isClickable = false
            mBookCoverView.showCenterIcon(0)
        }
    }


    /**
     * Sets the cover to 56x81dp with a 16dp right margin and 10dp vertical padding on the row. The
     * title is set to 15 and the author and intro to 11, each through
     * FontSizeManager.fontAdaptive.
     */
    override fun initViews() {
        super.initViews()
        setBackgroundResource(com.tencent.qbar.R.drawable.eink_s_normal_bg_drawable)
        verticalPadding = context.dip(10)
        val layoutParams = mBookCoverView.layoutParams
        layoutParams.width=context.dip(56)
        layoutParams.height=context.dip(81)
        mBookCoverView.layoutParams =layoutParams
        (mBookCoverView.layoutParams as ViewGroup.MarginLayoutParams).let {
            it.rightMargin = context.dip(16)
        }
        FontSizeManager.fontAdaptive(mBookTitleView) {
            this.textSize = FontSizeManager.toFontSize(15.0f)
        }
        mBookTitleView.pressSpannableStringAutomatically = true
        FontSizeManager.fontAdaptive(mBookAuthorView) {
            this.textSize = FontSizeManager.toFontSize(11.0f)
        }
        mBookAuthorView.pressSpannableStringAutomatically = true
        (mBookAuthorContainer.layoutParams as ViewGroup.MarginLayoutParams).let {
            it.topMargin = context.dip(4)
        }
        // Must run before the block below and before any render, since the intro view is read with
        // !! elsewhere.
        inflateIntroTextViewIfNeed()
        mBookIntroView?.let {
            it.typeface = Typeface.DEFAULT_BOLD
            FontSizeManager.fontAdaptive(it) {
                this.textSize = FontSizeManager.toFontSize(11.0f)
            }
            it.pressSpannableStringAutomatically = true
            // The background is built from a transparent and a black drawable through toStateList;
            // render sets the same background again in its not-on-shelf branch.
            it.setBackground((ColorDrawable(Color.TRANSPARENT)).toStateList(ColorDrawable(Color.BLACK)))
        }
    }

    /**
     * Only dims the checkbox to half opacity; the checkbox's enabled state is left unchanged.
     */
    fun setCheckBoxDisabled(disabled: Boolean) {
        if (::mCheckBox.isInitialized) {
            mCheckBox.alpha = if (disabled) 0.5f else 1.0f
        }
    }

    fun setCheckBoxSelected(selected: Boolean) {
        if (::mCheckBox.isInitialized) {
            mCheckBox.isSelected = selected
        }
    }

    /**
     * Passes the row's pressed state on to the intro view so that its state-list color and
     * background follow a press on the row; this throws if initViews did not create that view.
     */
    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        mBookIntroView!!.isPressed = pressed
    }

    /**
     * The badge shows only when toShow is true and count is above 0; zero or negative counts hide
     * it if it exists. For example, 9999 is shown as "9999". From 10000 up, the number goes
     * through WRUIUtil.getFormatNumber and is followed by 万, passed to makeBigSizeSpannableString
     * with 9sp and a bold typeface.
     */
    private fun showRightTopCountView(toShow: Boolean, count: Int, icon: Int) {
        if (toShow && count > 0) {
            makeSureRightTopCountView()
            mReadingCountView.visibility = View.VISIBLE
            mReadingCountView.setDrawable(icon)
            if (count >= 10000) {
                val countStr = WRUIUtil.getFormatNumber(count, true)
                mReadingCountView.text = UIUtil.makeBigSizeSpannableString("${countStr}%s", context.sp(9), 0, Typeface.DEFAULT_BOLD, "万")
            } else {
                mReadingCountView.text = count.toString()
            }
            mReadingCountView.drawableMargin = context.dip(2)
        } else {
            if (::mReadingCountView.isInitialized) {
                mReadingCountView.visibility = View.GONE
            }
        }
    }

    /**
     * The comment, listening and reading counts all share the one badge view, so whichever call
     * comes last sets its icon and text.
     */
    fun showCommentCount(toShow: Boolean, count: Int) {
        showRightTopCountView(toShow, count, R.drawable.icon_book_information_comment)
    }

    fun showListeningCount(toShow: Boolean, count: Int) {
        showRightTopCountView(toShow, count, R.drawable.icon_general_reading_user)
    }

    /**
     * Hiding never creates the label; the first request to show it builds it.
     */
    fun showOuterView(toShow: Boolean) {
        if (!toShow) {
            if (::mOuterTextView.isInitialized) {
                mOuterTextView.visibility = View.GONE
            }
        } else {
            makeSureOuterView()
            mOuterTextView.visibility = View.VISIBLE
        }
    }

    fun showReadingCount(toShow: Boolean, readingCount: Int) {
        showRightTopCountView(toShow, readingCount, R.drawable.icon_general_reading_user)
    }

    /**
     * Uses INVISIBLE rather than GONE, so the checkbox keeps its space and the info block anchored
     * LEFT_OF it keeps the same width.
     */
    fun toggleCheckBox(show: Boolean) {
        if (mIsMuti) {
            if (::mCheckBox.isInitialized) {
                if (show) {
                    mCheckBox.visibility = View.VISIBLE
                } else {
                    mCheckBox.visibility = View.INVISIBLE
                }
            }
        }
    }
}
