/*
 * Builds the lower part of a review detail screen as a nested-scroll bottom section: a sticky tab
 * strip header above a pager that cannot be swiped and whose pages are controllers. Nested-scroll
 * calls that the container makes on the pager are answered by the current controller's view. The
 * scroll notifier the container injects is kept in scrollNotifier and handed again to each page
 * that becomes primary. User actions go to the Callback, tab and pager setup use
 * ReviewBottomPanelAction's default bodies, and hosts drive the pages through performOnResume,
 * performOnPause and performOnDestroy.
 */
package com.tencent.calvaza.home.storyFeed.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.nestedScroll.IQMUIContinuousNestedBottomView
import com.qmuiteam.qmui.nestedScroll.IQMUIContinuousNestedScrollCommon
import com.qmuiteam.qmui.nestedScroll.QMUIContinuousNestedBottomDelegateLayout
import com.qmuiteam.qmui.widget.QMUIPagerAdapter
import com.qmuiteam.qmui.widget.tab.QMUITabIndicator
import com.qmuiteam.qmui.widget.tab.QMUITabSegment
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.home.storyFeed.fragment.StoryDetailBottomBaseController
import com.tencent.calvaza.model.domain.Comment
import com.tencent.calvaza.model.domain.RefContent
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.weread.qr.R
import com.tencent.calvaza.reader.font.FontSizeService
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.storage.ReaderSQLiteStorage
import com.tencent.calvaza.ui.base.WRViewPager
import com.tencent.calvaza.ui.topbar.BottomPanelShadowInterface
import com.tencent.calvaza.viewModel.ReviewDetailViewModel
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sp
import kotlin.math.max

/**
 * Subclasses supply render. The init block runs after the superclass constructor and first derives
 * the header font size, then calls setupWithViewPager.
 */
