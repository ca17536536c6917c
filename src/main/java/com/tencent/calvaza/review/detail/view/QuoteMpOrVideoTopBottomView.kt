/*
 * Shows the top of a review that quotes an item with mpInfo or videoInfo. An item view at the top
 * shows the quoted cover, title and either a summary or a duration; a book row sits below it, and
 * the time row hangs under the book row. render stores the quoted review for the item tap, fills
 * the item according to the quoted type, and may attach a made-up Book to the review. It then
 * shows or hides the book row and moves the divider between the two rows.
 */
package com.tencent.calvaza.review.detail.view

import android.content.Context
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.p
import com.tencent.moai.diamond.target.ImageViewTarget
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.home.storyFeed.view.StoryDetailRecommendLayout
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.ui.kotlin.alignParentHor
import com.tencent.calvaza.ui.kotlin.constraintParentId
import com.tencent.calvaza.ui.kotlin.onClick

/**
 * 公众号分享微信或视频分享畅读
 */
class QuoteMpOrVideoTopBottomView(context: Context, override val callback : ReviewDetailTopView.Callback): RichReviewDetailTopBottomView(context, callback) {

    private val infoView: StoryDetailRecommendLayout.ItemView = StoryDetailRecommendLayout.ItemView(context).apply {
        id = p.a()
        onlyShowTopDivider(0, 0, 1, separatorColor)

        val verticalSpace = h.b(context, 16)
        setPadding(paddingHor, verticalSpace, paddingHor, verticalSpace)
        mCoverView.setRadius(h.b(context, 2))
        // refReview is read at tap time, so the tap follows the latest render; before any render
        // it stays null and the tap does nothing.
        onClick {
            refReview?.let {
                callback.goRefReview(it)
            }
        }
    }
    /**
     * Overwritten on every render, and becomes null when the review quotes nothing.
     */
    private var refReview: ReviewWithExtra? = null
    private val bookLayout: ReviewDetailBookLayout = ReviewDetailBookLayout(context).apply {
        // Needs an id because adjustTimeTopId in init anchors the time row to this view.
        id = generateViewId()
        updateTopDivider(paddingHor, paddingHor, 1, separatorColor)
        updateBottomDivider(0, 0, 1, separatorColor)
        onClick {
            // The book here may be the one render created from mpInfo, so the tap can open a book
            // that exists only on the client.
            mReview?.book?.let {
                callback.gotoBookDetail(it)
            }
        }
    }

    init {
        addView(infoView, ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
            alignParentHor()
            topToTop = constraintParentId
        })
        addView(bookLayout, ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
            alignParentHor()
            topToBottom = infoView.id
        })
        // The time row is anchored to bookLayout even when render hides it; ConstraintLayout then
        // collapses the hidden view, so the time row sits just under infoView.
        adjustTimeTopId(bookLayout.id)
    }


    override fun render(reviewWithExtra: ReviewWithExtra, imgFetcher: ImageFetcher) {
        super.render(reviewWithExtra, imgFetcher)
        refReview = reviewWithExtra.refReview
        // When nothing is quoted none of this runs, so infoView and bookLayout keep whatever the
        // previous render left.
        refReview?.let {refReview ->
            infoView.mTimeTypeInfo.visibility = View.GONE
            // Types 16 and 18 fill from mpInfo and type 23 from videoInfo; any other type leaves
            // the cover and texts as they were.
            if (refReview.type == 16 || refReview.type == 18) {
                refReview.mpInfo?.let {
                    imgFetcher.getCalvaZaCover(it.cover, Covers.Size.SizeSquire64,
                            ImageViewTarget(infoView.mCoverView).enableFadeIn(true))
                    infoView.mTitleTv.text = it.title
                    infoView.mDetailTv.visibility = View.VISIBLE
                    infoView.mDetailTv.text = it.content
                    // A Book is created only when the review has none, and it is written onto the
                    // passed reviewWithExtra itself. It takes the quoted review's belongBookId and
                    // mpName so the check below can show the book row.
                    if (reviewWithExtra.book == null) {
                        reviewWithExtra.book = Book()
                        reviewWithExtra.book!!.type = 3
                        reviewWithExtra.book!!.bookId = refReview.belongBookId
                        reviewWithExtra.book!!.title = it.mpName
                        reviewWithExtra.book!!.author = context.getString(R.string.mp_name)
                    }
                }
            } else if (refReview.type == 23) {
                refReview.videoInfo?.let {
                    imgFetcher.getCalvaZaCover(it.cover, Covers.Size.SizeSquire64,
                            ImageViewTarget(infoView.mCoverView).enableFadeIn(true))
                    // The title comes from the quoted review, not from videoInfo.
                    infoView.mTitleTv.text = refReview.title
                    infoView.mDetailTv.visibility = View.GONE
                    infoView.mTimeTypeInfo.visibility = View.VISIBLE
                    infoView.mTimeTypeInfo.render(R.drawable.icon_story_play_video_cell, it.duration, true)
                }
            }
            val book = reviewWithExtra.book
            // For example, a null book or a blank bookId hides the row and leaves infoView's
            // bottom divider at 1. A book with an id shows the row and sets that divider to 0, so
            // only bookLayout's top divider separates the two.
            if (book != null && !book.bookId.isNullOrBlank()) {
                bookLayout.visibility = View.VISIBLE
                bookLayout.render(book)
                infoView.updateBottomDivider(0, 0, 0, separatorColor)
            } else {
                bookLayout.visibility = View.GONE
                infoView.updateBottomDivider(0, 0, 1, separatorColor)
            }
        }
    }
}
