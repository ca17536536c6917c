/*
 * Builds the top of a book detail screen: a cover beside a column of title, author, current
 * readers, an optional rank list badge, a folded intro and an optional buy, subscribe and chapter
 * row, with optional reading info and rating rows below. A config object passed at construction
 * decides which optional child views are created; those not created stay null, and every later use
 * goes through a null check. Callers call render with a book, its extras and related reading data,
 * which runs one render step per child and then sets the cover and buy state for outer, sold-out
 * or normal books. Taps on every child are forwarded to one ActionListener, which is also handed
 * to the reading info and rating rows. onMeasure shifts the author and right column margins to
 * suit how many lines the title wraps to.
 */
package com.tencent.calvaza.book.detail.view

import com.tencent.calvaza.util.ArrowSpanBuilder
import com.tencent.calvaza.util.DrawableUtils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.qqface.QMUIQQFaceView
import com.tencent.calvaza.R
import com.tencent.calvaza.book.domain.AuthorSegmentForShow
import com.tencent.calvaza.bookDetail.view.BookCurrentReadingView
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.imgloader.WRImageViewTarget
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.model.customize.RankList
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.reader.container.view.RatingItemView
import com.tencent.calvaza.readingstatservice.model.BookRelated
import com.tencent.calvaza.readingstatservice.model.ReadingListeningCounts
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.RatioImageView
import com.tencent.calvaza.ui.bookcover.BookCoverView
import com.tencent.calvaza.ui.qqface.WRAlphaQQFaceView
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import com.tencent.calvaza.ui.typeface.textview.SiYuanSongTiBoldTextView
import com.tencent.calvaza.util.BonusHelper
import com.tencent.calvaza.util.WRUIUtil

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent

/**
 * The constructor's config argument defaults to a fresh config built from the same context and is
 * read only while the init block builds the view tree.
 */
open class BaseDetailHeaderView(context: Context, mConfig: BaseDetailHeaderViewConfig = BaseDetailHeaderViewConfig(context)) : _QMUILinearLayout(context), AnkoLogger {
    /**
     * Horizontal content padding, reused as the gap between cover and text column and as the side
     * margins of the lower rows.
     */
    private val contentPaddingHor: Int = resources.getDimensionPixelOffset(2131165468)
    private val mCoverWidth: Int = resources.getDimensionPixelOffset(2131165398)
    private val mCoverHeight: Int = resources.getDimensionPixelOffset(2131165355)

    /**
     * The setter also pushes the listener into the reading info and rating rows, which are created
     * in init, so assigning it at any time after construction reaches all children.
     */
    var actionListener: ActionListener? = null
        set(value) {
            field = value
            mBookReadingInfoItemView?.listener = value
            mRatingItemView?.listener = value
        }

    protected lateinit var mBookCoverView: BookCoverView

    protected lateinit var mBookName: TextView

    protected lateinit var mBookAuthor: TextView

    protected lateinit var mBookCurrentReadingView: BookCurrentReadingView

    protected lateinit var mBookDescription: WRQQFaceView

    protected lateinit var mRightViewGroup: ViewGroup

    /**
     * Read only in init to decide whether the intro gets a line-count listener; when true, the
     * intro taps only through its plain click listener.
     */
    protected open var showMoreInfoAlways: Boolean = true

    /**
     * Loaded lazily on the first call of renderSubScribeView(Boolean) that needs it, then reused.
     */
    private val mNotifyDrawable: Drawable? by lazy {
        DrawableUtils.getDrawable(context, R.drawable.detail_icon_notice)
    }

    private val mNotifySubscribedDrawable: Drawable? by lazy {
        DrawableUtils.getDrawable(context, R.drawable.detail_icon_notice_off)
    }

    /**
     * These optional views are created only when the matching config flag is set and stay null
     * otherwise.
     */
    protected var mRankListInfoView: RatioImageView? = null

