/*
 * Builds the header of a book detail screen as a ConstraintLayout. The cover sits on the left,
 * with a packed vertical chain of title, author, current-reading row and intro to its right, and a
 * reading-info block and a rating row below. All child views are created and constrained once in
 * init. render() then fills them from a Book and optional BookRelated data, switching visibility
 * by book type and reading state. Clicks go to one ActionListener, whose setter also hands it to
 * the reading-info and rating children, so setting it once wires every callback.
 */
package com.tencent.calvaza.bookDetail.view

import com.tencent.calvaza.R
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.singleLine
import com.tencent.calvaza.ui.kotlin.alignViewHor as alignHorizontalTo
import com.tencent.calvaza.ui.kotlin.alignParentHor
import com.qmuiteam.qmui.kotlin.alignParentLeftTop
import com.tencent.calvaza.ui.kotlin.onClick as clickThrottleFirst
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import androidx.constraintlayout.widget.Barrier
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.qqface.QMUIQQFaceView
import com.tencent.calvaza.book.detail.view.BaseDetailHeaderViewConfig
import com.tencent.calvaza.book.detail.view.BookReadingInfoItemView
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.reader.container.view.RatingItemView
import com.tencent.calvaza.readingstatservice.model.BookRelated
import com.tencent.calvaza.readingstatservice.model.ReadingListeningCounts
import com.tencent.calvaza.ui.EmptyTopConstraintLayout
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.bookcover.BookCoverView
import com.tencent.calvaza.ui.qqface.WRAlphaQQFaceView
import com.tencent.calvaza.ui.typeface.textview.SiYuanSongTiBoldTextView
import com.tencent.calvaza.util.BonusHelper
import com.tencent.calvaza.util.WRUIUtil

/**
 * 书籍详情页Header视图
 */
open class BookDetailHeaderView(context: Context) : EmptyTopConstraintLayout(context) {

    val bookCoverView: BookCoverView
    val bookTitleTv: SiYuanSongTiBoldTextView
    val bookAuthorTv: SiYuanSongTiBoldTextView
    val bookCurrentReadingView: BookCurrentReadingView

    val bookDescTv: WRAlphaQQFaceView
    protected val barrier: Barrier

    val bookReadingInfoItemView: BookReadingInfoItemView
    val ratingItemView: RatingItemView

    /**
     * Horizontal inset shared by the cover's left margin, the title's side margins, the
     * reading-info margins and the rating row's side padding.
     */
    private val contentPaddingHor = context.dimen(R.dimen.card_screen_padding)

    private val coverWidth: Int = context.dimen(R.dimen.book_detail_cover_width)
    private val coverHeight: Int = context.dimen(R.dimen.book_detail_cover_height)

    /**
     * Extends both child listener interfaces so one object can be passed straight to
     * bookReadingInfoItemView and ratingItemView. goToReadingToday has an empty default, so an
     * implementer that doesn't override it ignores that tap.
     */
    interface ActionListener : BookReadingInfoItemView.Listener, RatingItemView.Listener {

        fun goToProfile()
        fun goToFriendReading()
        fun onShowMoreIntro()
        fun onClickBookCoverView()
        fun goToReadingToday() {}
    }

    var actionListener: ActionListener? = null
        set(actionListener) {
            field = actionListener

            // Passing the same object down keeps the children's callbacks in step with this
            // header; assigning null clears theirs as well.
            bookReadingInfoItemView.listener = actionListener
            ratingItemView.listener = actionListener
        }

