/*
 * Shows the context block above a review being written, which is one of a quoted review, a quoted
 * passage or chapter line from a book, or a plain book card. The sections are tried in that order
 * of priority inside render. The constructor inflates the layout and applies fixed styling.
 * fitSmallScreen and toggleCanChooseBookIcon adjust the book card and the media card after that.
 * render stores the quoted review in mRefReview, hides every top-level section, then shows at most
 * one of them or hides the whole layout. Its Boolean result is true only when the plain book card
 * was chosen.
 */
package com.tencent.calvaza.review.write.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import butterknife.ButterKnife
import com.google.common.base.Strings
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.qqface.QMUIQQFaceView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import com.tencent.calvaza.audio.view.AudioUIHelper
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.home.view.reviewitem.view.ComicsThumbsItemView
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.review.ReviewUIHelper
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.view.ReviewUserActionTextView
import com.tencent.calvaza.singlereviewservice.model.SingleReviewService
import com.tencent.calvaza.ui.avatar.CircularImageView
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.bookcover.BookCoverView
import com.tencent.calvaza.ui.bookcover.WRImgLoaderFix
import com.tencent.calvaza.ui.getAvatar
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import com.tencent.calvaza.ui.topbar.WRImageButton
import com.tencent.calvaza.util.UIUtil
import kotlin.jvm.JvmOverloads
import moai.core.utilities.string.StringExtention
import rx.subscriptions.CompositeSubscription

/**
 * A vertical layout with a top divider. All children come from write_review_info_con, which init
 * inflates into this view.
 */
class WriteReviewInfoLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null): QMUILinearLayout(context, attrs) {
    /**
     * Set by every render call. The review branches read it with !! only after hasReviewDetail has
     * checked that refReview is non-null.
     */
    private var mRefReview: Review? = null
    /**
     * Views of the book-quote text, the comic thumbnails and the book card, looked up by id in the
     * layout inflated in init.
     */
    private val mQuoteBookContent: WRQQFaceView by bindView(R.id.book_content)
    private val mQuoteComicsThumbView: ComicsThumbsItemView by bindView(R.id.comics_thumb_view)
    private val mBookInfoContainer: LinearLayout by bindView(R.id.book_info_container)
    private val mBookInfoCover: BookCoverView by bindView(R.id.book_info_cover)
    private val mBookInfoTitle: TextView by bindView(R.id.book_info_title)
    private val mBookInfoAuthor: TextView by bindView(R.id.book_info_author)
    private val mBookInfoDeleteBtn: WRImageButton by bindView(R.id.book_info_delete)
    //    引用书评UI
    private val mQuoteReviewContainer: LinearLayout by bindView(R.id.review_quote_container)
    /**
     * Rows inside the quoted-review container. render hides each of them before choosing which to
     * show for the review's type.
     */
    private val mQuoteReviewAvatarView: CircularImageView by bindView(R.id.review_quote_avatar)
    private val mQuoteReviewNameTv: ReviewUserActionTextView by bindView(R.id.review_quote_user_name)
    private val mQuoteReviewThumb: ImageView by bindView(R.id.review_quote_thumb)
    private val mQuoteReviewContentTv: WRQQFaceView by bindView(R.id.review_quote_content)
    private val mQuoteReviewContentTitleTv: WRQQFaceView by bindView(R.id.review_quote_content_title)
    /**
     * Sub-row of the quoted-review container, used only when AudioUIHelper.isDirectGoLectureList
     * accepts the review.
     */
    private val mLectureOrFmBox: LinearLayout by bindView(R.id.lecture_or_fm_box)
    private val mLectureOrFmCover: BookCoverView by bindView(R.id.lecture_or_fm_cover)
    private val mLectureOrFmTitleTv: WRQQFaceView by bindView(R.id.lecture_or_fm_title)
    private val mLectureOrFmInfoTv: WRTextView by bindView(R.id.lecture_or_fm_info)
    //    引用mp视频ui
    private val mQuoteReviewMpVideoCnt: ConstraintLayout by bindView(R.id.review_quote_mp_video)
    /**
     * Parts of the media card that render fills for review types 23, 16 and 18.
     */
    private val mQuoteReviewMpVideoCover: QMUIRadiusImageView2 by bindView(R.id.review_quote_mp_video_cover)
    private val mQuoteReviewMpVideoTitle: WRQQFaceView by bindView(R.id.review_quote_mp_video_title)
    private val mQuoteReviewMpVideoDesc: WRQQFaceView by bindView(R.id.review_quote_mp_video_desc)

