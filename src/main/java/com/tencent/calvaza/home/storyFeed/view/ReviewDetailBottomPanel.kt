/*
 * Bottom panel for a review detail page that rebuilds its two tabs with the review's comment and
 * like counts each time render is called.
 */
package com.tencent.calvaza.home.storyFeed.view

import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.util.WRUIUtil
import com.tencent.calvaza.util.parseNumberToLs
import com.tencent.calvaza.viewModel.ReviewDetailViewModel

class ReviewDetailBottomPanel(fragment: CalvaZaFragment,
                              viewModel: ReviewDetailViewModel,
                              callback: BaseReviewDetailBottomPanel.Callback) : BaseReviewDetailBottomPanel(fragment, viewModel, callback) {

    private var mPageCount = 2
    /**
     * A zero mPageCount falls back to two pages.
     */
    override val pagerCount: Int get() = if (mPageCount == 0) 2 else mPageCount

    override fun render(reviewWithExtra: ReviewWithExtra) {
        // Tabs are cleared first so repeated renders replace the two tabs instead of appending
        // more. A count of 0 or less gives the bare label, and a positive count appends the number
        // formatted by formatNumberToTenThousand.
        mTabLayout.reset()
        val tabBuilder = mTabLayout.tabBuilder()
        val commentCount = reviewWithExtra.commentsCount
        val commentTab = tabBuilder.setText(
                parseNumberToLs(context, if (commentCount > 0) "评论 ${WRUIUtil.formatNumberToTenThousand(commentCount.toLong())}" else "评论")).build(context)
        mTabLayout.addTab(commentTab)
        val likeCount = reviewWithExtra.likesCount
        val likeTab = tabBuilder.setText(parseNumberToLs(context, if (likeCount > 0) "赞 ${WRUIUtil.formatNumberToTenThousand(likeCount.toLong())}" else "赞")).build(context)
        mTabLayout.addTab(likeTab)
        mTabLayout.notifyDataChanged()
        mViewPager.adapter?.notifyDataSetChanged()
    }
}