    protected var mBookBuyView: BookInformationBuyView? = null

    protected var mBookSubScribe: TextView? = null

    protected var mBookChapter: TextView? = null

    protected var mBuyViewGroup: ViewGroup? = null

    protected var mBookReadingInfoItemView: BookReadingInfoItemView? = null

    protected var mRatingItemView: RatingItemView? = null

    /**
     * The outer and inner rows turn off child and padding clipping so that the negative margins
     * set below can draw children past their parent's bounds.
     */
    init {
        orientation = LinearLayout.VERTICAL
        setBackgroundColor(Color.WHITE)
        clipChildren = false
        clipToPadding = false
        linearLayout {
            setPadding(contentPaddingHor, dip(16), contentPaddingHor, 0)
            orientation = LinearLayout.HORIZONTAL
            clipChildren = false
            clipToPadding = false
            // The cover starts with a placeholder drawable and a fixed size from resources until
            // renderCover replaces it.
            mBookCoverView = ankoView({ BookCoverView(it) }, 0) {
                setBookCover(Drawables.cover())
                setOnClickListener { actionListener?.onClickBookCoverView() }
            }.lparams(mCoverWidth, mCoverHeight)

            mRightViewGroup = linearLayout {
                orientation = LinearLayout.VERTICAL
                mBookName = ankoView({ SiYuanSongTiBoldTextView(it) }, 0) {
                    textColor = ContextCompat.getColor(context, 2131099802)
                    textSize = 22.0f
                    setLineSpacing(dip(-2).toFloat(), 1.0f)
                }.lparams(matchParent, wrapContent)

                mBookAuthor = ankoView({ SiYuanSongTiBoldTextView(it) }, 0) {
                    textColor = ContextCompat.getColor(context, 2131099799)
                    textSize = 14.0f
                    singleLine = true
                    ellipsize = TextUtils.TruncateAt.END
                    setLineSpacing(dimen(2131165441).toFloat(), 1.0f)
                    gravity = Gravity.LEFT
                    setOnClickListener { actionListener?.goToProfile() }
                }.lparams(matchParent, wrapContent) {
                    topMargin = dip(6)
                }

                // Hidden until renderReadingInfo finds a positive reading count for the book.
                mBookCurrentReadingView = ankoView({ BookCurrentReadingView(it) }, 0) {
                    setChangeAlphaWhenPress(true)
                    visibility = View.GONE
                    onClickAvatarListView = {}
                    setOnClickListener {
                        // The view's own ifClickAvatarToGo flag chooses which of the two callbacks
                        // a tap reaches.
                        if (ifClickAvatarToGo) {
                            actionListener?.goToFriendReading()
                        } else {
                            actionListener?.goToReadingToday()
                        }
                    }
                }.lparams(matchParent, wrapContent) {
                    topMargin = dip(10)
                }

                if (mConfig.showRankListInfo) {
                    mRankListInfoView = ankoView({ RatioImageView(it) }, 0) {
                        // Start with a 3:1 width to height ratio; renderRankList replaces it with
                        // the loaded bitmap's own ratio.
                        ratio = 3.0f
                        setOnClickListener { actionListener?.onClickRankListInfo() }
                    }.lparams(wrapContent, dip(20)) {
                        topMargin = dip(10)
                    }
                }

                mBookDescription = ankoView({ WRAlphaQQFaceView(it) }, 0) {
                    setTextSize(resources.getDimensionPixelSize(2131165465))
                    setTextColor(ContextCompat.getColor(context, 2131099805))
                    setLineSpace(dip(1))
                    setMoreActionColor(ContextCompat.getColor(context, 2131099808))
                    setMoreActionText(resources.getString(2131690287))
                    // The intro is folded to two lines with an ellipsis; the more action text
                    // appears in the fold and reaches onShowMoreIntro through the listener below.
                    setMaxLine(2)
                    setEllipsize(TextUtils.TruncateAt.END)
                    setOnClickListener { actionListener?.onShowMoreIntro() }
                    if (!showMoreInfoAlways) {
                        setListener(object : QMUIQQFaceView.QQFaceViewListener {
                            override fun onCalculateLinesChange(lines: Int) {
                                // Taps on the intro are allowed only once it lays out to two or
                                // more lines, so a one-line intro does not open the full intro.
                                isEnabled = lines >= 2
                            }

                            override fun onMoreTextClick() {
                                actionListener?.onShowMoreIntro()
                            }
                        })
                    }
                }.lparams(matchParent, wrapContent) {
                    topMargin = dip(9)
                }

                // The row holding buy, subscribe and chapter exists only if at least one of its
                // three flags is set.
                if (mConfig.showBookBuyView || mConfig.showBookSubScribeView || mConfig.showBookChapter) {
                    mBuyViewGroup = linearLayout {
                        orientation = LinearLayout.HORIZONTAL
                        if (mConfig.showBookBuyView) {
                            mBookBuyView = ankoView({ BookInformationBuyView(it) }, 0) {
                                visibility = View.GONE
                                setOnClickListener { actionListener?.onClickBuyView() }
                            }.lparams(wrapContent, wrapContent) {
                                gravity = Gravity.CENTER_VERTICAL
                                rightMargin = dip(17)
                            }
                        }
                        if (mConfig.showBookSubScribeView) {
                            mBookSubScribe = ankoView({ QMUIAlphaTextView(it) }, 0) {
                                setChangeAlphaWhenPress(true)
                                setChangeAlphaWhenDisable(true)
                                text = resources.getString(2131689695)
                                textSize = 13.0f
                                textColor = ContextCompat.getColor(context, 2131099807)
                                visibility = View.GONE
                                setOnClickListener { actionListener?.onClickSubScribe() }
                            }.lparams(wrapContent, wrapContent) {
                                gravity = Gravity.CENTER_VERTICAL
                                rightMargin = dip(17)
                            }
                        }
                        if (mConfig.showBookChapter) {
                            mBookChapter = ankoView({ QMUIAlphaTextView(it) }, 0) {
                                setChangeAlphaWhenPress(true)
                                textSize = 13.0f
                                textColor = ContextCompat.getColor(context, 2131099807)
                                singleLine = true
                                ellipsize = TextUtils.TruncateAt.END
                                setOnClickListener { actionListener?.onClickChapter(true) }
                            }.lparams(wrapContent, wrapContent) {
                                gravity = Gravity.CENTER_VERTICAL
                            }
                        }
                    }.lparams(matchParent, wrapContent) {
                        topMargin = dip(5)
                        // The negative right margin lets this row reach into the outer row's right
                        // padding, giving its children the full width up to the edge.
                        rightMargin = -contentPaddingHor
                    }
                }
            }.lparams(0, wrapContent, 1.0f) {
                // With zero width and weight 1 the text column takes whatever width the cover
                // leaves; its top margin is overwritten in onMeasure.
                leftMargin = contentPaddingHor
                gravity = Gravity.CENTER_VERTICAL
                topMargin = dip(-3)
            }
        }.layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)