    init {
        // Turning clipping off lets content drawn beyond a child's bounds, or into the 16dp top
        // padding set below, stay visible.
        clipChildren = false
        clipToPadding = false
        bookCoverView = BookCoverView(context).apply {
            id = generateViewId()
            // Placeholder cover, which stays in place whenever renderCover skips loading a real
            // one.
            setBookCover(Drawables.cover())
            clickThrottleFirst { actionListener?.onClickBookCoverView() }
        }
        bookTitleTv = SiYuanSongTiBoldTextView(context).apply {
            id = generateViewId()
            setTextColor(ContextCompat.getColor(context, R.color.color_gray_12))
            textSize = 22f
            // A negative extra spacing of 2dp pulls wrapped title lines closer together.
            setLineSpacing(context.dip(-2).toFloat(), 1f)
        }

        bookAuthorTv = SiYuanSongTiBoldTextView(context).apply {
            id = generateViewId()
            setTextColor(ContextCompat.getColor(context, R.color.color_gray_9))
            textSize = 14f
            singleLine = true
            ellipsize = TextUtils.TruncateAt.END
            setLineSpacing(context.dimen(R.dimen.card_paddingBase).toFloat(), 1f)
            gravity = Gravity.LEFT
        }
        bookCurrentReadingView = BookCurrentReadingView(context)
            .apply {
                id = generateViewId()
                setChangeAlphaWhenPress(true)
                // Stays hidden until renderReadingInfo finds a positive reading count.
                visibility = View.GONE
                clickThrottleFirst {
                    // A flag on the view itself chooses whether a tap opens friends' reading or
                    // today's reading.
                    if (ifClickAvatarToGo) {
                        actionListener?.goToFriendReading()
                    } else {
                        actionListener?.goToReadingToday()
                    }
                }
            }

        bookDescTv = WRAlphaQQFaceView(context).apply {
            id = generateViewId()
            setTextSize(resources.getDimensionPixelSize(R.dimen.default_text_small_size))
            setTextColor(ContextCompat.getColor(context, R.color.color_gray_6))
            setLineSpace(context.dip(1))
            setMoreActionColor(ContextCompat.getColor(context, R.color.color_gray_16))
            setMoreActionText(resources.getString(R.string.book_detail_more))
            // The intro is capped at two lines with end ellipsis, and tapping either the view or
            // its more text calls onShowMoreIntro.
            maxLine = 2
            ellipsize = TextUtils.TruncateAt.END
            setOnClickListener { actionListener?.onShowMoreIntro() }
            setListener(object : QMUIQQFaceView.QQFaceViewListener {
                override fun onCalculateLinesChange(line: Int) {
                    // The view is enabled only when the laid-out text has two or more lines. With
                    // line = 1 it is disabled, so its click listener does not open the full intro.
                    isEnabled = line >= 2
                }

                override fun onMoreTextClick() {
                    actionListener?.onShowMoreIntro()
                }
            })
        }
        barrier = Barrier(context).apply {
            id = generateViewId()
            setType(Barrier.BOTTOM)

            // The barrier follows the lower bottom edge of the cover and the intro. If the text
            // column beside a short cover is taller, the reading-info block is pushed down by the
            // text; otherwise the cover decides.
            val referencedIds = intArrayOf(bookCoverView.id, bookDescTv.id)
            setReferencedIds(referencedIds)

        }

        bookReadingInfoItemView = BookReadingInfoItemView(
            context, BaseDetailHeaderViewConfig(context)
        ).apply {
            updateTheme(R.style.ReadingInfoItemViewStyle_Style2)
            id = generateViewId()
        }

        ratingItemView = RatingItemView(context, 13f, Gravity.CENTER).apply {
            id = View.generateViewId()
            setPadding(
                contentPaddingHor, context.dip(16),
                contentPaddingHor, context.dip(16)
            )
            onlyShowTopDivider(0, 0, 1, ContextCompat.getColor(context, R.color.color_gray_2))
        }

        setPadding(0, context.dip(16), 0, 0)
        val coverLp = LayoutParams(coverWidth, coverHeight).apply {
            alignParentLeftTop()
            leftMargin = contentPaddingHor
        }
        addView(bookCoverView, coverLp)

        // The title heads a packed vertical chain (title, author, current-reading, intro, ending
        // at the barrier) anchored to the parent top. Visible items stack tightly and GONE ones
        // drop out of the chain.
        val bookTitleTvLP = LayoutParams(0, LayoutParams.WRAP_CONTENT).apply {
            leftToRight = bookCoverView.id
            leftMargin = contentPaddingHor
            rightMargin = contentPaddingHor
            rightToRight = LayoutParams.PARENT_ID
            topToTop = LayoutParams.PARENT_ID
            bottomToTop = bookAuthorTv.id
            verticalChainStyle = LayoutParams.CHAIN_PACKED
        }
        addView(bookTitleTv, bookTitleTvLP)

        val bookAuthorTvLP = LayoutParams(0, LayoutParams.WRAP_CONTENT).apply {
            alignHorizontalTo(bookTitleTv.id)
            topToBottom = bookTitleTv.id
            bottomToTop = bookCurrentReadingView.id
            verticalChainStyle = LayoutParams.CHAIN_PACKED
            topMargin = context.dip(6)
        }
        addView(bookAuthorTv, bookAuthorTvLP)

        val bookCurrentReadingViewLP = LayoutParams(0, LayoutParams.WRAP_CONTENT).apply {
            alignHorizontalTo(bookTitleTv.id)
            topToBottom = bookAuthorTv.id
            bottomToTop = bookDescTv.id
            verticalChainStyle = LayoutParams.CHAIN_PACKED
            topMargin = context.dip(10)
        }
        addView(bookCurrentReadingView, bookCurrentReadingViewLP)


        val bookDescTvLP = LayoutParams(0, LayoutParams.WRAP_CONTENT).apply {
            alignHorizontalTo(bookTitleTv.id)
            topToBottom = bookCurrentReadingView.id
            bottomToTop = barrier.id
            verticalChainStyle = LayoutParams.CHAIN_PACKED
            topMargin = context.dip(9)
        }
        addView(bookDescTv, bookDescTvLP)

        addView(barrier, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))

