/*
 * Stacks the base class's normalLayout, at toolbar height, and an input layout in one frame, and
 * shows only one of them at a time via showNormalStatus and showInputStatus. The render methods
 * push review data into normalLayout's comment, praise and third items. forWriteReview decides
 * which method supplies the comment count: render does so when it is false, and
 * renderChapterReviewCount when it is true.
 */
package com.tencent.calvaza.home.storyFeed.view

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.tencent.calvaza.model.domain.ChapterFakeReview
import com.tencent.weread.qr.R
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui.qqface.QQFaceViewPager
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class ReviewDetailOperatorLayout(context: Context,
                                 callback: BaseReviewDetailOperatorLayout.Callback,
                                 funStyle: Int = 1,
                                 val forWriteReview: Boolean = false)
    : BaseReviewDetailOperatorLayout(context, callback, funStyle) {


    /**
     * Inside apply, inputView and sendView resolve to the input layout's own members, so this@ is
     * needed to copy them into the outer properties. setHint and bindQQFaceView rely on this copy.
     */
    private val inputLayout  = ReviewDetailOpInputLayout(context,forWriteReview, callback).apply {
        this@ReviewDetailOperatorLayout.inputView = inputView
        this@ReviewDetailOperatorLayout.sendView = sendView
    }

    init {
        addView(this.normalLayout, FrameLayout.LayoutParams(
                matchParent, context.dimen(com.tencent.calvaza.eink.R.dimen.toolbar_height_higher)))
        addView(inputLayout, FrameLayout.LayoutParams(
                matchParent, wrapContent))
        // Starts in the normal state, with the input layout hidden until showInputStatus is
        // called.
        inputLayout.visibility = View.GONE
        setBackgroundColor(Color.WHITE)

        val dividerColor = ContextCompat.getColor(context, R.color.config_color_separator_for_bar)
        onlyShowTopDivider(0, 0, 1, dividerColor)
        // Corner radius 0 with a 32dp shadow elevation at full shadow alpha.
        setRadiusAndShadow(0, context.dip(32), 1f)
    }

    override fun isWriteReviewStyle(): Boolean {
        return forWriteReview
    }

    override val secretCheckboxValue: Int
        get() = inputLayout.secretView.mState

    override val ifRepostSelect: Boolean
        get() = inputLayout.repostCheckBox.isSelected

    override fun setRepostCheckBoxSelect(select:Boolean) {
        inputLayout.repostCheckBox.isChecked = select
    }

    override fun getInputViewIsVisible(): Boolean {
        return inputLayout.visibility == VISIBLE
    }

    override fun bindQQFaceView(viewPager: QQFaceViewPager) {
        viewPager.bindWithEditText(inputView)
    }

    override fun showNormalStatus() {
        normalLayout.visibility = VISIBLE
        inputLayout.visibility = GONE
    }

    override fun showInputStatus() {
        inputLayout.visibility = VISIBLE
        normalLayout.visibility = GONE
    }

    override fun setHint(hint: String) {
        inputView.hint = hint
    }

    /**
     * When forWriteReview is true, the comment count here is skipped and comes from
     * renderChapterReviewCount instead.
     */
    override fun render(review: ReviewWithExtra) {
        normalLayout.apply {
            if (!forWriteReview) {
                mCommentView.count = review.commentsCount
            }
            // The praise tag is 0 for a review and 1 in renderChapterReview, which tells the two
            // praise sources apart on the same view.
            mPraiseView.setTag(R.id.lecture_praise_tag, 0)
            mPraiseView.count = review.likesCount
            // Private reviews and funStyle 4 hide the third item entirely.
            if (!review.isPrivate && normalLayout.funStyle != 4) {
                if (funStyle != 1) {
                    mRepostView?.count = 0
                    mRepostView?.isSelected = false
                } else {
                    // Shows the sum of both counts; for example, repostCount 3 and refCount 2
                    // display as 5.
                    mRepostView?.count = review.repostCount + review.refCount
                    mRepostView?.isSelected = review.isReposted
                }
                mRepostView?.visibility = View.VISIBLE
            } else {
                mRepostView?.visibility = View.GONE
            }

            mPraiseView.isSelected = review.isLike

        }
    }

    override fun renderChapterReview(chapterReview: ChapterFakeReview) {
        normalLayout.apply {
            mPraiseView.setTag(R.id.lecture_praise_tag, 1)
            mPraiseView.count = chapterReview.likesCount
            mPraiseView.isSelected = chapterReview.isLike
        }
    }

    /**
     * Has no effect unless forWriteReview is true, matching the skip in render.
     */
    override fun renderChapterReviewCount(count: Int) {
        normalLayout.apply {
            if (forWriteReview) {
                mCommentView.count = count
            }
        }
    }
}
