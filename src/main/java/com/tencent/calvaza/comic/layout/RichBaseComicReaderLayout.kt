/*
 * Adds a review-list popup, a rating popup and top-banner handling to the base comic reader
 * layout, and routes user actions on them to mActionHandler. Most banner and rating members only
 * forward to the inherited implementations through super. A "more reviews" click passes the page's
 * reviews to showReviewLayout. That method either opens the rating popup, asks the handler to add
 * a recommendation, or fills and shows the review-list popup. updateReviewByChapterUid later swaps
 * the list only while that popup is open on the same chapter.
 */
package com.tencent.calvaza.comic.layout

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.tencent.calvaza.comic.ComicReaderActionDelegate
import com.tencent.calvaza.comic.cursor.ComicReaderCursor
import com.tencent.calvaza.comic.domain.ReaderPage
import com.tencent.calvaza.comic.view.ActionListener
import com.tencent.calvaza.comic.view.ComicReviewHolder
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.customize.RatingDetail
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.model.domain.Comment
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.reader.container.action.RatingReviewPopupAction
import com.tencent.calvaza.reader.container.view.RatingReviewListPopup
import com.tencent.calvaza.reader.container.view.ReaderRemindView
import com.tencent.calvaza.reader.container.view.ReaderReviewListPopup
import com.tencent.calvaza.reader.container.view.ReaderTopBannerRenderData
import com.tencent.calvaza.reader.container.view.ReaderTopBannerType
import com.tencent.calvaza.reader.container.view.ReaderTopBannerView
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.util.action.ReaderTopBannerAction
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

/**
 * Comic reader layout with review list, rating popup and top banner support.
 */