        val bookReadingInfoItemViewLP = LayoutParams(0, LayoutParams.WRAP_CONTENT).apply {
            leftMargin = contentPaddingHor
            rightMargin = contentPaddingHor
            alignParentHor()
            topToBottom = barrier.id
            topMargin = context.dip(17)
        }
        addView(bookReadingInfoItemView, bookReadingInfoItemViewLP)

        val rateLP = LayoutParams(0, LayoutParams.WRAP_CONTENT).apply {
            alignParentHor()
            topToBottom = bookReadingInfoItemView.id
            topMargin = context.dip(20)
            // When the reading-info view is GONE it collapses onto the barrier. The rating row
            // then sits 17dp below the barrier, the same gap the info view would have had.
            goneTopMargin = context.dip(17)
        }
        addView(ratingItemView, rateLP)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        //清除当前评论状态
        ratingItemView.setCurrentRating(0)
    }

    /**
     * Fills every part of the header from the book. Each helper writes only its own views, so the
     * calls are independent of one another.
     */
    open fun render(book: Book, related: BookRelated?) {
        renderCover(book)
        bookTitleTv.text = book.title
        renderAuthor(book)
        renderIntro(book)
        renderReadingInfo(book, related)
    }

    fun renderCover(book: Book) {
        // Comic books and books without a cover keep the placeholder set in init, while the trial
        // badge is updated in every case.
        if (!BookHelper.isComicBook(book) && !book.cover.isNullOrEmpty()) {
            bookCoverView.renderCover(book)
        }
        bookCoverView.showTrailIcon(BookHelper.isTrailPaperBook(book))
    }

    fun renderIntro(book: Book) {
        bookDescTv.apply {
            // An empty intro hides the view and sets its text to null, which the bonus branch
            // below then drops.
            if (book.intro.isNullOrEmpty()) {
                visibility = View.GONE
                text = null
            } else {
                visibility = View.VISIBLE
                val result = BookHelper.getBookLPushNameAndIntro(book)
                text = result
            }
        }
        // With bonus display on, the view is forced visible and the book id is put in front of the
        // text, while filterNotNull drops a null text. For bookId 123 and text "Intro" the result
        // is "[bookId: 123]  Intro", with two spaces from the segment's trailing space plus the
        // separator. With no intro it is "[bookId: 123] ".
        if (BonusHelper.canShowBonus()) {
            bookDescTv.apply {
                visibility = View.VISIBLE
                val introSegment = arrayOf(
                    "[bookId: ${book.bookId}] ",
                    text
                ).filterNotNull()
                text = introSegment.joinToString(" ")
            }
        }
    }

    fun renderReadingInfo(book: Book, related: BookRelated?) {
        bookReadingInfoItemView.visibility = View.GONE
        // Without related data, neither reading view is shown.
        if (related == null) {
            bookReadingInfoItemView.visibility = View.GONE
            bookCurrentReadingView.visibility = View.GONE
            return
        }
        // The returned flag tells whether the reader already has reading progress, and it decides
        // which of the two reading views is shown.
        val hadBookReadingProcess = bookReadingInfoItemView.render(book, related)


        if (hadBookReadingProcess) {
            bookReadingInfoItemView.visibility = View.GONE
            val totalReadingCountRes = ReadingListeningCounts.totalReadingCount(book.bookId)
            // An absent total counts as 0, which hides the current-reading row. Any positive count
            // shows the row and is passed in for display.
            val readingCount = if (totalReadingCountRes.isPresent()) totalReadingCountRes.get() else 0
            if (readingCount <= 0) {
                bookCurrentReadingView.visibility = View.GONE
            } else {
                bookCurrentReadingView.visibility = View.VISIBLE
                bookCurrentReadingView.render(related, readingCount)
            }

        } else {
            // With no progress, the reading-info block is shown instead and the current-reading
            // row is hidden.
            bookReadingInfoItemView.visibility = View.VISIBLE
            bookCurrentReadingView.visibility = View.GONE
        }
        bookReadingInfoItemView.visibility = if (hadBookReadingProcess) View.GONE else View.VISIBLE
    }

    private fun renderAuthor(book: Book) {
        // Article-style books show the account name in gray_9 through a span. The appended label
        // and the blank-name text use the sub-text color set on the next line.
        if (BookHelper.isKBArticleBook(book) || BookHelper.isMPArticleBook(book)) {
            val mpAuthorName: String = book.mpAuthorName ?: ""
            bookAuthorTv.setTextColor(ContextCompat.getColor(context, R.color.color_audio_dark_sub_text_color))
            // A blank or empty name shows only the fixed label and removes the profile click.
            if (mpAuthorName.isEmpty() || mpAuthorName.isBlank()) {
                bookAuthorTv.text = "公众号"
                bookAuthorTv.setOnClickListener(null)
            } else {

                val t = SpannableStringBuilder()
                t.append(mpAuthorName)
                // SPAN_INCLUSIVE_EXCLUSIVE keeps text appended after the name, here the label, out
                // of the gray_9 span.
                t.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_gray_9)), 0, t.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                t.append(" · 公众号")

                bookAuthorTv.text = t
                bookAuthorTv.clickThrottleFirst {
                    actionListener?.goToProfile()
                }
            }
        } else if (BookHelper.isPenguinVideo(book)) {
            // Fixed label with no profile click, in the sub-text color.
            bookAuthorTv.setOnClickListener(null)
            bookAuthorTv.text = "企鹅号"
            bookAuthorTv.setTextColor(ContextCompat.getColor(context, R.color.color_audio_dark_sub_text_color))
        } else {
            val authorList = WRUIUtil.renderBookAuthor(
                book, null,
                context.dip(4),
                R.drawable.niffler_icon_head_fans
            )

            // A null result hides the author line; otherwise only the first entry's words are
            // shown.
            if (authorList == null) {
                bookAuthorTv.visibility = View.GONE
            } else {
                bookAuthorTv.visibility = View.VISIBLE
                bookAuthorTv.text = authorList[0].words
            }

            // Color and click are set again here because the other two branches change or clear
            // them on this same view.
            bookAuthorTv.setTextColor(ContextCompat.getColor(context, R.color.color_gray_9))
            bookAuthorTv.clickThrottleFirst { actionListener?.goToProfile() }
        }
    }
}
