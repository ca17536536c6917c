/*
 * Fills a shareable picture layout with one review: author avatar and name, creation date,
 * optional star rating, title, content and quoted text, a book card, an optional referenced review
 * and a QR code. Subclasses supply a layout with the bound ids and implement updateChildViewStyle.
 * Both render and toggleQRCode call updateChildViewStyle last, so styling runs after content and
 * visibility are final. render keeps the review so that a later toggleQRCode can choose the same
 * QR target without being given it again. After inflation, redraw requests from the book card are
 * forwarded to this view's own onRequestInvalidate.
 */
package com.tencent.calvaza.review.sharepicture

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.reader.container.pageview.PlainTextPageView
import com.tencent.calvaza.reader.cursor.WRPlainTextCursor
import com.tencent.calvaza.reader.layout.BookPageFactory
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui.WRRatingBar
import com.tencent.calvaza.ui.avatar.CircularImageView
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.imgloader.AvatarTarget
import com.tencent.calvaza.user.UserHelper
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.ui.getAvatar
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 分享书评图片界面
 */

abstract class AbsSharePictureReviewStyleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AbsSharePictureStyleView(context, attrs, defStyleAttr) {
    // 头像部分
    protected val mAvatarView: CircularImageView by bindView(R.id.share_review_avatar)
    protected val mAuthorView: TextView by bindView(R.id.share_review_author)
    protected val mTimeView: TextView by bindView(R.id.share_review_time)
    protected val mRatingBar: WRRatingBar by bindView(R.id.share_review_ratingbar)

    // 书评部分
    protected val mTitleView: PlainTextPageView by bindView(R.id.share_review_title)
    protected val mContentView: PlainTextPageView by bindView(R.id.share_review_content)
    protected val mQuoteView: PlainTextPageView by bindView(R.id.share_review_quote)

    protected val mAppNameView: TextView by bindView(R.id.share_picture_app_name)
    protected val mBookInfoView: SharePictureBookInfoView by bindView(R.id.share_reader_book_info)

    protected val mRefReviewContainer: View by bindView(R.id.ref_review_container)
    /**
     * These two views are looked up inside mRefReviewContainer rather than the root, and only on
     * first access; the cast throws if the id is missing or belongs to another view type.
     */
    protected val mRefReviewAuthorTextView: SharePictureRefReviewAuthorTextView by lazy {
        mRefReviewContainer.findViewById(R.id.ref_review_author_textview) as SharePictureRefReviewAuthorTextView
    }
    protected val mRefReviewContentView: PlainTextPageView by lazy {
        mRefReviewContainer.findViewById(R.id.ref_review_content_view) as PlainTextPageView
    }

    /**
     * Written by render and read by toggleQRCode; it stays null until a non-null review is
     * rendered, so an earlier toggle passes a null review id to the QR view.
     */
    private var mReview: Review? = null

    override fun onFinishInflate() {
        super.onFinishInflate()

        mBookInfoView.apply {
            // The lambda reads onRequestInvalidate each time it fires, so a callback assigned to
            // this view after inflation still receives the book card's requests.
            onRequestInvalidate = { this@AbsSharePictureReviewStyleView.onRequestInvalidate?.invoke() }
        }
    }

