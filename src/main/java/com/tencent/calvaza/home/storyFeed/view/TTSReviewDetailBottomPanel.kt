/*
 * Provides a single-page review panel built on BaseReviewDetailBottomPanel. It shows one tab with
 * a fixed label. hydrate creates a ChapterReviewListController for that page and sets this panel
 * as its callback. onActivityCreated watches the chapter data of ttsViewModel for the parent's
 * lifecycle and refreshes the tabs whenever a non-null list arrives. render does nothing, so
 * review data passed to it is not shown here.
 */
package com.tencent.calvaza.home.storyFeed.view

import androidx.lifecycle.Observer

import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.home.storyFeed.fragment.StoryDetailBottomBaseController
import com.tencent.calvaza.lecture.model.ChapterReviewListController
import com.tencent.calvaza.lecture.model.ChapterReviewListViewModel
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.util.WRUIUtil
import com.tencent.calvaza.viewModel.ReviewDetailViewModel

class TTSReviewDetailBottomPanel(fragment: CalvaZaFragment,
                                 val ttsViewModel: ChapterReviewListViewModel,
                                 callback: BaseReviewDetailBottomPanel.Callback) : BaseReviewDetailBottomPanel(fragment, ttsViewModel, callback) {
    /**
     * One page, matching the one tab added in initTabLayout.
     */
    override val pagerCount: Int
        get() = 1

    override fun render(reviewWithExtra: ReviewWithExtra) {
    }

    override fun initTabLayout() {
        mTabLayout.tabBuilder().apply {
            a("评论")
        }.a(context).apply {
            a(0f, 1f)
            mTabLayout.addTab(this)
        }
        mTabLayout.notifyDataChanged()
    }

    override fun hydrate(position: Int, viewModel: ReviewDetailViewModel): StoryDetailBottomBaseController {
        // The view model must be a ChapterReviewListViewModel; any other type fails the cast with
        // a ClassCastException.
        return ChapterReviewListController(fragment, viewModel as ChapterReviewListViewModel).apply {
            callback = this@TTSReviewDetailBottomPanel
        }
    }

    override fun onActivityCreated() {
        // The observer follows the parent's lifecycle owner, so updates stop when that owner is
        // destroyed.
        ttsViewModel.chapterDataLiveData.observe(callback.getParentLifecycleOwner(), Observer<ChapterReviewListViewModel.ChapterData> {
            val list = it?.data
            // A null chapter data or a null list skips the update; an empty list still refreshes
            // the tabs.
            list?.run {
                val size = this.size
                if (size > 0) {
                    WRUIUtil.formatNumberToTenThousand(size.toLong())
                }
                mTabLayout.notifyDataChanged()
            }
        })
    }
}
