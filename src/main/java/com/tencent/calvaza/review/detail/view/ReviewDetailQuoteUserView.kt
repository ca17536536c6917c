/*
 * Renders the avatar-and-name row of a quoted review as an abstract layer over
 * ReviewDetailQuoteBaseView. onRender decides whether the row shows at all. renderAvatarAndName
 * then picks the avatar source, wires one click listener into both the avatar and the name link,
 * and fills the name through ReviewUIHelper. Clicks go to the listener inherited from the base
 * view, which may be null.
 */
package com.tencent.calvaza.review.detail.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.review.ReviewUIHelper
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.view.ReviewUserActionTextView
import com.tencent.calvaza.ui.avatar.CircularImageView
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.getAvatar

abstract class ReviewDetailQuoteUserView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null)
    : ReviewDetailQuoteBaseView(context, attrs) {

    private val mQuoteReviewAvatarView: CircularImageView by bindView(R.id.review_quote_avatar)
    private val mQuoteReviewNameTv: ReviewUserActionTextView by bindView(R.id.review_quote_user_name)
    protected val mQuoteReviewAvatarAndNameCon: LinearLayout by bindView(R.id.review_quote_avatar_and_name_container)

    /**
     * The row is hidden for chapter-info reviews and shown for every other kind.
     */
    private fun needShowAvatarAndName(refReview: ReviewWithExtra): Boolean {
        return !ReviewUIHelper.isChapterInfoReview(refReview)
    }

    private fun renderAvatarAndName(refReview: ReviewWithExtra) {
        val user = refReview.author
        // Type 21 with a book replaces the author with the book: the cover is the avatar, and a
        // click opens book info instead of the profile.
        val showBookInfo = refReview.type == 21 && refReview.book != null
        // Type 20 swallows the click. So a type 20 review whose senseExtra is null takes the else
        // branch below, which attaches this listener, yet the click still never navigates.
        val clickListener = View.OnClickListener {
            if (refReview.type == 20) {
                return@OnClickListener
            }
            if (showBookInfo) {
                listener?.onClickBookInfo(refReview.book)
            } else if (user != null) {
                listener?.gotoProfile(user)
            }
        }
        // When senseExtra is present, the avatar comes from it, and both click paths are cleared
        // so no listener from an earlier render stays attached.
        if (refReview.type == 20 && refReview.senseExtra != null) {
            val senseExtra = refReview.senseExtra!!
            WRImgLoader.getAvatar(context, senseExtra.avatar).into(mQuoteReviewAvatarView, Drawables.smallAvatar())
            mQuoteReviewAvatarView.setOnClickListener(null)
            mQuoteReviewAvatarView.isClickable = false
            mQuoteReviewNameTv.setMovementMethodCompat(null)
            mQuoteReviewNameTv.setOnLink1ClickListener(null)
        } else {
            // A cover also shows when emptyVidButExitsBookInfo holds, but showBookInfo is then
            // false, so a click still goes to the profile.
            if (showBookInfo || ReviewUIHelper.emptyVidButExitsBookInfo(refReview)) {
                WRImgLoader.getAvatar(context, refReview.book.cover)
                        .into(mQuoteReviewAvatarView, Drawables.smallAvatar())
            } else if (user != null) {
                WRImgLoader.getAvatar(context, user)
                        .into(mQuoteReviewAvatarView, Drawables.smallAvatar())
            }
            mQuoteReviewAvatarView.setOnClickListener(clickListener)

            mQuoteReviewNameTv.setMovementMethodDefault()
            mQuoteReviewNameTv.setOnLink1ClickListener(clickListener)
        }
        ReviewUIHelper.displayReviewUserActionView(mQuoteReviewNameTv, refReview, null, true)
        // The line count is only known after layout, so a one-shot listener checks it and then
        // removes itself. A name wrapping to two or more lines pulls the row to the top.
        mQuoteReviewNameTv.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                mQuoteReviewNameTv.removeOnLayoutChangeListener(this)
                if (mQuoteReviewNameTv.lineCount > 1) {
                    mQuoteReviewAvatarAndNameCon.gravity = Gravity.TOP
                }
            }
        })
    }

    override fun onRender(refReview: ReviewWithExtra) {
        if (needShowAvatarAndName(refReview)) {
            renderAvatarAndName(refReview)
            mQuoteReviewAvatarAndNameCon.visibility = View.VISIBLE
        } else {
            mQuoteReviewAvatarAndNameCon.visibility = View.GONE
        }
    }
}