    override fun render(review: Review?, factory: BookPageFactory?) {
        // A null review returns at once, leaving every view and mReview as the previous render
        // left them.
        if (review == null) {
            return
        }

        mReview = review

        // A non-empty userVid selects the author's avatar and share name; otherwise the book cover
        // and title stand in. With neither, the avatar and name keep their earlier values.
        if (review.author?.userVid.isNullOrEmpty().not()) {
            WRImgLoader.getInstance().getAvatar(context, review.author)
                    .into(AvatarTarget(mAvatarView, Drawables.mediumAvatar()))
            val author = UserHelper.getUserNameShowForShare(review.author)
            mAuthorView.text = author
        } else if (review.book != null) {
            val book = review.book
            WRImgLoader.getInstance().getAvatar(context, book.cover)
                    .into(AvatarTarget(mAvatarView, Drawables.mediumAvatar()))
            mAuthorView.text = book.title
        }
        // The shared pattern gives a zero-padded year, month and day joined by 年, 月 and 日, with 写于
        // placed in front.
        val time = String.format("写于%s", TIME_FORMAT.format(review.createTime))
        mTimeView.text = time

        // Stars show only when both conditions hold; a type 4 review with star 0 hides the bar.
        if (review.type == 4 && review.star > 0) {
            mRatingBar.currentNumber = review.star
            mRatingBar.visibility = View.VISIBLE
        } else {
            mRatingBar.visibility = View.GONE
        }

        // Title, content and quote are each laid out through the page factory with the book's
        // language, which is null when there is no book; a null or empty text hides its view
        // instead of laying out a blank page.
        if (!review.title.isNullOrEmpty()) {
            mTitleView.setPage(factory, WRPlainTextCursor(review.title, review.book?.language))
            mTitleView.visibility = View.VISIBLE
        } else {
            mTitleView.visibility = View.GONE
        }

        if (!review.content.isNullOrEmpty()) {
            mContentView.setPage(factory, WRPlainTextCursor(review.content, review.book?.language))
            mContentView.visibility = View.VISIBLE
        } else {
            mContentView.visibility = View.GONE
        }

        if (!review.abs.isNullOrEmpty()) {
            mQuoteView.setPage(factory, WRPlainTextCursor(review.abs, review.book?.language))
            mQuoteView.visibility = View.VISIBLE
        } else {
            mQuoteView.visibility = View.GONE
        }

        val hasBook = review.book != null
        if (hasBook) {
            mBookInfoView.render(review.book)
            mBookInfoView.visibility = View.VISIBLE
        } else {
            mBookInfoView.visibility = View.GONE
        }

        // Hidden first so that a container shown for a previous review does not linger; only the
        // branches below can make it visible again.
        mRefReviewContainer.visibility = View.GONE
        if (review is ReviewWithExtra) {
            // Both the id and the loaded object are required, so an id without a loaded review
            // shows no reference.
            if (!review.refReviewId.isNullOrEmpty() && review.refReview != null) {
                val refReview = review.refReview!!
                // 16 / 18: 公众号文章相关的引用
                if (refReview.type == 16 || refReview.type == 18) {
                    // For these types, the header and body come from mpInfo rather than from a
                    // referenced author; when mpInfo is null the container stays hidden.
                    val authorMPInfo = refReview.mpInfo
                    if (authorMPInfo != null) {
                        mRefReviewAuthorTextView.text = authorMPInfo.title
                        if (!authorMPInfo.content.isNullOrEmpty()) {
                            mRefReviewContentView.setPage(factory, WRPlainTextCursor(refReview.mpInfo.content, refReview.book?.language))
                            mRefReviewContentView.visibility = View.VISIBLE
                        } else {
                            mRefReviewContentView.visibility = View.GONE
                        }

                        mRefReviewContainer.visibility = View.VISIBLE
                    } else {
                        // 没有公众号信息，不显示被引用评论
                        mRefReviewContainer.visibility = View.GONE
                    }
                } else if (refReview.author != null) {
                    mRefReviewAuthorTextView.renderRefReviewAuthor(refReview)
                    // Content takes priority over the abstract. For example, empty content with a
                    // non-empty abs shows the abs; when both are empty, the body is hidden while
                    // the author line still shows.
                    val refReviewHasContent = !refReview.content.isNullOrEmpty()
                    val refReviewHasAbstract = !refReview.abs.isNullOrEmpty()

                    if (refReviewHasContent) {
                        mRefReviewContentView.setPage(factory, WRPlainTextCursor(refReview.content, refReview.book?.language))
                        mRefReviewContentView.visibility = View.VISIBLE
                    } else if (refReviewHasAbstract) {
                        mRefReviewContentView.setPage(factory, WRPlainTextCursor(refReview.abs, refReview.book?.language))
                        mRefReviewContentView.visibility = View.VISIBLE
                    } else {
                        mRefReviewContentView.visibility = View.GONE
                    }

                    // This overwrites the card set from the outer review's book, and hides the
                    // card when the referenced book is null. hasBook, used below for the QR
                    // choice, still reflects the outer review.
                    if (refReview.book != null) {
                        mBookInfoView.render(refReview.book)
                        mBookInfoView.visibility = View.VISIBLE
                    } else {
                        mBookInfoView.visibility = View.GONE
                    }

                    // 被引用评论作者存在, 才能说明这个被引用评论存在
                    mRefReviewContainer.visibility = View.VISIBLE
                }
            }
        }

        // The QR code is drawn only while the base class shows it. A book QR needs both a book and
        // type 7; every other case encodes the review id.
        if (mQRCodeView?.visibility == View.VISIBLE) {
            if (!hasBook || review.type != 7) {
                mQRCodeView?.renderQRCode(SharePictureQRCodeView.QRCodeType.Review, review.reviewId)
            } else {
                mQRCodeView?.renderQRCode(SharePictureQRCodeView.QRCodeType.Book, review.book.bookId)
            }
        }

        // Subclass styling runs after every visibility change above, so it sees the final set of
        // visible views.
        updateChildViewStyle()
    }

    protected fun setRatingBarThemeColor(themeColor: Int) {
        // Highlighted stars use the full theme color; normal stars use the same color at 0.3
        // alpha.
        mRatingBar.highlightColor = themeColor
        mRatingBar.setNormalColor(UIUtil.ColorUtil.setColorAlpha(themeColor, 0.3f))
    }

    override fun toggleQRCode(showQRCode: Boolean) {
        // The base class applies the visibility first, and the check below depends on that result.
        super.toggleQRCode(showQRCode)
        if (mQRCodeView?.visibility == View.VISIBLE && showQRCode) {
            // Uses the same book-versus-review rule as render, applied to the stored mReview.
            if (mReview?.book != null && mReview?.type == 7) {
                mQRCodeView?.renderQRCode(SharePictureQRCodeView.QRCodeType.Book, mReview?.book?.bookId)
            } else {
                mQRCodeView?.renderQRCode(SharePictureQRCodeView.QRCodeType.Review, mReview?.reviewId)
            }
        }
        // Styling reruns whether the code is being shown or hidden; a cancel event is logged only
        // when it is hidden.
        updateChildViewStyle()
        if (!showQRCode) {
            OsslogCollect.logReport(OsslogDefine.ReviewShareItem.CANCEL_QR_CODE)
        }
    }

    abstract fun updateChildViewStyle()

    companion object {
        // A single formatter shared by all instances, using the default locale read when the class
        // loads.
        private val TIME_FORMAT = SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault())
    }
}