abstract class RichBaseComicReaderLayout(context: Context, cursor: ComicReaderCursor) : BaseComicReaderLayout(context, cursor),
        RatingReviewPopupAction, ReaderTopBannerAction, ActionListener {

    /**
     * The getter always returns this layout and the setter discards its value, so banners are
     * always attached to this view.
     */
    override var mTopBannerView: ReaderTopBannerView? = null
    override var mTopBannerParentView: ViewGroup
        get() = this
        set(value) {}

    /**
     * Created lazily on first access, so the popup exists only once showReview or
     * updateReviewByChapterUid touches it.
     */
    private val mReaderReviewListPopup: ReaderReviewListPopup by lazy { ReaderReviewListPopup(context) }

    /**
     * The listener is read from mActionHandler only once, at first access; if the handler is null
     * at that moment, the listener stays null for the life of this layout.
     */
    override val mRatingReviewListPopup: RatingReviewListPopup by lazy {
        initRatingReviewPopup(context, null).apply {
            this.actionListener = mActionHandler?.getReviewListpopUpActionListener(this)
        }
    }

    override val pageViewActionDelegate: ComicReaderActionDelegate? get() = mActionHandler

    override fun addTopBannerView(topBannerView: ReaderTopBannerView) {
        // Finds the child index of pageContainer, or -1 if it is absent, so the banner is inserted
        // right after it and drawn above the pages. For children [background, pageContainer,
        // menu], the banner goes in at index 2, before the menu; with no pageContainer, -1 appends
        // it last.
        val id = 0.until(childCount).find { getChildAt(it) == pageContainer  } ?: -1
        addView(topBannerView, if (id > -1) id + 1 else -1, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
    }

    /**
     * These overrides only call the inherited implementations, which resolves which supertype's
     * version this class uses.
     */
    override fun createRemindView(): ReaderRemindView = super.createRemindView()

    override fun isRemindViewShown(type: ReaderTopBannerType): Boolean = super.isRemindViewShown(type)

    override fun onClickBannerButton(readerTopBannerType: ReaderTopBannerType) { super.onClickBannerButton(readerTopBannerType) }

    override fun showRatingPopup(reviews: List<Review>, book: Book?, detail: RatingDetail?) = super.showRatingPopup(reviews, book, detail)

    override fun showRemindView(renderData: ReaderTopBannerRenderData): Boolean = super.showRemindView(renderData)

    override fun hideRemindView() { super.hideRemindView() }

    /** The comic reader has no page-editing mode that a banner would cover, so banners may always show. */
    override fun canShowBannerView(): Boolean = true

    override fun initRatingReviewPopup(context: Context, listener: ReaderReviewListPopup.ActionListener?): RatingReviewListPopup = super.initRatingReviewPopup(context, listener)

    /**
     * Returns the view's own context; assignments are ignored.
     */
    override var contextFetcher: Context
        get() = context
        set(value) {}

    override fun gotoProfile(user: User) {
        mActionHandler?.gotoProfile(user)
    }

    /**
     * Logs the click before delegating; the second argument to gotoReviewDetail is always null
     * here.
     */
    override fun gotoReviewDetail(review: ReviewWithExtra) {
        OsslogCollect.logReport(OsslogDefine.Comic.ComicReader_Click_Interact_IdeaToDetail)
        mActionHandler?.gotoReviewDetail(review, null)
    }

    override fun onClickWriteReview(chapter: Chapter, viewHolder: ComicReviewHolder, view: View) {
        // Not handled in this layout
    }

    override fun onClickSendReview(chapter: Chapter, content: String, quoteDocid: Int) {
        // Not handled in this layout
    }

    override fun onClickReviewComment(review: ReviewWithExtra, comment: Comment?, viewHolder: ComicReviewHolder, view: View) {
        // Not handled in this layout
    }

    /**
     * Passes the page's review list, or null when the page has no review page; showReviewLayout
     * ignores null.
     */
    override fun onClickMoreReview(readerPage: ReaderPage) {
        OsslogCollect.logReport(OsslogDefine.Comic.ComicReader_Click_Interact_AllIdea)
        val reviewPage = readerPage.reviewPage
        showReviewLayout(reviewPage?.reviews)
    }

    /**
     * Does nothing for a null or empty list. For two reviews with isRating true and no
     * ratingDetail in the cursor's bookExtra, it calls addRecommend(0, null) instead of opening a
     * popup. With isRating false, it opens the list popup anchored to an empty rect.
     */
    override fun showReviewLayout(reviews: List<Review>?, isRating: Boolean) {
        reviews?.let {
            if (it.size > 0) {
                onShowReviewLayout()
                if (isRating) {
                    val ratingDetail = mActionHandler?.cursor?.bookExtra?.ratingDetail
                    if (ratingDetail == null) {
                        mActionHandler?.addRecommend(0, null)
                    } else {
                        showRatingPopup(reviews, mActionHandler?.cursor?.book, ratingDetail)
                    }
                } else {
                    showReview(Rect(0, 0, 0, 0), reviews, 0, 0, null)
                }
            }
        }
    }

    /**
     * Hook run before either popup path, and only when at least one review exists.
     */
    protected open fun onShowReviewLayout() {

    }

    /**
     * Does nothing without an action handler. The popup's listener, secret flag and book id are
     * reset on every call. show runs only if the popup is not already open, so repeated calls
     * refresh an open popup in place.
     */
    private fun showReview(viewRect : Rect, reviews: List<Review>, action: Int, cmtTotalCount: Int, scrollToReview : Review?) {
        mActionHandler?.let { delegate ->
            mReaderReviewListPopup.apply {
                actionListener = delegate.getReviewListpopUpActionListener(mReaderReviewListPopup)
                hintRes = R.string.comic_write_review_hint
                isSecret = delegate.cursor.book.secret
                anchorFrame = viewRect
                setReviewList(reviews)
                scrollListViewToReview(scrollToReview)
                bookId =  delegate.cursor.bookId
                if (!isShowing) {
                    show(this@RichBaseComicReaderLayout)
                }
                this@RichBaseComicReaderLayout.invalidate()
            }
        }
    }

    /**
     * Replaces the list only when the popup is showing, its current chapter uid matches, and the
     * new list is non-empty; otherwise the call has no effect.
     */
    fun updateReviewByChapterUid(chapterUid: Int, readerReview: ReaderPage.ReviewPage) {
        mReaderReviewListPopup?.let { readerReviewListPopup ->
            if (readerReviewListPopup.isShowing && readerReviewListPopup.currentChapterUid == chapterUid) {
                readerReview.reviews?.apply { if (size > 0) { readerReviewListPopup.setReviewList(this) } }
            }
        }
    }

    /**
     * Empty by default; subclasses override it to react to an offline download error code.
     */
    open fun refreshOfflineDownload(errorCode: Int) {
    }
}
