/*
 * Inflates a review-detail header from the layout chosen by the overridable layout property and
 * binds an author row and a title view inside it. Construction runs the open init, which inflates
 * the layout, forwards the author row's profile and book taps to HeaderListener, and hides that
 * row. Rendering shows the author row unless the review is a chapter-info review, and sets the
 * title by review type. It also adjusts bottom spacing when the review has content. Subclasses can
 * change the layout, init, render and renderAuthorView.
 */
package com.tencent.calvaza.review.detail.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import com.qmuiteam.qmui.util.e_2
import com.qmuiteam.qmui.util.p
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.review.ReviewUIHelper
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui.AvatarWithUserInfoLayout
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.ui.qqface.WRQQFaceView

open class ReviewDetailHeaderView(context: Context, protected var mHeaderListener: HeaderListener?) : BaseReviewDetailHeaderView(context, null) {

    interface HeaderListener {
        fun onClickArticleSet(review: Review)
        fun gotoProfile(user: User)
        fun onClickBookInfo(book: Book)
    }

    /**
     * Both views come from bindView using ids that the inflated layout is expected to contain, so
     * a replacement layout needs the same ids.
     */
    protected val mAvatarWithUserInfoLayout: AvatarWithUserInfoLayout by bindView(R.id.review_avatar_with_userinfo)
    protected val mReviewTitle: WRQQFaceView by bindView(R.id.review_title)

    /**
     * This runs during the base constructor chain, so an override of init or layout runs before
     * the subclass's own property initializers. A layout override therefore has to return its
     * value from a getter, not from a stored subclass field.
     */
    init {
        init()
    }

    protected open fun init() {
        LayoutInflater.from(context).inflate(layout, this, true)
        mAvatarWithUserInfoLayout.setListener(object : AvatarWithUserInfoLayout.AvatarWithUserInfoListener {
            override fun goToProfile(user: User) {
                mHeaderListener?.gotoProfile(user)
            }

            override fun gotoBookDetail(book: Book) {
                mHeaderListener?.onClickBookInfo(book)
            }
        })
        // The row stays hidden until render gets a non-null review.
        mAvatarWithUserInfoLayout.visibility = View.GONE
    }

    /** The avatar of a render without a fetcher of the caller's loads through this one. */
    private val mImageFetcher: ImageFetcher by lazy { ImageFetcher(context) }

    /**
     * Delegates with the lazily created fetcher, so that fetcher is built only if this path is
     * used.
     */
    override fun render(review: ReviewWithExtra?) {
        render(review, mImageFetcher)
    }

    open fun render(extra: ReviewWithExtra?, imageFetcher: ImageFetcher) {
        // A null review leaves every view exactly as the previous render left it.
        if (extra == null) return
        // The row is made visible first, but renderAuthorView can hide it again for chapter-info
        // reviews.
        mAvatarWithUserInfoLayout.visibility = View.VISIBLE
        renderAuthorView(extra, imageFetcher)

        setReviewTitle(extra)

        val content = extra.content
        if (content != null && !content.isEmpty()) {
            // Math.max floors the value at zero, so a paddingBottom() of 0 passes 0 to p.d instead
            // of a negative number.
            p.d(this, Math.max(0, paddingBottom() - e_2.a(context, 1)))
        }
    }

    protected open fun renderAuthorView(review: ReviewWithExtra, imageFetcher: ImageFetcher) {
        if (ReviewUIHelper.isChapterInfoReview(review)) {
            mAvatarWithUserInfoLayout.visibility = View.GONE
            return
        }

        val context = context
        val userActionString = ReviewUIHelper.getUserActionString(context, review, false)
        // A star rating is passed only for type 4 reviews; every other type gets -1.
        val ratingValue = if (review.type == 4) review.star else -1
        // When emptyVidButExitsBookInfo holds, the book's author is shown instead of the
        // reviewer's vDesc.
        val desc = if (ReviewUIHelper.emptyVidButExitsBookInfo(review)) review.book.author else review.author.vDesc
        mAvatarWithUserInfoLayout.render(review, userActionString, ratingValue, desc, imageFetcher)
        mAvatarWithUserInfoLayout.showSecretView(review.isPrivate, review.friendship)
        mAvatarWithUserInfoLayout.visibility = View.VISIBLE
    }

    protected fun setReviewTitle(review: Review) {
        // Audio reviews and types 9, 3, 2 and 28 leave the title view untouched, including its
        // visibility. Type 18 hides it, type 16 shows mpInfo.title, and all other types show the
        // title only when it is non-empty.
        if (ReviewUIHelper.isAudioReview(review) ||
                review.type == 9 ||
                review.type == 3 ||
                review.type == 2 ||
                review.type == 28) {
            // 不要标题
        } else if (review.type == 18) {
            // 什么都不显示
            mReviewTitle.visibility = View.GONE
        } else if (review.type == 16) {
            mReviewTitle.visibility = View.VISIBLE
            mReviewTitle.text = review.mpInfo.title
        } else {
            val reviewTitle = review.title
            if (reviewTitle != null && !reviewTitle.isEmpty()) {
                mReviewTitle.visibility = View.VISIBLE
                mReviewTitle.text = review.title
            } else {
                mReviewTitle.visibility = View.GONE
            }
        }
    }

    /**
     * This overrides whatever setReviewTitle chose, but a later render resets visibility for every
     * type except the untouched group.
     */
    fun showReviewTitle(show: Boolean) {
        mReviewTitle.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * The layout that init inflates during construction.
     */
    protected open val layout: Int
        get() = R.layout.review_rich_detail_listview_header
}
