/*
 * Shows the review quoted on a review detail page when it quotes a lecture. It shows either a tip
 * explaining why the quote can't be shown, or the quoted author's avatar and name plus a lecture
 * card with cover, title and book. render picks between those two states from the ref review id
 * prefix, a null ref review and SingleReviewService.isTypeInvalid, then fills the visible part. It
 * also stores the ref review in mRefReview, which the lecture box click handler reads later.
 * Clicks on the quote container, the author's avatar or name link, and the lecture box go out
 * through the optional ActionListener, except that the lecture box toasts instead when
 * ReviewHelper reports the ref review sold out.
 */
package com.tencent.calvaza.review.detail.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.tencent.moai.diamond.target.BitmapTarget
import com.tencent.calvaza.audio.view.AudioUIHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.review.ReviewHelper
import com.tencent.calvaza.review.ReviewUIHelper
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.model.SingleReviewService
import com.tencent.calvaza.review.view.ReviewUserActionTextView
import com.tencent.calvaza.ui.BookCoverView
import com.tencent.calvaza.ui.GuestOnClickWrapper
import com.tencent.calvaza.ui.avatar.CircularImageView
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.bindAndSetOnClick
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.imgloader.AvatarTarget
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import com.tencent.calvaza.util.Toasts

import kotlin.jvm.JvmOverloads

class ReviewDetailNewLectureQuoteView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : QMUILinearLayout(context, attrs) {
    /**
     * Set by the host; while it is null every click handler here does nothing, apart from the
     * sold-out toast.
     */
    var listener: ActionListener? = null
    private val mQuoteReviewContainer: LinearLayout by bindAndSetOnClick(R.id.review_quote_container, {
        listener?.onClickReviewQuote()
    })
    private val mQuoteReviewAvatarAndNameCon: LinearLayout by bindView(R.id.review_quote_avatar_and_name_container)
    private val mQuoteReviewAvatarView: CircularImageView by bindView(R.id.review_quote_avatar)
    private val mQuoteReviewNameTv: ReviewUserActionTextView by bindView(R.id.review_quote_user_name)
    private val mQuoteReviewTipContainer: FrameLayout by bindView(R.id.review_quote_tip_container)
    private val mQuoteReviewTipTv: TextView by bindView(R.id.review_quote_tip_tv)
    private val mLectureCoverView: BookCoverView by bindView(R.id.lecture_cover)
    private val mLectureTitleView: WRQQFaceView by bindView(R.id.lecture_title)
    private val mLectureInfoView: TextView by bindView(R.id.lecture_author)
    private val mLectureBox: LinearLayout by bindAndSetOnClick(R.id.lecture_box, {
        // Acts only after render has stored a non-null ref review; before that, or when the last
        // render had no ref review, the tap is ignored.
        mRefReview?.takeIf { it != null }?.let{ refReview ->
            if (ReviewHelper.isSoldOut(refReview)) {
                Toasts.s("该讲书已下架，无法分享")
            } else {
                listener?.onClickLecture(refReview)
            }
        }
    })

    /**
     * Written only by render, from reviewWithExtra.refReview; a null reviewWithExtra leaves it
     * unchanged.
     */
    private var mRefReview: ReviewWithExtra? = null
    private val mSeparatorColor: Int

    init {
        LayoutInflater.from(context).inflate(R.layout.review_detail_new_lecture_quote_layout, this)
        // accessed once so the click listener gets bound
        val lectureBox = mLectureBox
        // Both the top and bottom dividers are drawn with the theme's separator colour.
        mSeparatorColor = ContextCompat.getColor(context, com.tencent.calvaza.ui.R.color.config_color_separator)
        updateTopDivider(0, 0, 1, mSeparatorColor)
        updateBottomDivider(0, 0, 1, mSeparatorColor)
        orientation = LinearLayout.VERTICAL
    }

