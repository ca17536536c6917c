/*
 * Shows one story's review detail on top of ReviewDetailBaseFragment and leaves the sold-out,
 * deleted and belong-book rendering to subclasses. Construction writes the review id and type into
 * AccountSettingManager. initDataSource then builds the StoryDetailViewModel, hands it the
 * constructor data and starts a local load, a sync and a scroll-info lookup. onActivityCreated
 * observes the review live data, diverts deleted, sold-out and error states to their hooks, and
 * sends every other update to renderReview. Scroll state is saved through the story feed service
 * in onStop and restored only after the top view reports it has loaded.
 */
package com.tencent.calvaza.home.storyFeed.fragment

import android.os.Bundle
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModelProviders
import com.tencent.calvaza.LauncherActivity
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.CalvazaFragmentInjectImpl
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.fragment.wereadfragment.CalvazaFragmentInjectInterface
import com.tencent.calvaza.home.storyFeed.model.StoryDetailViewModel
import com.tencent.calvaza.home.storyFeed.model.StoryFeedDeliverMeta
import com.tencent.calvaza.home.storyFeed.util.StoryUIHelper
import com.tencent.calvaza.home.storyFeed.view.ReviewDetailView
import com.tencent.calvaza.home.storyFeed.view.StoryDetailView
import com.tencent.calvaza.home.storyFeed.model.StoryDetailScrollInfo
import com.tencent.calvaza.review.detail.fragment.ReviewDetailConstructorData
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.storyfeedservice.model.StoryFeedServiceInterface
import com.tencent.calvaza.viewModel.ReviewDetailViewModel

