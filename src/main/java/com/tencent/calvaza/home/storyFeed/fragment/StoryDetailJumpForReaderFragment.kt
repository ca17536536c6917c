/*
 * Placeholder screen that loads a review by id and then navigates to a destination chosen by the
 * review's type. Type 21 opens the reader activity; any other type opens the story detail screen,
 * marked as coming from the story feed. initDataSource creates the view model and starts loading,
 * and onActivityCreated routes every review LiveData emission to openReviewFromInfo. Navigation
 * happens immediately on data, with no animation wait, but still waits until the fragment is
 * resumed by posting to the top bar.
 */
package com.tencent.calvaza.home.storyFeed.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.qmuiteam.qmui.widget.QMUIWindowInsetLayout
import com.tencent.calvaza.ReaderFragmentActivity
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.home.storyFeed.model.StoryFeedDeliverMeta
import com.tencent.calvaza.home.storyFeed.util.ConstructorSetter
import com.tencent.calvaza.home.storyFeed.util.StoryUIHelper
import com.tencent.calvaza.review.detail.fragment.BaseReviewRichDetailFragment
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.mp.fragment.MPReviewDetailConstructorData
import com.tencent.calvaza.ui.emptyView.EmptyView
import com.tencent.calvaza.ui.topbar.TopBarLayout
import com.tencent.calvaza.viewModel.ReviewDetailViewModel
import com.tencent.calvaza.viewModel.ReviewDetailViewModel.ReviewInfo

class StoryDetailJumpForReaderFragment(val reviewId: String, val deliverMeta: StoryFeedDeliverMeta?): CalvaZaFragment() {
    private lateinit var reviewDetailViewModel: ReviewDetailViewModel
    private lateinit var topBar: TopBarLayout
    private lateinit var emptyView: EmptyView
    /**
     * Guards against a second emission with review data, such as a sync result arriving after
     * local data, so navigation starts only once.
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
        reviewDetailViewModel = ViewModelProvider(this).get(ReviewDetailViewModel::class.java)
        load()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // reviewDetailViewModel must be assigned by initDataSource before this runs, or the
        // lateinit read throws.
        reviewDetailViewModel.reviewLiveData.observe(viewLifecycleOwner, Observer { openReviewFromInfo(it) })
    }

    /**
     * Shared by the first load and by retry, so each retry calls init(false) again before
     * reloading locally and syncing.
     */
    private fun load() {
        reviewDetailViewModel.apply {
            init(false)
            loadLocalReview(reviewId)
            syncReview(reviewId)
        }
    }

    private fun onRetryClicked(view: View) {
        load()
    }

    private fun onBackClicked(view: View) {
        popBackStack()
    }

    private fun openReviewFromInfo(reviewInfo: ReviewInfo?) {
        if (reviewInfo != null && !isReviewCollected) {
            // Failure is shown only once the network step reports an error; a local miss alone
            // leaves the placeholder in place.
            if (reviewInfo.isAfterNetWork && reviewInfo.isError) {
                emptyView.show(false, "加载失败", null, "点击重试") { onRetryClicked(it) }
            } else if (reviewInfo.reviewWithExtra != null) {
                // Set before navigating, so emissions that arrive while waiting for the resumed
                // state cannot start a second navigation.
                isReviewCollected = true
                goToReviewDetailAfterResume(reviewInfo.reviewWithExtra)
            }
        }
    }

    private fun goToReviewDetailAfterResume(reviewWithExtra: ReviewWithExtra) {
        // A detached fragment drops the navigation; an attached but paused one keeps posting
        // retries to the top bar's queue until it resumes or detaches.
        if (isAttachedToActivity) {
            if (isResumed) {
                // Reviews of type 21 open directly in the reader at their range
                if (reviewWithExtra.type == 21) {
                    // The intent factory takes the chapter as an Int, hence toInt on chapterUid;
                    // book id, range, review id and the book's type are passed through unchanged.
                    val intent = ReaderFragmentActivity.createIntentForReadBook(
                            context,
                            reviewWithExtra.bookId,
                            reviewWithExtra.chapterUid.toInt(),
                            reviewWithExtra.range,
                            reviewWithExtra.reviewId, reviewWithExtra.book.type)
                    startActivity(intent)
                } else {
                    // The ConstructorSetter callback lets this caller adjust the MP detail's
                    // constructor data, and here it only sets the from field to StoryFeed.
                    StoryUIHelper.gotoStoryDetail(this, reviewWithExtra, true, deliverMeta, constructorSetter = object: ConstructorSetter {
                        override fun updateMp(mpConstructorData: MPReviewDetailConstructorData) {
                            mpConstructorData.from = BaseReviewRichDetailFragment.RichDetailFrom.StoryFeed
                        }
                    }, autoScrollToComment = true)
                }
            } else {
                // Retry once the fragment has been resumed
                topBar.post {
                    goToReviewDetailAfterResume(reviewWithExtra)
                }
            }
        }
    }
}
