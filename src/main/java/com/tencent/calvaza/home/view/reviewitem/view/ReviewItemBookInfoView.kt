/*
 * Builds and fills the book section of a review list item. It shows a quoted-passage block and,
 * depending on the UI config, either a book card (cover, title, author) or a single "引自" source
 * line. The constructor builds the view tree once, choosing between the book card and the source
 * line, and then wires the click handlers. displayData then decides per review which sections are
 * visible, along with their padding, dividers and text. Clicks go to the BookInfoAreaListener set
 * through setAreaListener; until one is set, clicks do nothing.
 */
package com.tencent.calvaza.home.view.reviewitem.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.common.base.Strings
import com.qmuiteam.qmui.layout.IQMUILayout
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.layout.QMUIRelativeLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.review.ReviewUIHelper
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.view.item.ReviewUIConfig
import com.tencent.calvaza.ui.antitremble.AntiTrembleClickListener
import com.tencent.calvaza.ui.base.SeparatorTextView
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.bookcover.BookCoverView
import com.tencent.calvaza.ui.typeface.textview.SiYuanSongTiTextView
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.WRUIUtil
import moai.core.utilities.string.StringExtention
import org.jetbrains.anko.dip

/**
 * Exactly one of mBookInfoContainer and mQuoteFromTv is created, depending on
 * mUiConfig.isBookInfoNeedShow(), and the other stays null for the life of the view. Every later
 * use therefore goes through a null check or a safe call.
 */
@SuppressLint("ViewConstructor")
class ReviewItemBookInfoView(context: Context, private val mUiConfig: ReviewUIConfig) : ReviewItemAreaFrameLayout(context) {
    /**
     * Rounded vertical column that holds the quote block and, below it, either the book card or
     * the source line.
     */
    private val mInfoContainer: QMUILinearLayout
    /**
     * Quote block holding the chapter title row and the quoted text. It starts GONE, and
     * displayData shows it only when at least one of its children is visible.
     */
    private val mQuoteInfoLayout: LinearLayout
    private val mQuoteChapterTitleTv: TextView
    private val mQuoteBookContent: TextView
    private var mBookInfoContainer: QMUIRelativeLayout? = null
    private var mBookInfoCover: BookCoverView? = null
    private var mBookInfoTitle: TextView? = null
    private var mBookInfoAuthor: TextView? = null
    private var mQuoteFromTv: SeparatorTextView? = null
    private var mAreaListener: BookInfoAreaListener? = null
    private var mReview: Review? = null
    private val mBookContentPaddingHor: Int = getResources().getDimensionPixelOffset(R.dimen.review_list_item_quote_padding_hor)
    private val mBookContentPaddingTop: Int = getResources().getDimensionPixelOffset(R.dimen.review_list_item_quote_padding_top)
    /**
     * The fixed dip values (11 here, 15 for the top padding) sit beside dimension resources. This
     * mix is why displayData recomputes padding in dip units on every call.
     */
    private val mBookContentPaddingBottom: Int = dip(11)
    private val viewPaddingLeft = resources.getDimensionPixelOffset(R.dimen.review_time_line_common_left_margin)
    private val viewPaddingTop = dip(15)
    private val viewPaddingRight = resources.getDimensionPixelOffset(R.dimen.review_list_item_padding_horizontal)

    /**
     * Extends the common area listener with the two clicks this view reports: the book card, and
     * the quote content, which covers both the quote block and the source line.
     */
    interface BookInfoAreaListener : ReviewItemAreaListener {
        fun onClickBookInfoContainer()
        fun onClickBookQuoteContent()
    }

