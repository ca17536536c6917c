/*
 * Builds the bottom panel of a review detail page as a pager whose pages are controller objects
 * rather than views, kept in step with a tab segment. Implementers supply the fragment, view
 * model, pager and tab segment. initViewPager installs an adapter that asks hydrate for each
 * page's controller. The adapter reports page switches back through setPrimaryItem, which keeps
 * mCurrentController and mCurrentPosition up to date.
 */
package com.tencent.calvaza.home.storyFeed.view

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUIPagerAdapter
import com.qmuiteam.qmui.widget.tab.QMUITabSegment
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.home.storyFeed.fragment.StoryDetailBottomBaseController
import com.tencent.calvaza.home.storyFeed.fragment.StoryDetailBottomPraiseController
import com.tencent.calvaza.home.storyFeed.fragment.StoryDetailBottomRepostController
import com.tencent.calvaza.review.detail.fragment.ReviewCommentController
import com.tencent.calvaza.ui.base.WRViewPager
import com.tencent.calvaza.viewModel.ReviewDetailViewModel

interface ReviewBottomPanelAction : StoryDetailBottomBaseController.Callback {
    var mFragment: CalvaZaFragment
    var mViewModel: ReviewDetailViewModel
    var mViewPager: WRViewPager
    var mTabLayout: com.qmuiteam.qmui.widget.tab.QMUITabSegment
    var mPagerAdapter: QMUIPagerAdapter
    var mCurrentController: StoryDetailBottomBaseController?
    var mCurrentPosition: Int

    /**
     * Position 0 yields a comment controller, 1 a praise controller and any other position a
     * repost controller; each gets this object as its callback before it is returned.
     */
    fun hydrate(position: Int, viewModel: ReviewDetailViewModel): StoryDetailBottomBaseController =
            when (position) {
                0 -> ReviewCommentController(mFragment, viewModel)
                1 -> StoryDetailBottomPraiseController(mFragment, viewModel, isShortVideoMode())
                else -> StoryDetailBottomRepostController(mFragment, viewModel, isShortVideoMode())
            }.also {
                it.callback = this
            }

    /**
     * This is the adapter's page count; with the default of 2 the pager asks hydrate only for
     * positions 0 and 1.
     */
    val pagerCount: Int
        get() = 2

    fun initViewPager() {
        mViewPager.id = QMUIViewHelper.generateViewId()
        mPagerAdapter = object : QMUIPagerAdapter() {
            override fun hydrate(container: ViewGroup, position: Int): StoryDetailBottomBaseController = hydrate(position, mViewModel)

            override fun destroy(container: ViewGroup, position: Int, it: Any) {
                // The page object is the controller, so the view to remove, add or match is read
                // from its view property.
                val view = (it as StoryDetailBottomBaseController).view
                container.removeView(view)
            }

            override fun isViewFromObject(view: View, `object`: Any): Boolean =
                    view == (`object` as StoryDetailBottomBaseController).view

            override fun getCount(): Int = pagerCount

            override fun populate(container: ViewGroup, it: Any, position: Int) {
                container.addView((it as StoryDetailBottomBaseController).view)
            }

            // This is forwarded to the interface so the page switch updates the interface's own
            // mCurrentController and mCurrentPosition.
            override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) =
                    this@ReviewBottomPanelAction.setPrimaryItem(container, position, `object`)
        }
        mViewPager.adapter = mPagerAdapter
    }

    fun initTabLayout() {
        val tabBuilder = mTabLayout.tabBuilder()
                .setTypeface(null, Typeface.DEFAULT_BOLD)
        val commentTab = tabBuilder.setText("评论").build(mTabLayout.context)
        commentTab.normalTextSize
        mTabLayout.addTab(commentTab)
        val tipsTab = tabBuilder.setText("赞").build(mTabLayout.context)
        mTabLayout.addTab(tipsTab)
        mTabLayout.notifyDataChanged()
    }

    fun setupWithViewPager() {
        mTabLayout.setupWithViewPager(
                mViewPager, false)
    }

    fun isShortVideoMode() = false

    fun setPrimaryItem(container: ViewGroup, position: Int, any: Any) {
        mCurrentPosition = position
        // When the primary page is unchanged, the same controller is marked current again with
        // false as second argument. On a change, the old one is cleared first and then the new one
        // is set, both with true. A page object that is not a controller leaves mCurrentController
        // null.
        if (mCurrentController == any) {
            mCurrentController?.setCurrent(true, false)
        } else {
            mCurrentController?.setCurrent(false, true)
            mCurrentController = any as? StoryDetailBottomBaseController
            mCurrentController?.setCurrent(true, true)
        }
    }
}