@StabilityInferred(parameters = 0)
abstract class StoryDetailFragment(
    val constructorData: ReviewDetailConstructorData
) : ReviewDetailBaseFragment(), StoryDetailView.Callback {
    /**
     * A single Bundle that every onStop refills with the coordinator's scroll state before passing
     * it to the service.
     */
    private val scrollInfoSaveBundle = Bundle()
    /**
     * Read once by handleScrollRestore, which clears it after a restore so the same position is
     * not applied twice.
     */
    private var lastScrollInfo: StoryDetailScrollInfo? = null
    /**
     * Stays false until onTopViewLoadFinish runs; until then handleScrollRestore returns false.
     */
    private var isTopControllerLoadFinished = false
    protected lateinit var feedDetailViewModel: StoryDetailViewModel
    protected lateinit var storyDetailView: StoryDetailView
    /**
     * Stays -1 until the first resume, then holds the wall-clock millis of the latest resume or of
     * a top-view load finish that happens while resumed.
     */
    protected var onResumeTime: Long = -1L

    /**
     * Runs at construction, before any lifecycle callback, so the settings point at this review as
     * soon as the fragment exists; a later story fragment overwrites both values.
     */
    init {
        AccountSettingManager.getInstance().apply {
            readingStoryReviewId = constructorData.reviewId
            readingStoryReviewType = constructorData.reviewType
        }
    }

    /**
     * Built lazily on first access; the only override reports the story detail browsing page.
     */
    protected override val imp: CalvazaFragmentInjectInterface by lazy {
        object : CalvazaFragmentInjectImpl() {
            override fun getCurrentBrowsingPage(): Int {
                return LauncherActivity.BROWSING_STORY_DETAIL_FRAGMENT
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // feedDetailViewModel is lateinit and read right after super.onCreate, so it must already
        // have been assigned by then, or this line throws.
        feedDetailViewModel.apply {
            // Bound to the fragment lifecycle rather than the view lifecycle; each non-null pair
            // becomes a fragment result, with its map copied into a new HashMap.
            fragmentResultData.observe(this@StoryDetailFragment) {
                it?.let {
                    setFragmentResult(it.first, HashMap<String, Any?>(it.second))
                }
            }
        }
    }

    /**
     * A null review shows the error view only when it came from the network; a null local result
     * draws nothing and waits for the sync.
     */
    protected open fun renderReview(reviewWithExtra: ReviewWithExtra?, isAfterNetWork: Boolean, requestFor: Int) {
        if (reviewWithExtra == null && isAfterNetWork) {
            storyDetailView.showErrorView()
            return
        }
        reviewWithExtra?.apply {
            val hintsFromModel = storyFeedMeta?.hints
            // A non-blank model hint that differs from the current one replaces the deliver meta
            // and resets the offset to 0. For example, meta ("a", 5) with model hint "b" becomes
            // ("b", 0); a matching hint keeps offset 5.
            if (!hintsFromModel.isNullOrBlank()) {
                if (constructorData.deliverMeta?.hints != hintsFromModel) {
                    constructorData.deliverMeta = StoryFeedDeliverMeta(hintsFromModel, 0)
                }
            }
            // The review is rendered before the comment-scroll check, so the check runs against
            // the laid-out content.
            storyDetailView.render(this)
            checkScrollToComment(
                this,
                requestFor,
                constructorData.shouldScrollToComment,
                constructorData.scrollToComment,
                isAfterNetWork
            )
        }
    }

    /**
     * Empty by default; the review observer calls this and the two hooks below instead of
     * renderReview.
     */
    protected open fun renderReviewSoldOut() {}

    protected open fun renderReviewAlreadyDeleted() {}

    protected open fun renderBelongBook() {}

    override fun initDataSource() {
        super.initDataSource()
        // Assignment happens here, so every later use of feedDetailViewModel depends on this
        // method running first.
        feedDetailViewModel = ViewModelProviders.of(this).get(StoryDetailViewModel::class.java)
        feedDetailViewModel.apply {
            // The flags and the constructor data are set before the three loads so that the loads
            // see them.
            init(false)
            openNewDetailWithDestroyCurrent = constructorData.openNewDetailWithDestroyCurrent
            deliverMeta = constructorData.deliverMeta
            constructorData = constructorData
            loadLocalReview(constructorData.reviewId)
            syncReview(constructorData.reviewId)
            getDetailScrollInfo(constructorData.reviewId)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Uses the view lifecycle, so updates stop when the view is destroyed. The checks run in
        // order: deleted, then sold-out, then error, and each returns false so renderReview is
        // skipped.
        feedDetailViewModel.reviewLiveData.observe(viewLifecycleOwner) { item ->
            item?.takeIf { info ->
                when {
                    info.alreadyDeleted -> {
                        renderReviewAlreadyDeleted()
                        false
                    }
                    info.isSoldOut -> {
                        renderReviewSoldOut()
                        false
                    }
                    info.isError -> {
                        // An error shows the error view only for requestFor 1; any other request
                        // type fails silently.
                        when (info.requestFor) {
                            1 -> {
                                storyDetailView.showErrorView()
                            }
                            else -> {
                                // do nothing
                            }
                        }
                        false
                    }
                    else -> true
                }
            }?.apply {
                renderReview(reviewWithExtra, isAfterNetWork, requestFor)
            }
        }

        // Any non-null value triggers the hook; the value itself is not passed on.
        feedDetailViewModel.mpBelongBookLiveData.observe(viewLifecycleOwner) {
            it?.apply {
                renderBelongBook()
            }
        }
        storyDetailView.onActivityCreated()
    }

    override fun onLastFragmentFinish(): Any? {
        // When this is the task's last activity, returning the home intent with the story-feed tab
        // flag set sends the user home instead of closing the task.
        return if (requireActivity().isTaskRoot) {
            AccountSettingManager.getInstance().homeTabToStoryFeed = true
            CalvaZaFragmentActivity.createIntentForHomeFragment(activity)
        } else {
            super.onLastFragmentFinish()
        }
    }

    override fun openCatalog() {
        super.openCatalog()
    }

    override fun openProgress() {
        super.openProgress()
    }

    override fun returnToTop() {
        super.returnToTop()
    }

    /**
     * Repeats the local load and the sync but not the scroll-info lookup.
     */
    override fun onReload() {
        feedDetailViewModel.loadLocalReview(constructorData.reviewId)
        feedDetailViewModel.syncReview(constructorData.reviewId)
    }

    override fun gotoStoryDetailAndDestroyCurrent(reviewId: String, reviewType: Int) {
        // Passes on the current deliver meta, so the replacement page keeps the hint.
        val storyDetailFragment = StoryUIHelper.getStoryDetailFragment(reviewId, reviewType, constructorData.deliverMeta?.deliver())
        startFragmentAndDestroyCurrent(storyDetailFragment, false)
    }

    override fun gotoBookDetail(extra: ReviewWithExtra) {
        super.gotoBookDetail(extra)
    }

    override fun onResume() {
        super.onResume()
        storyDetailView.onResume()
        // Timestamp taken after the view has resumed.
        onResumeTime = System.currentTimeMillis()
    }

    override fun onPause() {
        // Pauses the view before the base class pauses.
        storyDetailView.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        storyDetailView.onDestroy()
    }

    override fun onStop() {
        super.onStop()
        // Skipped in mp read mode, which restores nothing either. The bundle is filled first, and
        // then the service stores it under this review id.
        if (!constructorData.mpReadMode) {
            val viewGroup = storyDetailView.coordinatorLayout
            viewGroup.saveScrollInfo(scrollInfoSaveBundle)
            val storyFeedService = ServiceHolder.storyFeedService() as StoryFeedServiceInterface
            storyFeedService.saveDetailScrollInfo(viewGroup, constructorData.reviewId, scrollInfoSaveBundle)
        }
    }

    override fun onTopViewLoadFinish(finishAction: () -> Unit) {
        isTopControllerLoadFinished = true
        // A true result means the restore path has taken over finishAction; otherwise it is
        // invoked below. The comments-to-top branch returns false, so finishAction still runs
        // here.
        val result = handleScrollRestore(finishAction)
        if (isResumed) {
            onResumeTime = System.currentTimeMillis()
        }
        if (result.not()) {
            finishAction()
        }
    }

    private fun handleScrollRestore(finishAction: (() -> Unit)? = null): Boolean {
        // Once scrollHandled is set, later calls do nothing.
        if (scrollHandled || !isTopControllerLoadFinished) {
            return false
        }
        if (constructorData.shouldCommentsScrollToTop) {
            scrollHandled = true
            storyDetailView.coordinatorLayout.scrollBottomViewToTop()
            storyDetailView.coordinatorLayout.setKeepBottomAreaStableWhenCheckLayout(true)
            // checkLayout is posted so that it runs after the scroll has been laid out.
            storyDetailView.post {
                storyDetailView.coordinatorLayout.checkLayout()
            }
        } else if (!constructorData.shouldScrollToComment) {
            val info = lastScrollInfo ?: return false
            if (!constructorData.mpReadMode) {
                StoryUIHelper.restoreScrollInfo(storyDetailView, info, finishAction)
            } else {
                // In mp read mode the saved position is dropped, but finishAction still runs.
                finishAction?.invoke()
            }
            lastScrollInfo = null
            scrollHandled = true
            return true
        }
        return false
    }

    /**
     * Gives the base class the story view and view model through its abstract properties.
     */
    override val reviewDetailView: ReviewDetailView
        get() = storyDetailView

    override val reviewDetailViewModel: ReviewDetailViewModel
        get() = feedDetailViewModel

    override fun handleShelfAdd(shelfAddTV: View) {
        super.handleShelfAdd(shelfAddTV)
    }

    override fun handleCollectAdd() {
        super.handleCollectAdd()
    }

    override fun onPayButtonClick() {
        super.onPayButtonClick()
    }

    override fun changeReadMode() {
        super.changeReadMode()
    }

    override fun toggleVideoFullscreen(isFullscreen: Boolean) {
        super.toggleVideoFullscreen(isFullscreen)
    }

    override fun fontChangeClick() {
        super.fontChangeClick()
    }

    override fun popBackStack() {
        // The view handles back first; the base pops only if the view did not consume it.
        if (!storyDetailView.popBackStack()) {
            super.popBackStack()
        }
    }

    companion object {
        /**
         * Opens the story detail of a review, from a scheme or a push. A hint or an offset above 0
         * becomes the deliver meta and is stored with the feed first. Chapter stories (types 19
         * and 21) open in the reader activity; others as a page of the current
         * CalvaZaFragmentActivity (StoryUIHelper builds the page), and outside one as the article
         * detail activity.
         */
        @JvmStatic
        fun handleScheme(context: android.content.Context, fragment: com.qmuiteam.qmui.arch.QMUIFragment?,
                         reviewId: String, reviewType: Int, hint: String?, offset: Int) {
            var deliverMeta: StoryFeedDeliverMeta? = null
            // For example, a null hint with offset 3 yields meta ("", 3); a null hint with offset
            // 0 yields no meta and no service update.
            if (!hint.isNullOrEmpty() || offset > 0) {
                deliverMeta = StoryFeedDeliverMeta(hint ?: "", offset, null)
                ServiceHolder.storyFeedService().updateStoryFeedMeta(reviewId, hint ?: "", offset)
            }
            if (reviewType == 21 || reviewType == 19) {
                context.startActivity(com.tencent.calvaza.ReaderFragmentActivity.createIntentForJumpToStoryDetail(context, reviewId, deliverMeta))
            } else if (fragment != null && fragment.activity is CalvaZaFragmentActivity) {
                fragment.startFragment(StoryUIHelper.getStoryDetailFragment(reviewId, reviewType, deliverMeta))
            } else {
                context.startActivity(CalvaZaFragmentActivity.createIntentForMpContent(context, reviewId))
            }
        }
    }
}