    /**
     * The layout must be inflated and bound before any bound view is touched, so the styling calls
     * come after bind.
     */
    init {
        // Draws only a top divider, with no side insets, a thickness of 1 and the shared separator
        // color.
        onlyShowTopDivider(0, 0, 1, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_separator))
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.write_review_info_con, this)
        ButterKnife.bind(this)
        mBookInfoDeleteBtn.setImageDrawable(QMUIDrawableHelper.getVectorDrawable(context, R.drawable.icon_text_field_clear))
        mLectureOrFmCover.showCenterIcon(1)

        // The comic thumbnails are only a preview here and do not take taps.
        mQuoteComicsThumbView.isClickable = false
        mQuoteReviewContentTitleTv.typeface = Typeface.DEFAULT_BOLD
        mQuoteReviewMpVideoTitle.typeface = Typeface.DEFAULT_BOLD
        // Ties the description's line limit to the title's line calculation, so the title and
        // description share one line budget.
        mQuoteReviewMpVideoTitle.setListener(object : QMUIQQFaceView.QQFaceViewListener {
            override fun onMoreTextClick() {}
            override fun onCalculateLinesChange(linesDistance: Int) {
                // For example, a reported distance of 1 caps the description at 2 lines, and a
                // distance of 0 leaves it at 3.
                mQuoteReviewMpVideoDesc.maxLine = 3 - linesDistance
            }
        })
    }

    /**
     * Acts only when toFit is true. Passing false changes nothing, so sizes that were already
     * shrunk stay shrunk.
     */
    fun fitSmallScreen(toFit: Boolean) {
        if (toFit) {
            // Only the vertical padding is replaced. The existing left and right padding are
            // passed through unchanged.
            mBookInfoContainer.setPadding(
                mBookInfoContainer.paddingLeft,
                resources.getDimensionPixelSize(R.dimen.write_review_padding_vertical_small),
                mBookInfoContainer.paddingRight,
                resources.getDimensionPixelSize(R.dimen.write_review_padding_vertical_small))
            (mBookInfoCover.layoutParams as MarginLayoutParams).run {
                // The cover's layout params are edited in place, shrinking it to the mini-small
                // size with a 10dp gap before the text.
                width = resources.getDimensionPixelSize(com.tencent.calvaza.qr.R.dimen.book_cover_width_mini_small)
                height = resources.getDimensionPixelSize(com.tencent.calvaza.qr.R.dimen.book_cover_height_mini_small)
                rightMargin = QMUIDisplayHelper.dp2px(context, 10)
            }
            // The dimension is already in pixels, so it is applied with the pixel unit to avoid
            // scaling it twice.
            mBookInfoTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(com.tencent.calvaza.qr.R.dimen.book_title_text_size_small).toFloat())
            mBookInfoAuthor.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(com.tencent.calvaza.qr.R.dimen.book_author_text_size_small).toFloat())
            (mBookInfoAuthor.layoutParams as MarginLayoutParams).run { topMargin = QMUIDisplayHelper.dp2px(context, 2) }

            // The media card gets the same reduced vertical padding as the book card.
            mQuoteReviewMpVideoCnt.setPadding(
                mQuoteReviewMpVideoCnt.paddingLeft,
                resources.getDimensionPixelSize(R.dimen.write_review_padding_vertical_small),
                mQuoteReviewMpVideoCnt.paddingRight,
                resources.getDimensionPixelSize(R.dimen.write_review_padding_vertical_small))
        }
    }

    /**
     * abs is the quoted excerpt, chapterIdx is Integer.MIN_VALUE when there is no chapter, and
     * endPos is -1 when the excerpt has no end position. The result is true only for the plain
     * book card, and false for every other section and when the layout is hidden.
     */
    fun render(
            book: Book?,
            refReview: ReviewWithExtra?,
            refReviewId: String?,
            abs: String,
            chapterIdx: Int,
            endPos: Int,
            title: String,
            bookId: String
    ): Boolean {
        mRefReview = refReview
        visibility = View.VISIBLE
        // An id such as "delete_x" rejects the quoted review, as do a null review or id and a type
        // that SingleReviewService calls invalid.
        val hasReviewDetail = refReview != null && refReviewId != null && !refReviewId.startsWith("delete_") && !SingleReviewService.isTypeInvalid(refReview.type)
        // For example, a blank abs with chapterIdx MIN_VALUE gives false, while a blank abs with
        // chapterIdx 3 gives true.
        val hasBookDetail = !StringExtention.isBlank(abs) || chapterIdx != Integer.MIN_VALUE
        val hasSimpleRefBookDetail = book != null && !bookId.isNullOrEmpty()
        // Everything starts hidden so that a section shown by an earlier render does not stay
        // visible when the view is reused.
        mQuoteBookContent.visibility = View.GONE
        mQuoteComicsThumbView.visibility = View.GONE
        mBookInfoContainer.visibility = View.GONE
        mQuoteReviewContainer.visibility = View.GONE
        mQuoteReviewMpVideoCnt.visibility = View.GONE

        if (hasReviewDetail) {
            // Types 23 and 16/18 use the media card instead of the quoted-review container.
            val isReviewVideo = mRefReview!!.type == 23
            val isReviewMp = mRefReview!!.type == 16 || mRefReview!!.type == 18
            if (isReviewVideo || isReviewMp) {
                mQuoteReviewMpVideoCnt.visibility = View.VISIBLE
                if (isReviewVideo) {
                    mQuoteReviewMpVideoTitle.text = mRefReview!!.title
                    mRefReview!!.videoInfo?.run {
                        cover?.let {
                            // The video cover is loaded only when both videoInfo and its cover are
                            // non-null.
                            WRImgLoader.getCalvaZaCover(context, it, Covers.Size.SizeSquire64)
                                .into(mQuoteReviewMpVideoCover)
                        }
                    }
                    // The video form shows only a title, so the line-budget listener from init has
                    // no visible effect here.
                    mQuoteReviewMpVideoDesc.visibility = View.GONE
                } else {
                    val mpInfo = mRefReview!!.mpInfo
                    mpInfo.cover?.let {
                        WRImgLoader.getCalvaZaCover(context, it, Covers.Size.SizeSquire64)
                            .into(mQuoteReviewMpVideoCover)
                    }
                    mQuoteReviewMpVideoTitle.text = mpInfo.title
                    mQuoteReviewMpVideoDesc.text = mpInfo.content
                    // The description row appears only when the content has non-blank text.
                    mQuoteReviewMpVideoDesc.visibility = if (!mpInfo.content.isNullOrBlank()) View.VISIBLE else View.GONE
                }
            } else {
                mQuoteReviewContainer.visibility = View.VISIBLE
                // For type 21 with a book, the avatar slot shows the book's cover. All other types
                // use the author's avatar when the author is non-null.
                if (mRefReview!!.type == 21 &&
                    mRefReview!!.book != null
                ) {
                    WRImgLoader.getAvatar(context, mRefReview!!.book.cover)
                        .into(mQuoteReviewAvatarView, Drawables.smallAvatar())
                } else {
                    refReview?.author?.let { author ->
                        WRImgLoader.getAvatar(context, author, Covers.Size.Avatar)
                            .into(mQuoteReviewAvatarView, Drawables.smallAvatar())
                    }
                }

                ReviewUIHelper.displayReviewUserActionView(mQuoteReviewNameTv, refReview!!, null, true)
                // This is a one-shot listener that removes itself at the first layout. If the name
                // wraps to more than one line, it is pinned to the top.
                mQuoteReviewNameTv.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                            v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                    ) {
                        mQuoteReviewNameTv.removeOnLayoutChangeListener(this)
                        if (mQuoteReviewNameTv.lineCount > 1) {
                            mQuoteReviewNameTv.gravity = Gravity.TOP
                        }
                    }
                })
                // All sub-rows are hidden first, so each type below turns on only the rows it
                // needs.
                mQuoteReviewContentTv.visibility = View.GONE
                mQuoteReviewContentTitleTv.visibility = View.GONE
                mLectureOrFmBox.visibility = View.GONE
                mQuoteReviewThumb.visibility = View.GONE
                if (AudioUIHelper.isDirectGoLectureList(refReview)) {
                    mLectureOrFmBox.visibility = View.VISIBLE
                    // The cover is resized to the lecture dimensions before loading. The title and
                    // info text are filled only when a book is given.
                    mLectureOrFmCover.layoutParams.width = resources.getDimensionPixelSize(R.dimen.book_cover_width_in_detail_lecture)
                    mLectureOrFmCover.layoutParams.height = resources.getDimensionPixelSize(R.dimen.book_cover_height_in_detail_lecture)
                    if (book != null) {
                        WRImgLoaderFix.getCover(context, book.cover, Covers.Size.Small)
                            .intoCover(mLectureOrFmCover.coverView)
                        mLectureOrFmTitleTv.text = AudioUIHelper.getLectureTitle(mRefReview)
                        mLectureOrFmInfoTv.text = "讲解 《${book.title}》"
                    }
                } else if (ReviewUIHelper.isAudioReview(refReview)) {
                } else {
                    // Type 17 shows the title, when one is present, and never the content. The 5dp
                    // top margin separates the title from the content row.
                    if (refReview.type == 17) {
                        if (!Strings.isNullOrEmpty(refReview.title)) {
                            mQuoteReviewContentTitleTv.visibility = View.VISIBLE
                            mQuoteReviewContentTitleTv.text = refReview.title
                            (mQuoteReviewContentTv.layoutParams as ViewGroup.MarginLayoutParams).topMargin = QMUIDisplayHelper.dp2px(context, 5)
                        }
                        mQuoteReviewContentTv.visibility = View.GONE
                    } else if (refReview.type == 16 || refReview.type == 18 || refReview.type == 9) {
                        // The title row takes the chapter title for type 9, and the mpInfo title
                        // otherwise.
                        mQuoteReviewContentTitleTv.visibility = View.VISIBLE
                        mQuoteReviewContentTitleTv.typeface = Typeface.DEFAULT_BOLD
                        mQuoteReviewContentTv.visibility = View.GONE
                        mQuoteReviewContentTitleTv.text = if (refReview.type == 9) refReview.chapterTitle else refReview.mpInfo.title
                    } else if (book != null && BookHelper.isComicBook(book) && refReview.type == 19) {
                        mQuoteReviewContainer.visibility = View.GONE
                        mQuoteComicsThumbView.visibility = View.VISIBLE
                        mQuoteComicsThumbView.displayData(refReview)
                    } else if (book != null && refReview.type == 21) {
                        // The chapter title comes from ReviewUIHelper and is passed through
                        // replaceObjcharater. A null or empty result hides the title row.
                        val chapterTitle = ReviewUIHelper.getChapterTitle(context, mRefReview)?.let { StringExtention.replaceObjcharater(it) }
                        mQuoteReviewContentTitleTv.text = chapterTitle
                        mQuoteReviewContentTitleTv.visibility = if (Strings.isNullOrEmpty(chapterTitle)) View.GONE else View.VISIBLE
                        mQuoteReviewContentTv.visibility = View.GONE
                    } else {
                        // Default case: the content row appears when there is content, and the
                        // title row, with a 5dp gap, when there is a title. Either row may show
                        // alone.
                        if (!Strings.isNullOrEmpty(refReview.content)) {
                            mQuoteReviewContentTv.visibility = View.VISIBLE
                            val reviewContent = ReviewUIHelper.formatReviewContent(refReview)
                            mQuoteReviewContentTv.text = reviewContent
                        }
                        if (!Strings.isNullOrEmpty(refReview.title)) {
                            mQuoteReviewContentTitleTv.visibility = View.VISIBLE
                            mQuoteReviewContentTitleTv.text = refReview.title
                            (mQuoteReviewContentTv.layoutParams as ViewGroup.MarginLayoutParams).topMargin = QMUIDisplayHelper.dp2px(context, 5)
                        }
                    }
                }
            }
        } else if (hasBookDetail) {
            mQuoteBookContent.visibility = View.VISIBLE
            // With a blank excerpt, or with endPos -1, a source line is shown instead. EPUB books
            // show the title after "来自", and other books fill the chapter-quote string with
            // chapterIdx and title. For example, abs "x" with endPos 10 shows "x" itself, but with
            // endPos -1 it shows the chapter line.
            if (StringExtention.isBlank(abs) || endPos == -1) {
                val quoteBookInfo: String = if (BookHelper.isEPUB(book)) {
                    UIUtil.formatParagraphString("来自 $title", false)
                } else {
                    UIUtil.formatParagraphString(resources.getString(R.string.reader_review_chapter_quote).format(chapterIdx, title), false)
                }
                mQuoteBookContent.text = quoteBookInfo
            } else {
                mQuoteBookContent.text = UIUtil.formatParagraphString(StringExtention.replaceObjcharater(abs), false)
            }
        }
//        有可能重新也想review传来的书信息去填充
        else if (hasSimpleRefBookDetail) {
            // hasSimpleRefBookDetail already requires book to be non-null, so the card is always
            // filled on this path.
            if (book != null) {
                mBookInfoContainer.visibility = View.VISIBLE
                mBookInfoTitle.text = book.title
                mBookInfoAuthor.text = book.author
                mBookInfoCover.renderCover(book)
            }
            // This is the only path that returns true, telling the caller the plain book card is
            // showing.
            return true
        } else {
            // None of the three sources applies, so the whole block collapses and render returns
            // false.
            visibility = View.GONE
        }
        return false
    }

    /**
     * When show is true, the clear button appears and the listener goes on the whole book card.
     * When it is false, only the button is hidden, and any listener attached earlier stays in
     * place.
     */
    fun toggleCanChooseBookIcon(show: Boolean, onClickListener: OnClickListener) {
        if (show) {
            mBookInfoDeleteBtn.visibility = View.VISIBLE
            mBookInfoContainer.setOnClickListener(onClickListener)
        } else {
            mBookInfoDeleteBtn.visibility = View.GONE
        }
    }

    fun subscribe(subscription: CompositeSubscription) {}
    fun onPause() {}

}
