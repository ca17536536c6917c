/*
 * The abstract base for story detail screens, built on ReviewDetailView. It hands navigation,
 * paging and reload requests to its Callback, and lifecycle events to the subclass's
 * storyDetailTopController. The load state moves from onTopViewLoading to onTopViewLoadFinish, or
 * to onTopViewLoadError. The finish step runs a pass that checks whether each registered view sits
 * inside this view's bounds. Once addTitleLayout has created the top-bar title, every
 * onRenderReview updates it before the subclass hook runs.
 */
package com.tencent.calvaza.home.storyFeed.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.text.TextUtils
import android.view.View

import androidx.compose.runtime.internal.StabilityInferred
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner

import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.home.storyFeed.domain.ReportType
import com.tencent.calvaza.home.storyFeed.fragment.StoryDetailTopBaseController
import com.tencent.calvaza.home.storyFeed.model.StoryDetailViewModel
import com.tencent.calvaza.home.storyFeed.util.StoryUIHelper
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.model.domain.Review
import com.tencent.weread.qr.R
import com.tencent.calvaza.review.detail.fragment.BaseReviewRichDetailFragment
import com.tencent.calvaza.reader.container.extra.RangedBestMarkContent
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.ui.AvatarView
import com.tencent.calvaza.ui.bookcover.WRImgLoaderFix
import com.tencent.calvaza.ui.emptyView.EmptyPresenter
import com.tencent.calvaza.ui.qqface.WRQQFaceView

import java.util.ArrayList

import org.jetbrains.anko.dip
import org.jetbrains.anko.sp
import org.jetbrains.anko.wrapContent