        // The reading info row gets the full config so it can apply its own flags.
        if (mConfig.showReadingInfo) {
            mBookReadingInfoItemView = ankoView({ BookReadingInfoItemView(it, mConfig) }, 0) {
                updateTheme(2131886081)
            }.apply {
                layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                    leftMargin = contentPaddingHor
                    rightMargin = contentPaddingHor
                    topMargin = dip(17)
                    bottomMargin = dip(3)
                }
            }
        }

        if (mConfig.showRatingItem) {
            mRatingItemView = ankoView({ RatingItemView(it, 13.0f, 17) }, 0) {
                setPadding(contentPaddingHor, dip(16), contentPaddingHor, dip(16))
                // Only a top divider is drawn across the row, in a color from resources.
                onlyShowTopDivider(0, 0, 1, ContextCompat.getColor(context, 2131099959))
            }.apply {
                layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                    topMargin = dip(20)
                }
            }
        }
    }

    val chapterIcon: Drawable? by lazy {
        DrawableUtils.getDrawable(context, 2131231822)
    }

    /**
     * Resets the rating row to zero each time the header leaves the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mRatingItemView?.setCurrentRating(0)
    }

    override fun onDraw(canvas: Canvas?) {
        // Layout trace: the messages are built but never printed
        if (Log.isLoggable(loggerTag, Log.INFO)) {
            val message = "robin mBookAuthor l: ${mBookAuthor.left}, t: ${mBookAuthor.top}, r: ${mBookAuthor.right}, b: ${mBookAuthor.bottom}"
        }
        if (Log.isLoggable(loggerTag, Log.INFO)) {
            val message = "robin mBookReadingInfoItemView l: ${mBookReadingInfoItemView?.left}, t: ${mBookReadingInfoItemView?.top}, r: ${mBookReadingInfoItemView?.right}, b: ${mBookReadingInfoItemView?.bottom}"
        }
        super.onDraw(canvas)
    }

    /**
     * The title's line count is known only after the first measure pass lays its text out, which
     * is why the margins are corrected afterwards and the pass repeated.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val lineCount: Int = mBookName.lineCount
        val moreThanTwoLines: Boolean = lineCount > 2
        // One title line gives author margin 6dp and column margin -3dp; two lines give 8dp and
        // -3dp; three or more give 8dp and -5dp.
        val authorTopMargin: Int = dip(if (lineCount > 1) 8 else 6)
        val rightTopMargin: Int = dip(if (moreThanTwoLines) -5 else -3)
        val authorLayoutParams = mBookAuthor.layoutParams as ViewGroup.MarginLayoutParams
        val rightLayoutParams = mRightViewGroup.layoutParams as ViewGroup.MarginLayoutParams
        var needRemeasure: Boolean = false
        if (authorLayoutParams.topMargin != authorTopMargin) {
            authorLayoutParams.topMargin = authorTopMargin
            needRemeasure = true
        }

        if (rightLayoutParams.topMargin != rightTopMargin) {
            rightLayoutParams.topMargin = rightTopMargin
            needRemeasure = true
        }

        // A second pass runs only when a margin actually changed, so later measures with the same
        // title line count take one pass.
        if (needRemeasure) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    /**
     * Used for outer books: the cover is disabled and the current-reading row and buy view are
     * hidden, overriding what the earlier render steps set.
     */
    private fun renderBookOuterView() {
        mBookCoverView.setEnabled(false, false)
        mBookCurrentReadingView.visibility = View.GONE
        mBookBuyView?.visibility = View.GONE
    }

    /**
     * Returns at once when the badge was not created by config.
     */
    private fun renderRankList(list: RankList?) {
        val rankListInfoView = mRankListInfoView ?: return
        val detailCoverUrl: String? = list?.rankListCover?.detailCoverUrl
        // A missing list, cover or URL, or an empty URL, hides the badge.
        if (!detailCoverUrl.isNullOrEmpty()) {
            rankListInfoView.visibility = View.VISIBLE
            WRImgLoader.getOriginal(context, detailCoverUrl).into(object : WRImageViewTarget(rankListInfoView) {
                override fun renderBitmap(imageView: ImageView, bitmap: Bitmap) {
                    super.renderBitmap(imageView, bitmap)
                    // The size check avoids dividing by zero; a 300 by 100 bitmap gives a ratio of
                    // 3.0.
                    if (imageView is RatioImageView && bitmap.width > 0 && bitmap.height > 0) {
                        imageView.ratio = bitmap.width.toFloat() / bitmap.height
                    }
                }
            })
        } else {
            rankListInfoView.visibility = View.GONE
        }
    }

    /**
     * A paid sold-out book keeps its chapter entry and an enabled cover; an unpaid one loses both.
     */
    private fun renderSoldOut(book: Book) {
        if (BookHelper.isPaid(book)) {
            mBookChapter?.visibility = View.VISIBLE
            mBookBuyView?.visibility = View.GONE
            mBookCoverView.setEnabled(true, true)
        } else {
            mBookChapter?.visibility = View.GONE
            mBookBuyView?.visibility = View.GONE
            mBookCoverView.setEnabled(false, false)
        }

        // The current-reading row is hidden for sold-out books regardless of payment, overriding
        // renderReadingInfo.
        mBookCurrentReadingView.visibility = View.GONE
    }

    /**
     * Enables the cover and shows the chapter entry for books that are neither outer nor sold out.
     */
    private fun renderToNormal() {
        mBookCoverView.setEnabled(true, true)
        mBookChapter?.visibility = View.VISIBLE
    }

    /**
     * The form that hands in the caller's image fetcher: the header loads its cover and rank list
     * images itself (through WRImgLoader), so it renders the same as the form without it.
     */
    @Suppress("UNUSED_PARAMETER")
    fun render(book: Book, extra: BookExtra?, imageFetcher: com.tencent.calvaza.util.imgloader.ImageFetcher, related: BookRelated?) {
        render(book, extra, related)
    }

    /**
     * Each child render step runs first; the final branch must come last because it overrides
     * visibility and enabled states those steps set.
     */
    open fun render(book: Book, extra: BookExtra?, related: BookRelated?) {
        renderCover(book)
        renderBookName(book)
        renderAuthor(book)
        renderRankList(extra?.ranklist)
        renderIntro(book)
        renderReadingInfo(book, related)
        renderSubScribeView(book, extra)
        renderBuyView(book)
        renderChapter(book)
        // An outer book takes precedence over a sold-out one, since only the first matching branch
        // runs.
        if (BookHelper.isOuterBook(book, extra)) {
            renderBookOuterView()
        } else if (BookHelper.isSoldOut(book)) {
            renderSoldOut(book)
        } else {
            renderToNormal()
        }
    }

    /**
     * The helper is given a 4dp size and a drawable resource; a null result hides the author line,
     * otherwise only the first segment's words are shown.
     */
    open fun renderAuthor(book: Book) {
        val list: List<AuthorSegmentForShow>? = WRUIUtil.renderBookAuthor(book, null, dip(4), 2131232446)
        if (list == null) {
            mBookAuthor.visibility = View.GONE
        } else {
            mBookAuthor.visibility = View.VISIBLE
            mBookAuthor.text = list[0].words
        }
    }

    fun renderBookName(book: Book) {
        mBookName.text = book.title
    }

    fun renderBuyView(book: Book) {
        mBookBuyView?.render(book)
    }

    /**
     * Returns early when the chapter entry was not created; the label is a fixed string with the
     * chapter icon drawn beside it, 5dp apart, whatever the book.
     */
    fun renderChapter(book: Book) {
        val chapterView = mBookChapter ?: return
        val chapterText: String = resources.getString(2131689662)
        chapterView.text = ArrowSpanBuilder.build(true, dip(5), chapterText, chapterIcon)
    }

    /**
     * Comic books and books with a null or empty cover keep whatever cover is already shown.
     */
    fun renderCover(book: Book) {
        if (!BookHelper.isComicBook(book)) {
            val cover: CharSequence? = book.cover
            if (!cover.isNullOrEmpty()) {
                mBookCoverView.renderCover(book)
            }
        }
    }

    /**
     * An empty or null intro hides the description and clears its text; otherwise the text comes
     * from BookHelper rather than from the raw intro.
     */
    fun renderIntro(book: Book) {
        val intro: CharSequence? = book.intro
        if (intro.isNullOrEmpty()) {
            mBookDescription.visibility = View.GONE
            mBookDescription.setText(null)
        } else {
            mBookDescription.visibility = View.VISIBLE
            mBookDescription.setText(BookHelper.getBookLPushNameAndIntro(book))
        }

        // When bonus display is on, the description is forced visible and the book id is put in
        // front of the current text.
        if (BonusHelper.canShowBonus()) {
            mBookDescription.visibility = View.VISIBLE
            // joinToString adds a space after the bracket's own trailing space, so id 123 with
            // text Hi reads "[bookId: 123]  Hi" with two spaces.
            mBookDescription.setText(listOf<CharSequence?>("[bookId: ${book.bookId}] ", mBookDescription.getText()).joinToString(" "))
        }
    }

    fun renderReadingInfo(book: Book, related: BookRelated?) {
        // Both reading rows start hidden, so a null related leaves them hidden.
        mBookCurrentReadingView.visibility = View.GONE
        mBookReadingInfoItemView?.visibility = View.GONE

        if (related != null) {
            val rendered: Boolean = mBookReadingInfoItemView?.render(book, related) ?: true
            mBookReadingInfoItemView?.visibility = if (rendered) View.GONE else View.VISIBLE

            if (rendered) {
                // The count is looked up by book id and an absent value counts as 0; a count of 0
                // or less keeps the current-reading row hidden, while 12 shows it with 12.
                val countResult = ReadingListeningCounts.totalReadingCount(book.bookId)
                val readingCount: Int = if (countResult.isPresent()) countResult.get() else 0
                if (readingCount <= 0) {
                    mBookCurrentReadingView.visibility = View.GONE
                } else {
                    mBookCurrentReadingView.visibility = View.VISIBLE
                    mBookCurrentReadingView.render(related, readingCount)
                }
            }
        }
    }

    /**
     * The subscribe entry is shown only for outer books; its text and enabled state then follow
     * whether extra records a subscription.
     */
    fun renderSubScribeView(book: Book, extra: BookExtra?) {
        mBookSubScribe?.visibility = if (BookHelper.isOuterBook(book, extra)) View.VISIBLE else View.GONE

        renderSubScribeView(BookHelper.hasSubscribed(extra))
    }

    /**
     * Returns early when the subscribe entry was not created by config.
     */
    fun renderSubScribeView(subscribed: Boolean) {
        val subscribeView = mBookSubScribe ?: return
        // Once subscribed, the entry switches to its subscribed text and icon and can no longer be
        // clicked; otherwise it shows the subscribe text and stays active.
        if (subscribed) {
            subscribeView.text = ArrowSpanBuilder.build(true, dip(5), resources.getString(2131689698), mNotifySubscribedDrawable)
            subscribeView.isClickable = false
            subscribeView.isEnabled = false
        } else {
            subscribeView.text = ArrowSpanBuilder.build(true, dip(5), resources.getString(2131689695), mNotifyDrawable)
            subscribeView.isClickable = true
            subscribeView.isEnabled = true
        }
    }

    /**
     * Extends both child row listeners so that one object can serve all three; only
     * goToFriendReading, goToProfile, onClickBookCoverView and onShowMoreIntro must be
     * implemented, as the rest have empty default bodies.
     */
    interface ActionListener : BookReadingInfoItemView.Listener, RatingItemView.Listener {
        fun goToFriendReading()

        fun goToProfile()

        /**
         * Empty by default, so taps on the current-reading row that land here do nothing unless
         * the implementer overrides this.
         */
        fun goToReadingToday() {
        }

        fun onClickBookCoverView()

        fun onClickBuyView() {
        }

        fun onClickChapter(fromHeader: Boolean) {
        }

        fun onClickRankListInfo() {
        }

        fun onClickSubScribe() {
        }

        fun onShowMoreIntro()
    }

    companion object {
        private val TAG: String = "BaseDetailHeaderView"
    }
}