abstract class BaseReviewDetailBottomPanel(
        val fragment: CalvaZaFragment,
        val viewModel: ReviewDetailViewModel,
        val callback: Callback
): QMUIContinuousNestedBottomDelegateLayout(fragment.context), ReviewBottomPanelAction,
        BottomPanelShadowInterface {

    /**
     * Starts at 17dp and is replaced by calculateFontSize; the header's default tab text is one
     * dip smaller than this value.
     */
    private var fontSizeFollowReader: Int = dip(17)

    override var mFragment: CalvaZaFragment = fragment
    override var mViewModel: ReviewDetailViewModel = viewModel
    override var mCurrentController: StoryDetailBottomBaseController? = null
    /**
     * -1 means no page has been recorded yet, which is also the fallback value restoreScrollInfo
     * reads when the bundle lacks the key.
     */
    override var mCurrentPosition = -1
    override lateinit var mViewPager: WRViewPager
    override lateinit var mPagerAdapter: QMUIPagerAdapter
    override lateinit var mTabLayout: QMUITabSegment

    /**
     * Written by MyViewPager.injectScrollNotifier and read again in setPrimaryItem, so a page that
     * becomes current later still reports its scrolling to the container.
     */
    protected var scrollNotifier: IQMUIContinuousNestedScrollCommon.OnScrollNotifier? = null
    /**
     * Set only when onCreateHeaderView builds the header, so reading it earlier throws.
     */
    protected lateinit var mHeaderParent: View

    init {
        calculateFontSize()
        setupWithViewPager()
    }

    inner class MyViewPager(context: Context): WRViewPager(context),
            IQMUIContinuousNestedBottomView {
        private val minHeight = dip(160)

        init {
            // Pages change only through setCurrentItem calls, such as selectToComment and
            // setViewPagerCurrentItem, not by horizontal drags.
            swipeable = false
        }

        override fun injectScrollNotifier(notifier: IQMUIContinuousNestedScrollCommon.OnScrollNotifier?) {
            scrollNotifier = notifier
            // Each delegating method reads the mutable outer property once into a local, so the
            // cast and the call act on the same controller.
            val mCurrentController = mCurrentController
            (mCurrentController?.view as? IQMUIContinuousNestedBottomView)?.injectScrollNotifier(scrollNotifier)
        }

        override fun smoothScrollYBy(
                dx: Int,
                dy: Int
        ) {
            val mCurrentController = mCurrentController
            (mCurrentController?.view as? IQMUIContinuousNestedBottomView)?.smoothScrollYBy(dx, dy)
        }

        override fun stopScroll() {
            val mCurrentController = mCurrentController
            (mCurrentController?.view as? IQMUIContinuousNestedBottomView)?.stopScroll()
        }

        override fun getCurrentScroll(): Int {
            val mCurrentController = mCurrentController
            return (mCurrentController?.view as? IQMUIContinuousNestedBottomView)?.getCurrentScroll()
                    ?: 0
        }

        override fun getScrollOffsetRange(): Int {
            val mCurrentController = mCurrentController
            return (mCurrentController?.view as? IQMUIContinuousNestedBottomView)?.getScrollOffsetRange()
                    ?: 0
        }

        override fun getContentHeight(): Int {
            val mCurrentController = mCurrentController
            val view = mCurrentController?.view ?: return 0
            // A page view that is not a nested bottom view still reserves the minimum height
            if (view !is IQMUIContinuousNestedBottomView) {
                return minHeight
            }
            // A page reporting 100px at density 2 gets 320px, because minHeight is 160dp; a
            // negative value is passed through unchanged and not clamped.
            val contentHeight = view.getContentHeight()
            return if (contentHeight >= 0) {
                max(contentHeight, minHeight)
            } else {
                contentHeight
            }
        }

        override fun consumeScroll(deltaY: Int) {
            val mCurrentController = mCurrentController
            (mCurrentController?.view as? IQMUIContinuousNestedBottomView)?.consumeScroll(deltaY)
        }

        override fun saveScrollInfo(bundle: Bundle) {
            // The page index is stored beside the page's own scroll data so that restoreScrollInfo
            // can tell which page the data belongs to.
            bundle.putInt("wr_scroll_info_bottom_panel_cur_pos", mCurrentPosition)
            val mCurrentController = mCurrentController
            (mCurrentController?.view as? IQMUIContinuousNestedBottomView)?.saveScrollInfo(bundle)
        }

        override fun restoreScrollInfo(bundle: Bundle) {
            // Scroll data is restored only when the saved index matches the current page, so one
            // tab's offset is never applied to another tab's view.
            if(bundle.getInt("wr_scroll_info_bottom_panel_cur_pos", -1) == mCurrentPosition){
                val mCurrentController = mCurrentController
                (mCurrentController?.view as? IQMUIContinuousNestedBottomView)?.restoreScrollInfo(bundle)
            }
        }
    }

    private fun calculateFontSize() {
        // Reader font settings outside 0 to 11 fall back to 0 before the pixel lookup;
        // sharedInstance()!! throws if the storage instance is null.
        val fontSize = ReaderSQLiteStorage.sharedInstance()!!.setting.run {
            if (fontSize >= 0 && fontSize < 12) fontSize else 0
        }
        val fontSizeInPx = FontSizeService.getFontSizeInPx(
                fontSize, false)
        // Three dip below the reader size, with a floor of 14 raw pixels that is not scaled by
        // density; for 50px at density 3 the result is 50 - 9 = 41.
        fontSizeFollowReader = max(fontSizeInPx - context.dip(3), 14)
    }

    override fun getContentBottomMargin(): Int {
        return 0
    }

    override fun getHeaderStickyHeight(): Int {
        // Matches the 56dp height given to the tab segment in onCreateHeaderView, so the whole tab
        // strip stays pinned.
        return context.dip(56)
    }

    override fun goToReviewDetail(review: Review, scrollToComment: String?) {
        callback.goToReviewDetail(review, scrollToComment)
    }

    override fun onUserClick(user: User) {
        callback.onUserClick(user)
    }

    override fun onCommentClick(view: View, comment: Comment) {
        callback.onCommentClick(view, comment)
    }

    override fun onRefContentClick(refContent: RefContent) {
        callback.onRefContentClick(refContent)
    }

    fun performOnResume() {
        // Only the visible controller is resumed or paused, while performOnDestroy reaches every
        // page object the adapter holds.
        mCurrentController?.performResume(false)
    }

    fun performOnPause() {
        mCurrentController?.performPause()
    }

    open fun onActivityCreated() {
    }

    fun setViewPagerCurrentItem(pos: Int) {
        mViewPager.setCurrentItem(pos, false)
    }

    abstract fun render(reviewWithExtra: ReviewWithExtra)

    /**
     * Moves to page 0 without animation and returns true, or returns false when page 0 is already
     * showing so the caller can tell whether anything changed.
     */
    fun selectToComment(): Boolean {
        if (mViewPager.currentItem == 0) {
            return false
        }
        mViewPager.setCurrentItem(0, false)
        return true
    }

    open fun renderChapterReviewCount(count: Int) {
    }

    override fun setTabShadow(show: Boolean) {
    }

    override fun setPrimaryItem(
            container: ViewGroup,
            position: Int,
            view: Any
    ) {
        // After the default primary-item handling, whichever controller is current receives the
        // stored notifier, keeping nested scrolling linked across tab switches.
        super<ReviewBottomPanelAction>.setPrimaryItem(container, position,
                view)
        (mCurrentController?.view as? IQMUIContinuousNestedBottomView)?.injectScrollNotifier(scrollNotifier)
    }

    override fun toggleRecyclerViewTouch(recyclerView: View) {
        callback.toggleRecyclerViewTouch(recyclerView)
        // The tab strip is toggled together with the given view, so touch handling changes for the
        // header as well as the list.
        callback.toggleRecyclerViewTouch(mTabLayout)
    }

    override fun onCreateContentView(): View {
        // The field is assigned before initViewPager runs so that the call can use mViewPager.
        mViewPager = MyViewPager(context)
        initViewPager()
        return mViewPager
    }

    override fun onCreateHeaderView(): View {
        // Computed again here so the tab text size reflects the reader setting at the moment the
        // header is built.
        calculateFontSize()
        val padding = context.dip(20)
        return QMUILinearLayout(context).also { layout ->
            layout.setBackgroundColor(Color.WHITE)
            layout.orientation = LinearLayout.VERTICAL
            // Draws a 1dp divider at 10% black along the bottom edge only, separating the tabs
            // from the pager content.
            layout.onlyShowBottomDivider(0, 0, layout.context.dip(1),
                    ContextCompat.getColor(layout.context, com.tencent.calvaza.eink.R.color.black_alpha_10))
            val tabSegment = QMUITabSegment(context).apply {
                setPadding(padding, 0, padding, 0)
                setMode(QMUITabSegment.MODE_SCROLLABLE)
                setItemSpaceInScrollMode(context.dip(24))
                updateParentTabBuilder { builder ->
                    builder.setTextSize(
                            context.sp(16),
                            context.sp(16)
                    )
                    builder.setNormalColor(ContextCompat.getColor(context, R.color.config_color_gray_4))
                    builder.setSelectColor(ContextCompat.getColor(context, R.color.config_color_gray_0))
                    builder.setTypeface(null, Typeface.DEFAULT_BOLD)
                }
                val dip = context.dip(2)
                // Uses a 2dp indicator; the two flags are passed to QMUITabIndicator as they
                // stand.
                setIndicator(QMUITabIndicator(dip, false, true))
                setDefaultTextSize(
                        fontSizeFollowReader - context.dip(1),
                        fontSizeFollowReader - context.dip(1))
            }
            // Assigned before initTabLayout so that the call can use mTabLayout.
            mTabLayout = tabSegment
            initTabLayout()
            layout.addView(mTabLayout, FrameLayout.LayoutParams(matchParent, context.dip(56)))
            mHeaderParent = layout
        }
    }

    /**
     * This member and the overrides after it route to ReviewBottomPanelAction's default bodies
     * through a qualified super call.
     */
    override val pagerCount: Int
        get() = super<ReviewBottomPanelAction>.pagerCount

    override fun isShortVideoMode(): Boolean {
        return super<ReviewBottomPanelAction>.isShortVideoMode()
    }

    override fun hydrate(
            index: Int,
            model: ReviewDetailViewModel
    ): StoryDetailBottomBaseController {
        return super<ReviewBottomPanelAction>.hydrate(index, model)
    }

    fun performOnDestroy() {
        // Visits each page object the adapter holds, destroys those that are controllers, and
        // skips all others.
        mPagerAdapter.each { obj ->
            (obj as? StoryDetailBottomBaseController)?.performDestroy()
            // Returns false for every item, so the block never asks the adapter to stop iterating.
            return@each false
        }
    }

    override fun onCommentLikeClick(
            commentId: String,
            like: Boolean
    ) {
        super<ReviewBottomPanelAction>.onCommentLikeClick(commentId, like)
    }

    override fun initTabLayout() {
        super<ReviewBottomPanelAction>.initTabLayout()
    }

    override fun initViewPager() {
        super<ReviewBottomPanelAction>.initViewPager()
    }

    override fun setupWithViewPager() {
        super<ReviewBottomPanelAction>.setupWithViewPager()
    }

    /**
     * Adds access to the host's lifecycle owner on top of the controller callback that the
     * forwarding methods above use.
     */
    interface Callback : StoryDetailBottomBaseController.Callback {
        fun getParentLifecycleOwner(): LifecycleOwner
    }
}