@StabilityInferred(parameters = 0)
abstract class StoryDetailView(
    override val fragment: CalvaZaFragment,
    val viewModel: StoryDetailViewModel,
    val callback: Callback
) : ReviewDetailView(fragment, viewModel, callback), EmptyPresenter, StoryDetailTopBaseController.Callback {

    /**
     * Stays null until addTitleLayout runs; while it is null, onRenderReview skips the title
     * rendering.
     */
    var topBarTitleLayout: TopBarTitleLayout? = null
        private set

    /**
     * Becomes true only when the callback invokes the finishAction passed to onTopViewLoadFinish,
     * and onTopViewLoading resets it; it keeps repeated finish events from running that action
     * again.
     */
    var isLoadFinished = false
        private set

    /** The "last read here · back to top" pill; made on first use. */
    private var lastReadTipView: StoryDetailLastReadView? = null

    /**
     * Shows, above the toolbar, the tip that the story was opened where it was last read; a tap
     * scrolls back to the top and hides it.
     */
    fun showLastReadTipLayout() {
        // Only the first call builds and attaches the pill; later calls reuse it and make it
        // visible again.
        val tipView = lastReadTipView ?: StoryDetailLastReadView(context).also { tip ->
            tip.setOnClickListener {
                getCoordinatorLayout().scrollToTop()
                tip.visibility = View.GONE
            }
            addView(tip, ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                // Places the pill above the toolbar with a gap: if toolbar_height is 120 px and
                // paddingVer is 12, the bottom margin is 120 + 24 = 144 px.
                bottomMargin = context.resources.getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.toolbar_height) + tip.paddingVer * 2
            })
            lastReadTipView = tip
        }
        tipView.visibility = View.VISIBLE
        // Raises the pill above siblings added after it, such as the lazily added sold-out view or
        // the title layout.
        tipView.bringToFront()
    }

    /**
     * Makes the top-bar title (the story's cover or avatar and its title, which onRenderReview renders
     * on every review) under [id] and lays it across the top of this view; made once.
     */
    fun addTitleLayout(id: Int) {
        // A width of 0 with both sides tied to the parent makes the title stretch across the full
        // width.
        val titleLayout = topBarTitleLayout ?: TopBarTitleLayout(context).also {
            addView(it, ConstraintLayout.LayoutParams(0, wrapContent).apply {
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            })
            topBarTitleLayout = it
        }
        // The id is set on every call, so a second call gives the existing layout a new id rather
        // than adding another one.
        titleLayout.id = id
    }


    /**
     * The first access adds the view at MATCH_PARENT (-1) in both directions; showMpSoldOutView is
     * the shown trigger, and it then covers the content.
     */
    protected val storyDetailSoldOutView: StoryDetailSoldOutView by lazy {
        val soldOutView = StoryDetailSoldOutView(fragment.context)
        addView(soldOutView, -1, -1)
        soldOutView
    }

    init {
        // The scrollbar starts disabled and is switched on again only by onLayout's size test.
        coordinatorLayout.setDraggableScrollBarEnabled(false)
    }

    abstract val storyDetailTopController: StoryDetailTopBaseController
    /**
     * Views are only added to this list, never removed here, so a view registered twice gets
     * checked twice.
     */
    private val checkVisibleRectList = ArrayList<VisibleCheckView>()
    /**
     * Scratch rect reused by the visibility pass, so the pass allocates nothing per view.
     */
    private val tempRect = Rect()

    // 检查已注册的 View 是否处于可见区域，并在可见性变化时通知
    private val checkVisibleRectRunnable = Runnable {
        checkVisibleRectList.forEach {
            if(it.view.visibility == View.VISIBLE && it.view.isAttachedToWindow) {
                // Fills tempRect with the child's bounds in this view's coordinates, so they can
                // be compared with height.
                QMUIViewHelper.getDescendantRect(this, it.view, tempRect)
                // The overlap test is inclusive: with a height of 2000, a top of 2000 still counts
                // as visible, while a bottom of -1 does not.
                if (tempRect.top <= height && tempRect.bottom >= 0) {
                    if (!it.isVisible) {
                        it.isVisible = true
                        it.notifyVisible()
                    }
                } else if (it.isVisible) {
                    it.isVisible = false
                    it.notifyInvisible()
                }
            } else {
                // A view that is detached or not VISIBLE gets one invisible notification, and only
                // if it was last marked visible.
                if(it.isVisible){
                    it.isVisible = false
                    it.notifyInvisible()
                }
            }
        }
    }

    fun countOperatingTime() {
        storyDetailTopController.countOperatingTime()
    }

    override fun createToolBar(context: Context, callback: BaseReviewDetailOperatorLayout.Callback): BaseReviewDetailOperatorLayout =
        ReviewDetailOperatorLayout(context, callback, 3)

    override val activity: Activity?
        get() = fragment.activity

    override val maxContentHeight: Int
        get() = callback.getMaxContentHeight()

    /** Screen height less the toolbar, in dp (a toolbar not yet measured counts 0): the book and comic stories' content height. */
    fun screenHeightLessToolbar(): Int =
        QMUIDisplayHelper.pxToDp(QMUIDisplayHelper.getRealScreenSize(fragment.requireContext())[1] - toolbar.measuredHeight)

    override val parentLifecycleOwner: LifecycleOwner
        get() = callback.getParentLifecycleOwner()

    override fun gotoReviewDetail(review: Review, scrollToComment: String?) {
        callback.goToReviewDetail(review, scrollToComment)
    }

    /**
     * The ReviewWithExtra overload below goes to a separate callback method whose default
     * implementation calls this id-and-type one.
     */
    override fun gotoStoryDetailAndDestroyCurrent(reviewId: String, reviewType: Int) {
        callback.gotoStoryDetailAndDestroyCurrent(reviewId, reviewType)
    }

    override fun handleShelfAdd(view: View) {
        callback.handleShelfAdd(view)
    }

    override fun gotoBookDetail(review: ReviewWithExtra) {
        callback.gotoBookDetail(review)
    }

    override fun gotoStoryDetailAndDestroyCurrent(review: ReviewWithExtra) {
        callback.gotoStoryDetailAndDestroyCurrent(review)
    }

    override fun scrollToBookMark(bookMark: RangedBestMarkContent) {
        callback.scrollToBookMark(bookMark)
    }

    /**
     * Green-type changes are ignored at this level.
     */
    override fun notifyGreenType(isGreenType: Boolean) {
    }

    /**
     * onActivityCreated, onResume, onPause and onDestroy only forward to the top controller, so
     * the host has to call them itself.
     */
    open fun onActivityCreated() {
        storyDetailTopController.onActivityCreated()
    }

    /**
     * Subclasses override this to render more; the base refreshes the top controller with the
     * review.
     */
    protected open fun onChildRenderReview(review: ReviewWithExtra) {
        storyDetailTopController.refreshWithInitCheck(review)
    }

    override fun onClickComment1() {
        super.onClickComment1()
        // The comment report follows super's click handling, and it is sent only when the review
        // type isn't 16 or the screen was opened from StoryFeed.
        if (mReview != null &&
            (mReview!!.type != 16 || viewModel.constructorData.from == BaseReviewRichDetailFragment.RichDetailFrom.StoryFeed)
        ) {
            ServiceHolder.storyFeedService().doReport(
                context,
                ReportType.COMMENT,
                arrayOf(mReview!!)
            )
        }
        countOperatingTime()
    }

    override fun onClickFunIcon(view: View) {
        callback.openCatalog()
        countOperatingTime()
    }

    override fun onClickPraise(view: View) {
        // The like state is read before super.onClickPraise is called; a review already liked
        // sends no praise report.
        if (mReview != null && !mReview!!.isLike) {
            if (mReview!!.type != 16 || viewModel.constructorData.from == BaseReviewRichDetailFragment.RichDetailFrom.StoryFeed) {
                ServiceHolder.storyFeedService().doReport(
                    context,
                    ReportType.PRAISE,
                    arrayOf(this.mReview!!)
                )
            }
        }
        super.onClickPraise(view)
        countOperatingTime()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The draggable scrollbar is on outside mp read mode and only when the scroll range is
        // more than four view heights: a height of 1000 enables it at 4500 but not at 4000.
        coordinatorLayout.setDraggableScrollBarEnabled(!viewModel.constructorData.mpReadMode && coordinatorLayout.scrollRange > (bottom - top) * 4)
    }

    open fun onDestroy() {
        storyDetailTopController.clear(coordinatorLayout)
    }

    open fun onPause() {
        storyDetailTopController.onPause()
    }

    override fun onPayButtonClick() {
        callback.onPayButtonClick()
    }

    /**
     * Final, so subclasses hook in through onChildRenderReview; the title renders before the
     * child's own refresh.
     */
    final override fun onRenderReview(review: ReviewWithExtra) {
        topBarTitleLayout?.render(review)
        onChildRenderReview(review)
    }

    open fun onResume() {
        storyDetailTopController.onResume()
    }

    override fun onScrollToBookMark() {
    }

    override fun onTopViewLoadError(status: Int) {
        // Only statuses 2 and 3 change the UI; any other status is ignored here.
        when (status) {
            2 -> {
                toolbar.visibility = View.GONE
                showErrorView()
            }
            3 -> {
                showMpSoldOutView()
                toolbar.visibility = View.GONE
                // The empty view is hidden so a loading or error state doesn't stay over the
                // sold-out view.
                hideEmptyView()
            }
        }
    }

    override fun onTopViewLoadFinish() {
        // Stops a second finish from firing until onTopViewLoading clears the flag.
        if (isLoadFinished) return
        callback.onTopViewLoadFinish {
            isLoadFinished = true
            // Removing the runnable before posting keeps finishes that come close together from
            // queuing more than one visibility pass.
            removeCallbacks(checkVisibleRectRunnable)
            post(checkVisibleRectRunnable)
            hideEmptyView()
        }
    }

    override fun onTopViewLoading() {
        showLoading()
        // Clearing the flag after showing loading lets the next finish event through the guard.
        isLoadFinished = false
    }

    open fun popBackStack(): Boolean {
        return storyDetailTopController.popBackStack()
    }

    override fun registerVisibleRectCheckView(visibleCheckView: VisibleCheckView) {
        // Registering doesn't run a check; the views are first checked on the pass that the next
        // load finish posts.
        checkVisibleRectList.add(visibleCheckView)
    }

    override fun reload() {
        callback.onReload()
    }

    override fun requestLayout() {
        super.requestLayout()
    }

    fun showMpSoldOutView() {
        storyDetailSoldOutView.visibility = VISIBLE
        // The sold-out view takes the place of the whole scroll area, not just part of it.
        coordinatorWrapper.visibility = GONE
    }

    override fun startActivity(intent: Intent) {
        fragment.startActivity(intent)
    }

    override fun startFragment(fragment: CalvaZaFragment) {
        this.fragment.startFragment(fragment)
    }

    /**
     * Overrides View.getRootView, so callers get this view rather than the root of the window's
     * hierarchy.
     */
    override fun getRootView(): StoryDetailView = this

    /**
     * A 28 dp cover on the left and, to its right, a single-line title at 15 sp that ends in an
     * ellipsis when too long.
     */
    class TopBarTitleLayout(context: Context) : QMUIConstraintLayout(context) {

        /**
         * Holds the id of the last rendered review, so render skips repeated calls for the same
         * review and doesn't reload its image.
         */
        private var lastRenderReviewCacheKey = ""

        val mCover: AvatarView
        val mTitle: WRQQFaceView

        init {
            val avatarView = AvatarView(context)
            avatarView.borderWidth = 1
            avatarView.id = QMUIViewHelper.generateViewId()
            val coverParams = ConstraintLayout.LayoutParams(
                context.dip(28),
                context.dip(28)
            )
            coverParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            coverParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            coverParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            avatarView.layoutParams = coverParams
            addView(avatarView)
            mCover = avatarView

            val titleView = WRQQFaceView(context)
            titleView.setTextSize(context.sp(15))
            titleView.setTextColor(ContextCompat.getColor(context, R.color.config_color_black))
            titleView.setSingleLine(true)
            titleView.ellipsize = TextUtils.TruncateAt.END
            val params = ConstraintLayout.LayoutParams(
                wrapContent,
                wrapContent
            )
            params.leftToRight = mCover.id
            params.leftMargin = context.dip(6)
            // A bias of 0 with constrainedWidth keeps the title beside the cover while limiting it
            // to the parent's right edge, so the ellipsis takes effect.
            params.horizontalBias = 0.0f
            params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            params.constrainedWidth = true
            titleView.layoutParams = params
            addView(titleView)
            mTitle = titleView
        }
        fun render(reviewWithExtra: ReviewWithExtra) {
            val reviewId = reviewWithExtra.reviewId
            if (reviewId == lastRenderReviewCacheKey) {
                return
            }
            lastRenderReviewCacheKey = reviewId
            mTitle.text = StoryUIHelper.getStoryDetailTopTitle(reviewWithExtra)
            // The image source depends on the review type: 16 loads mpInfo.avatar, 23 loads
            // videoInfo.mediaIcon, and any other type loads the book's cover, which may be null.
            if (reviewWithExtra.type == 16) {
                WRImgLoader.getCalvaZaCover(
                    context,
                    reviewWithExtra.mpInfo.avatar,
                    Covers.Size.Size28
                ).into(mCover)
            } else if (reviewWithExtra.type == 23) {
                WRImgLoader.getCalvaZaCover(
                    context,
                    reviewWithExtra.videoInfo.mediaIcon,
                    Covers.Size.Size28
                ).into(mCover)
            } else {
                WRImgLoaderFix.getCover(
                    context,
                    reviewWithExtra.book?.cover,
                    Covers.Size.Size28
                ).into(mCover)
            }
        }
    }

    /**
     * Methods with bodies are optional; changeReaderModeForGreenType, getMaxContentHeight and
     * gotoStoryDetailAndDestroyCurrent by id and type must be implemented.
     */
    interface Callback : ReviewDetailView.Callback {
        fun changeReadMode() {}

        fun changeReaderModeForGreenType()

        fun fontChangeClick() {}

        fun gotoBookDetail(review: ReviewWithExtra) {}

        fun handleCollectAdd() {}

        fun handleShelfAdd(view: View) {}

        fun onPayButtonClick() {}

        fun onReload() {}

        fun gotoStoryDetailAndDestroyCurrent(reviewId: String, reviewType: Int)

        fun getMaxContentHeight(): Int

        /**
         * The default never calls finishAction, so with it isLoadFinished stays false and the
         * visibility pass never runs.
         */
        fun onTopViewLoadFinish(finishAction: () -> Unit) {}

        fun openCatalog() {}

        fun openProgress() {}

        fun returnToTop() {}

        fun toggleVideoFullscreen(toFullscreen: Boolean) {}

        /** Opens the story of [review] in place of this one; by default through its id and type. */
        fun gotoStoryDetailAndDestroyCurrent(review: ReviewWithExtra) {
            gotoStoryDetailAndDestroyCurrent(review.reviewId, review.type)
        }

        /** Brings the book mark's range into view; screens without a book text have none to show. */
        fun scrollToBookMark(bookMark: RangedBestMarkContent) {}
    }
}
