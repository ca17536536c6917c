/*
 * Shows a white placeholder screen with a back button while a review is loaded by id, then hands
 * off to the story detail screen once review data arrives. initDataSource creates the view model
 * and starts both a local load and a network sync. onActivityCreated then observes the review
 * LiveData, and every emission goes through handleReviewInfo. That method either shows an error
 * with a retry action or opens the detail page after the entry animation. The hand-off is delayed
 * by posting to the top bar until the fragment is resumed.
 */
package com.tencent.calvaza.home.storyFeed.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.qmuiteam.qmui.widget.QMUIWindowInsetLayout
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.home.storyFeed.model.StoryFeedDeliverMeta
import com.tencent.calvaza.home.storyFeed.util.StoryUIHelper
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui.emptyView.EmptyView
import com.tencent.calvaza.ui.topbar.TopBarLayout
import com.tencent.calvaza.viewModel.ReviewDetailViewModel
import com.tencent.calvaza.viewModel.ReviewDetailViewModel.ReviewInfo

class StoryDetailJumpForNormalFragment(val reviewId: String, val deliverMeta: StoryFeedDeliverMeta?)
    : CalvaZaFragment()
{
    private lateinit var reviewDetailViewModel: ReviewDetailViewModel
    private lateinit var topBar: TopBarLayout
    private lateinit var emptyView: EmptyView
    /**
     * Set on the first emission that carries review data, so later emissions, such as the sync
     * result after a local hit, never open the detail page a second time.
     */
    private var isReviewCollected = false

    override fun onCreateView(): View {
        val container = QMUIWindowInsetLayout(context)
        emptyView = EmptyView(context)
        emptyView.setBackgroundColor(Color.WHITE)
        emptyView.show(true)

        container.addView(emptyView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))

        topBar = TopBarLayout(context)
        topBar.apply {
            addLeftBackImageButton().setOnClickListener { onBackClicked(it) }
            setFitsSystemWindows(true)
            setDividerEnabled(false)
        }
        container.addView(topBar, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))

        return container
    }

    override fun initDataSource() {
        super.initDataSource()
        reviewDetailViewModel = ViewModelProvider(this).get(ReviewDetailViewModel::class.java)

        reviewDetailViewModel.apply {
            init(false)
            loadLocalReview(reviewId)
            syncReview(reviewId)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Reads reviewDetailViewModel, so initDataSource must already have assigned it, or the
        // lateinit access throws; observing with viewLifecycleOwner stops delivery once the view
        // is destroyed.
        reviewDetailViewModel.reviewLiveData.observe(viewLifecycleOwner, Observer { handleReviewInfo(it) })
    }

    private fun onBackClicked(view: View) {
        popBackStack()
    }

    private fun handleReviewInfo(reviewInfo: ReviewInfo?) {
        if (reviewInfo != null && !isReviewCollected) {
            // An error is shown only after the network step, so a failed local lookup keeps the
            // placeholder up while the sync is still running.
            if (reviewInfo.isAfterNetWork && reviewInfo.isError) {
                emptyView.show(false, "加载失败", null, "点击重试") {
                    // Retry repeats the local load and the sync but does not call init again.
                    reviewDetailViewModel.loadLocalReview(reviewId)
                    reviewDetailViewModel.syncReview(reviewId)
                }
            } else if (reviewInfo.reviewWithExtra != null) {
                // The flag is set before the animation delay, so any emission arriving during that
                // delay is ignored.
                isReviewCollected = true
                runAfterAnimation {
                    openReviewFromInfo(reviewInfo)
                }
            }
        }
    }

    private fun openReviewFromInfo(reviewInfo: ReviewInfo) {
        reviewInfo.reviewWithExtra?.let { goToReviewDetailAfterResume(it) }
    }

    private fun goToReviewDetailAfterResume(reviewWithExtra: ReviewWithExtra) {
        // When detached, the hand-off is silently dropped; while attached but not resumed, each
        // attempt posts another one until the fragment either resumes or detaches.
        if (isAttachedToActivity) {
            if (isResumed) {
                StoryUIHelper.gotoStoryDetail(this, reviewWithExtra, true, deliverMeta, autoScrollToComment = true)
            } else {
                // Retry once the fragment has been resumed
                topBar.post {
                    goToReviewDetailAfterResume(reviewWithExtra)
                }
            }
        }
    }
}