    /**
     * Does nothing when reviewWithExtra is null, so the views, mRefReview and the click targets
     * keep whatever the previous call set.
     */
    fun render(reviewWithExtra: ReviewWithExtra?, imageFetcher: ImageFetcher) {
        if (reviewWithExtra != null) {
            mRefReview = reviewWithExtra.refReview
            val refReview = mRefReview
            // Any of three cases hides the quote and shows a tip instead, and the tip is chosen in
            // order: refReviewId "delete_art_9" gives the article-deleted tip even if the type is
            // also invalid, a live id with an invalid type gives the not-supported tip, and
            // "delete_9" or a null ref review gives the review-deleted tip.
            if (refReview == null || reviewWithExtra.refReviewId.startsWith("delete_") || SingleReviewService.isTypeInvalid(refReview.type)) {
                mQuoteReviewTipContainer.visibility = View.VISIBLE
                mQuoteReviewContainer.visibility = View.GONE
                if (reviewWithExtra.refReviewId.startsWith("delete_art_")) {
                    mQuoteReviewTipTv.setText(R.string.article_quote_delete_tip)
                } else if (refReview != null && SingleReviewService.isTypeInvalid(refReview.type)) {
                    mQuoteReviewTipTv.setText(R.string.review_quote_not_support_tip)
                } else {
                    mQuoteReviewTipTv.setText(R.string.review_quote_delete_tip)
                }
            } else {
                mQuoteReviewTipContainer.visibility = View.GONE
                mQuoteReviewContainer.visibility = View.VISIBLE

                val quoteUser = refReview.author
                // One wrapped listener serves both the avatar and the name link; it calls
                // gotoProfile only when the quoted review has an author.
                val clickListener = GuestOnClickWrapper.wrap(View.OnClickListener {
                    quoteUser?.let{
                        listener?.gotoProfile(it)
                    }
                })

                // With no author no avatar request is made, so the avatar view keeps whatever it
                // showed before.
                quoteUser?.let{
                    imageFetcher.getAvatar(it, AvatarTarget(mQuoteReviewAvatarView, Drawables.smallAvatar()))
                }

                mQuoteReviewAvatarView.setOnClickListener(clickListener)
                ReviewUIHelper.displayReviewUserActionView(mQuoteReviewNameTv, refReview, null, true)

                // The line count is known only after layout, so this one-shot listener first
                // removes itself, then top-aligns the avatar-and-name row when the name wraps to
                // two or more lines.
                mQuoteReviewNameTv.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                        mQuoteReviewNameTv.removeOnLayoutChangeListener(this)
                        if (mQuoteReviewNameTv.lineCount > 1) {
                            mQuoteReviewAvatarAndNameCon.gravity = Gravity.TOP
                        }
                    }
                })
                mQuoteReviewNameTv.setOnLink1ClickListener(clickListener)

                val book = refReview.book
                // The icon argument is decided from playback state only here at render time;
                // nothing in this view updates it when playback changes.
                mLectureCoverView.showCenterIcon(if (AudioUIHelper.isBookLecturePlaying(book.bookId)) 2 else 1, 0)
                val cover = book.cover
                val target = object : BitmapTarget() {
                    override fun renderBitmap(bitmap: Bitmap) {
                        mLectureCoverView.setBookCover(bitmap)
                    }

                    // Ignores the drawable it is given and always shows Drawables.cover().
                    override fun renderPlaceHolder(errorDrawable: Drawable?) {
                        mLectureCoverView.setBookCover(Drawables.cover())
                    }
                }
                imageFetcher.getCover(cover, Covers.Size.Small, target)
                // At this point mRefReview holds the same non-null ref review as refReview.
                mLectureTitleView.setText(AudioUIHelper.getLectureTitle(mRefReview))
                mLectureInfoView.text = "讲解 《${book.title}》"
            }
        }
    }

    interface ActionListener {
        fun onClickLecture(reviewWithExtra: ReviewWithExtra)

        fun gotoProfile(user: User)

        fun onClickReviewQuote()
    }
}
