/*
 * Drives the tabbed bottom area of a story's chapter-review detail: hydrate picks which controller
 * backs each page, and the render methods put counts into the tab labels. Tab 0 carries the
 * chapter-review count, tab 1 likes, and tab 2 reposts plus references. Whenever a page becomes
 * primary, the shared scroll notifier is handed to that page's view so nested scrolling follows
 * the visible tab.
 */
package com.tencent.calvaza.home.storyFeed.view

import android.view.ViewGroup

import com.qmuiteam.qmui.nestedScroll.IQMUIContinuousNestedBottomView
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.home.storyFeed.fragment.StoryDetailBottomBaseController
import com.tencent.calvaza.lecture.model.ChapterReviewListController
import com.tencent.calvaza.lecture.model.ChapterReviewListViewModel
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.util.WRUIUtil
import com.tencent.calvaza.viewModel.ReviewDetailViewModel

class StoryChapterReviewBottomPanel(fragment: CalvaZaFragment, viewModel: ChapterReviewListViewModel, callback: BaseReviewDetailBottomPanel.Callback) : BaseReviewDetailBottomPanel(fragment, viewModel, callback) {
    override fun hydrate(position: Int, viewModel: ReviewDetailViewModel): StoryDetailBottomBaseController {
        // Only page 0 backed by a ChapterReviewListViewModel gets a ChapterReviewListController,
        // with this panel as its callback; any other position or view-model type falls back to the
        // base class's choice.
        return if (position == 0 && viewModel is ChapterReviewListViewModel) {
            ChapterReviewListController(fragment, viewModel).also {
                it.callback = this
            }
        } else {
            super.hydrate(position, viewModel)
        }
    }


    override fun render(reviewWithExtra: ReviewWithExtra) {
        // A zero or negative count leaves the bare label; a positive one is appended after a
        // space, formatted by formatNumberToTenThousand.
        mTabLayout.getTab(1).a("赞" + reviewWithExtra.likesCount.let {
            if (it > 0) " ${WRUIUtil.formatNumberToTenThousand(it.toLong())}" else ""
        }
        )
        // Reposts and references share one tab, so 3 reposts and 2 references show as 5.
        val forwardCount = reviewWithExtra.repostCount + reviewWithExtra.refCount
        mTabLayout.getTab(2).a("转推" + forwardCount.let {
            if (forwardCount > 0) " ${WRUIUtil.formatNumberToTenThousand(it.toLong())}" else ""
        }
        )
        mTabLayout.notifyDataChanged()
    }

    override fun renderChapterReviewCount(count: Int) {
        mTabLayout.getTab(0).a("想法${if (count > 0) " ${WRUIUtil.formatNumberToTenThousand(count.toLong())}" else ""}")
        mTabLayout.notifyDataChanged()
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, view: Any) {
        // If there is no scroll notifier, or the current view is not an
        // IQMUIContinuousNestedBottomView, nothing is injected.
        super.setPrimaryItem(container, position, view)
        (scrollNotifier?.let {
            (mCurrentController?.view as? IQMUIContinuousNestedBottomView)?.injectScrollNotifier(it)
        })
    }
}