    init {
        //圆角裁切
        setBackgroundResource(R.drawable.s_review_list_item_bg)
        // Bottom padding is 0, and displayData later overwrites only the top padding per review.
        setPadding(viewPaddingLeft, viewPaddingTop, viewPaddingRight, 0)
        mInfoContainer = QMUILinearLayout(context)
        mInfoContainer.apply {
            setOrientation(LinearLayout.VERTICAL)
            setRadius(getResources().getDimensionPixelOffset(R.dimen.review_time_line_common_radius))
        }
        // The container must be added before its children are created so that they stack inside it
        // in order: quote first, then book card or source line.
        addView(mInfoContainer, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        //引用部分
        mQuoteInfoLayout = QMUILinearLayout(context)
        mQuoteInfoLayout.apply {
            setBackgroundResource(R.drawable.s_review_list_item_quote_bg)
            visibility = View.GONE
            setOrientation(LinearLayout.VERTICAL)
            setPadding(mBookContentPaddingHor, mBookContentPaddingTop, mBookContentPaddingHor, mBookContentPaddingBottom)
        }
        // chapter title
        mQuoteChapterTitleTv = WRTextView(context)
        // Single line with an end ellipsis, so a long chapter title is truncated to one row
        // instead of pushing the quote down.
        mQuoteChapterTitleTv.apply {
            isSingleLine = true
            visibility = View.GONE
            textSize = 15f
            setTextColor(ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_gray_2))
            ellipsize = TextUtils.TruncateAt.END
            setPadding(0, 0, 0, dip(5))
            setTypeface(null, Typeface.BOLD)
        }
        mQuoteInfoLayout.addView(mQuoteChapterTitleTv)
        // quote content
        mQuoteBookContent = WRTextView(context)
        // At most two lines with an end ellipsis. displayData later changes the size, colour and
        // spacing of this view per review type.
        mQuoteBookContent.apply {
            maxLines = 2
            visibility = View.GONE
            textSize = 15f
            setTextColor(ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_gray_4))
            setLineSpacing(dip(6).toFloat(), 1f)
            ellipsize = TextUtils.TruncateAt.END
        }
        val quoteContentParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // adjust for devices that wrongly apply line spacing after the last line
        if (WRUIUtil.getIsLastLineSpaceExtraError()) quoteContentParams.bottomMargin -= -mQuoteBookContent.lineSpacingExtra.toInt()
        mQuoteInfoLayout.addView(mQuoteBookContent, quoteContentParams)
        mInfoContainer.addView(mQuoteInfoLayout, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // This branch is fixed at construction, so changing the config afterwards has no effect on
        // an existing view.
        if (mUiConfig.isBookInfoNeedShow()) {
            //书籍信息
            mBookInfoContainer = QMUIRelativeLayout(ContextThemeWrapper(context, R.style.review_list_item_book_info_container), null, 0)
            mBookInfoContainer?.setClipChildren(false)
            mBookInfoContainer?.setClipToPadding(false)
            mInfoContainer.addView(mBookInfoContainer, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            mBookInfoCover = BookCoverView(context)
            // The id is set because the text column is placed with RIGHT_OF this id. Without it,
            // the rule would have nothing to anchor to.
            mBookInfoCover?.id = com.tencent.calvaza.qr.R.id.timeline_book_info_cover
            mBookInfoCover?.setCoverSize(Covers.Size.Small)
            val bookInfoCoverLp = RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.book_cover_width_in_timeline), resources.getDimensionPixelSize(R.dimen.book_cover_height_in_timeline))
            bookInfoCoverLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE)
            bookInfoCoverLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE)
            bookInfoCoverLp.rightMargin = resources.getDimensionPixelSize(R.dimen.review_list_item_book_info_cover_margin_right)
            mBookInfoContainer?.addView(mBookInfoCover, bookInfoCoverLp)
            val bookInfoRightContainer = LinearLayout(context)
            bookInfoRightContainer.setOrientation(LinearLayout.VERTICAL)
            val bookInfoParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Pinned to both the parent's right edge and the cover's right side, so the title
            // column stretches across the space left of the cover and is centred vertically with
            // it.
            bookInfoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
            bookInfoParams.addRule(RelativeLayout.RIGHT_OF, mBookInfoCover!!.id)
            bookInfoParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE)
            mBookInfoContainer?.addView(bookInfoRightContainer, bookInfoParams)
            mBookInfoTitle = SiYuanSongTiTextView(ContextThemeWrapper(context, R.style.review_list_item_book_info_title), null, 0)
            bookInfoRightContainer.addView(mBookInfoTitle, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            mBookInfoAuthor = SiYuanSongTiTextView(ContextThemeWrapper(context, R.style.review_list_item_book_info_author), null, 0)
            val bookInfoAuthorParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            bookInfoAuthorParams.topMargin = resources.getDimensionPixelSize(R.dimen.review_list_item_book_info_author_margin_top)
            bookInfoRightContainer.addView(mBookInfoAuthor, bookInfoAuthorParams)
        } else {
            mQuoteFromTv = SeparatorTextView(ContextThemeWrapper(context, R.style.review_list_item_quote_from), null, 0)
            mInfoContainer.addView(mQuoteFromTv, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        // Must run after both branches above, because it attaches listeners only to whichever of
        // the book card or source line was created.
        initEvent()
    }

    private fun initEvent() {
        // Anti-tremble listeners guard against repeated taps; mAreaListener is read at click time,
        // so a listener set later still receives clicks.
        mBookInfoContainer?.setOnClickListener(object : AntiTrembleClickListener() {
            override fun onAntiTrembleClick(view: View): Boolean {
                mAreaListener?.onClickBookInfoContainer()
                return false
            }
        })
        mQuoteInfoLayout.setOnClickListener(object : AntiTrembleClickListener() {
            override fun onAntiTrembleClick(view: View): Boolean {
                mAreaListener?.onClickBookQuoteContent()
                return false
            }
        })
        mQuoteFromTv?.setOnClickListener(object : AntiTrembleClickListener() {
            override fun onAntiTrembleClick(view: View): Boolean {
                mAreaListener?.onClickBookQuoteContent()
                return false
            }
        })
    }

    /**
     * Recomputes every section's visibility on each call, so the view can be filled again with a
     * different review without keeping the earlier review's sections.
     */
    fun displayData(review: ReviewWithExtra) {
        mReview = review
        // Reviews of type 16, 18 or 23 get no top padding, square top corners, no quote block and
        // no source line.
        val shouldRemoveTopPadding = review.type == 16 || review.type == 18 || review.type == 23
        // setup top padding
        var topPadding: Int
        // Example: an audio review gets 14dp, and a non-audio review with a blank title and blank
        // content gets 12dp. Any other review keeps viewPaddingTop, which is 15dp.
        if (shouldRemoveTopPadding) {
            topPadding = 0
        } else if (ReviewUIHelper.isAudioReview(review)) {
            topPadding = dip(14)
        } else {
            topPadding = viewPaddingTop
            val title = review.title
            if (title == null || title.isBlank()) {
                val content = review.content
                if (content == null || content.isBlank()) {
                    topPadding = dip(12)
                }
            }
        }
        QMUIViewHelper.setPaddingTop(this, topPadding)
        val hideRadiusSide = if (shouldRemoveTopPadding) IQMUILayout.HIDE_RADIUS_SIDE_TOP else IQMUILayout.HIDE_RADIUS_SIDE_NONE
        // For the three types above, the top corners are drawn square and only the bottom corners
        // stay rounded.
        mInfoContainer.setHideRadiusSide(hideRadiusSide)
        val notTypeUnderline = review.type != 9
        val isChapterInfoReview = ReviewUIHelper.isChapterInfoReview(review)
        //如果是书籍和书籍划线笔记显示书籍信息
        val isShowBookInfo = mUiConfig.isBookInfoNeedShow() && mBookInfoContainer != null && review.book != null && notTypeUnderline
        var hasQuoteContent = false
        //是划线笔记或者推荐书籍类型，显示划线内容
        var hasChapterTitle = false
        if ( ! shouldRemoveTopPadding) {
            val book = review.book
            if (book != null) {
                val chapterTitle = ReviewUIHelper.getChapterTitle(context, review)
                val replaceChapterTitle = chapterTitle?.let { StringExtention.replaceObjcharater(it) }
                val range = review.range
                // The quoted text is used only when abs is non-empty and either the range contains
                // a dash after its first character or it is a chapter-info review. For example,
                // "12-40" qualifies, while "-5" (dash at index 0) and a null range do not.
                if ( ! Strings.isNullOrEmpty(review.abs) && ((range != null && (range.indexOf("-") > 0)) || isChapterInfoReview)) {
                    mQuoteBookContent.text = StringExtention.replaceObjcharater(UIUtil.formatParagraphString(review.abs, false))
                    mQuoteBookContent.visibility = View.VISIBLE
                    hasQuoteContent = true
                } else if (isShowBookInfo && !replaceChapterTitle.isNullOrEmpty()) {
                    mQuoteBookContent.visibility = View.VISIBLE
                    mQuoteBookContent.text = "来自 $replaceChapterTitle"
                    hasQuoteContent = true
                }
                // Chapter-info reviews use 13f text, gray_5 and 4dp line spacing; all others are
                // reset to 15f, gray_4 and 6dp. Both cases are set every time, so a reused view
                // does not keep the other style.
                mQuoteBookContent.setTextSize(if (isChapterInfoReview) 13f else 15f)
                mQuoteBookContent.setTextColor(ContextCompat.getColor(context, if (isChapterInfoReview) com.tencent.calvaza.qr.R.color.config_color_gray_5 else com.tencent.calvaza.qr.R.color.config_color_gray_4))
                mQuoteBookContent.setLineSpacing(dip(if (isChapterInfoReview) 4 else 6).toFloat(), 1f)
                var quotePadTop = mBookContentPaddingTop
                if (isChapterInfoReview) {
                    // Chapter-info reviews get 2dp of extra top padding in the quote block; for
                    // example, the top padding becomes the dimension value plus dip(2).
                    quotePadTop += dip(2)
                }
                mQuoteInfoLayout.setPadding(mBookContentPaddingHor, quotePadTop, mBookContentPaddingHor, mBookContentPaddingBottom)
                // The chapter title row is shown for chapter-info reviews even when no quoted text
                // qualified above, which keeps the quote block visible through hasChapterTitle.
                if (isChapterInfoReview) {
                    hasChapterTitle = true
                    mQuoteChapterTitleTv.visibility = View.VISIBLE
                    mQuoteChapterTitleTv.text = replaceChapterTitle
                }
            }
        }
        // Views not chosen above are hidden explicitly, because they may still be visible from a
        // previous call.
        if ( ! hasQuoteContent) {
            mQuoteBookContent.visibility = View.GONE
        }
        if ( ! hasChapterTitle) mQuoteChapterTitleTv.visibility = View.GONE
        // The quote block is hidden only when both its title row and its text are hidden.
        if ( ! hasChapterTitle && ! hasQuoteContent) {
            mQuoteInfoLayout.visibility = View.GONE
        } else {
            mQuoteInfoLayout.visibility = View.VISIBLE
        }
        if (mBookInfoContainer !== null) {
            if (isShowBookInfo) {
                val book = review.book
                mBookInfoContainer?.visibility = View.VISIBLE
                // When nothing is quoted above the card, the divider gets zero insets and zero
                // thickness. Otherwise it is a thickness-1 line inset on both sides by the quote's
                // horizontal padding, so it lines up with the quoted text.
                if (!hasQuoteContent && !shouldRemoveTopPadding) {
                    mBookInfoContainer?.onlyShowTopDivider(0, 0, 0, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_separator))
                } else {
                    val quoteHorizontalPadding = resources.getDimensionPixelSize(R.dimen.review_list_item_quote_padding_hor)
                    mBookInfoContainer?.onlyShowTopDivider(quoteHorizontalPadding, quoteHorizontalPadding, 1, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_separator))
                }
                mBookInfoCover?.renderCover(book)
                mBookInfoTitle?.setText(book.title)
                mBookInfoAuthor?.setText(book.author)
            } else {
                mBookInfoContainer?.visibility = View.GONE
            }
        }
        // Applies only when the config hides the book card, which is the case where mQuoteFromTv
        // was built, and only when the review has a book and is not one of the three types above.
        val needShowRefFrom = ! shouldRemoveTopPadding && ! mUiConfig.isBookInfoNeedShow() && review.book != null && mQuoteFromTv != null
        if (mQuoteFromTv !== null) {
            // Hidden first, then shown again only when a non-empty chapter title is found, so a
            // review without a chapter leaves no stale source line.
            mQuoteFromTv?.visibility = View.GONE
            if (needShowRefFrom) {
                val chapterTitle = ReviewUIHelper.getChapterTitle(context, review)
                if ( ! Strings.isNullOrEmpty(chapterTitle)) {
                    mQuoteFromTv?.visibility = View.VISIBLE
                    // The divider follows the same rule as the book card's: a thickness-1, inset
                    // line under quoted text, or zero insets and zero thickness when there is no
                    // quote.
                    if (hasQuoteContent) {
                        val quoteHorizontalPadding = resources.getDimensionPixelSize(R.dimen.review_list_item_quote_padding_hor)
                        mQuoteFromTv?.onlyShowTopDivider(quoteHorizontalPadding, quoteHorizontalPadding, 1, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_separator))
                    } else {
                        mQuoteFromTv?.onlyShowTopDivider(0, 0, 0, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_separator))
                    }
                    mQuoteFromTv?.text = "引自 ${StringExtention.replaceObjcharater(chapterTitle)}"
                }
            }
        }
    }

    /**
     * Passes the release on to the cover view. When the config left the book card unbuilt, the
     * cover is null and this does nothing.
     */
    fun recycle() {
        mBookInfoCover?.recycle()
    }

    /**
     * Stores the listener both as the common area listener and as the book-specific one used by
     * the click handlers. Passing null stops both kinds of clicks from being reported.
     */
    fun setAreaListener(areaListener: BookInfoAreaListener?) {
        mCommonAreaListener = areaListener
        this.mAreaListener = areaListener
    }

}
