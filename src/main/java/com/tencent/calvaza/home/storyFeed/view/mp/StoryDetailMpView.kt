/*
 * Shows an article in one of two modes, chosen by viewModel.constructorData.mpReadMode. In read
 * mode, pages are turned by horizontal flings, side taps or the progress view, and the top and
 * bottom bars stay hidden until a middle tap. In the other mode, the coordinator layout scrolls
 * between the boundaries in mpPageHeightList, or by synthetic drags when the content is green
 * type. The constructor wires the back-button container, the controller's top-area view with its
 * MpBehavior, and the bottom bar; gesture callbacks go through nextPage/previousPage, which check
 * canTurn* before calling turnTo*. Selection lives in the controller, and a down that clears it
 * makes the rest of that gesture do nothing.
 */
package com.tencent.calvaza.home.storyFeed.view.mp

import android.content.Context
import android.os.SystemClock
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.qmuiteam.qmui.kotlin.alignParentHor
import com.qmuiteam.qmui.kotlin.alignParentLeftTop
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.buscollect.BusLog
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.home.storyFeed.fragment.StoryDetailTopMpController
import com.tencent.calvaza.home.storyFeed.model.StoryDetailViewModel
import com.tencent.calvaza.home.storyFeed.view.BaseReviewDetailOperatorLayout
import com.tencent.calvaza.home.storyFeed.view.ProgressView
import com.tencent.calvaza.home.storyFeed.view.ReviewDetailOperatorLayout
import com.tencent.calvaza.home.storyFeed.view.StoryDetailView
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.ui.base.WRCoordinatorLayout
import com.tencent.calvaza.ui.bottombar.BottomBar
import com.tencent.calvaza.ui.bottombar.BottomBarButton
import com.tencent.calvaza.util.PreferenceStorage
import com.tencent.calvaza.util.WRLog
import moai.core.utilities.deviceutil.Devices
import kotlin.math.abs

class StoryDetailMpView(fragment: CalvaZaFragment, viewModel: StoryDetailViewModel, callback: StoryDetailView.Callback) : StoryDetailView(fragment, viewModel, callback) {

    /**
     * Attached to the top-area layout params in init and switched by notifyGreenType; created with
     * the web-view cancel-to-move replacement option turned off.
     */
    private var behavior: MpBehavior = MpBehavior(context).apply { this.setReplaceCancelActionWithMoveActionForWebView(false) }

    /**
     * Assigned in createTopBar; showActionBar shows and hides it in read mode, and the non-read
     * layout constrains content to its bottom.
     */
    var topbar: MpTopActionBar? = null

    /**
     * Visible only in read mode, where the content area is anchored directly below it.
     */
    var backButtonContainer: MpBackButtonContainer? = null
    /**
     * Supplies the top-area view and params, page counts, the page height list, the web view,
     * selection state and the green-type flag used by every paging path here.
     */
    override val storyDetailTopController: StoryDetailTopMpController = StoryDetailTopMpController(context, viewModel, this)

    /**
     * Both progress fields are created only in read mode; elsewhere they stay null, so the safe
     * calls in show/hideProgressBar do nothing.
     */
    var progressView: ProgressView? = null
    var progressButton: BottomBarButton? = null

    init {
        backButtonContainer = MpBackButtonContainer(context).also { view ->
            view.id = QMUIViewHelper.generateViewId()
            view.setOnClick {
                frag.popBackStack()
                BusLog.MpReading.clickBack.contentReport("article_id:${viewModel.constructorData.reviewId}")
            }
            // indexOfChild gives -1 when topbar is not a child, and addView with -1 appends;
            // otherwise the container goes in before topbar in drawing order.
            val insertIndex = indexOfChild(topbar)

            val layoutParam = ConstraintLayout.LayoutParams(matchParent, wrapContent).apply {
                alignParentLeftTop()
            }
            addView(view, insertIndex, layoutParam)
        }
        // The controller's view becomes the coordinator's top area, carrying the MpBehavior
        // through its layout params.
        coordinatorLayout.let { view ->
            val layoutParam = storyDetailTopController.createLayoutParam()
            layoutParam.behavior = behavior

            // A height of 0 with constrainedHeight sizes the content from its constraints: between
            // topbar and bottom bar here, and from the back button to the parent bottom in read
            // mode, where the bottom bar overlays it when shown.
            if (!viewModel.constructorData.mpReadMode) {
                backButtonContainer?.visibility = View.GONE
                ConstraintLayout.LayoutParams(matchParent, 0).apply {
                    topToBottom = topbar!!.id
                    bottomToTop = bottomBar.id
                    constrainedHeight = true
                    coordinatorWrapper.layoutParams = this
                }
            } else {
                ConstraintLayout.LayoutParams(matchParent, 0).apply {
                    topToBottom = backButtonContainer!!.id
                    bottomToBottom =constraintParentId
                    constrainedHeight = true
                    coordinatorWrapper.layoutParams = this
                }
            }
            coordinatorLayout.setTopAreaView(storyDetailTopController.view, layoutParam)
        }

        // The progress view starts hidden, is 54dp tall above the bottom bar and forwards a chosen
        // page index to the controller.
        if (viewModel.constructorData.mpReadMode){
            progressView = ProgressView(context).apply {
                this.visibility = View.GONE
            }
            progressView?.turnPageAction = { index ->
                storyDetailTopController.turnToPage(index)
            }
            addView(progressView,ConstraintLayout.LayoutParams(0, dip(54)).apply {
                bottomToTop = bottomBar.id
                alignParentHor()
            })
        }

        // Back sits on the left; the centre gets catalog and font, with progress inserted at index
        // 1 in read mode, giving catalog, progress, font.
        bottomBar.addButton(BottomBarButton.generateBackButton(context) { frag.popBackStack() }, BottomBar.BottomBarButtonPosition.Left)
        val catalogButton = BottomBarButton(context, "目录", R.drawable.icon_toolbar_catalog).apply {
            id = com.tencent.calvaza.qr.R.id.bottombar_catalog
            onClick {
                onClickFunIcon(it)
            }
        }
        val fontButton = BottomBarButton(context, "字体", R.drawable.icon_toolbar_font).apply {
            id = com.tencent.calvaza.qr.R.id.bottombar_font
            onClick {
                onClickFunIcon(it)
            }
        }
        val list = mutableListOf(catalogButton, fontButton)
        if (viewModel.constructorData.mpReadMode){
            val progressBtn = BottomBarButton(context,"进度",R.drawable.icon_toolbar_progress).apply {
                id = com.tencent.calvaza.qr.R.id.bottombar_progress
                onClick {
                    onClickFunIcon(it)
                }
            }
            progressButton = progressBtn
            list.add(1, progressBtn)
            bottomBar.setButtons(list, BottomBar.BottomBarButtonPosition.CenterMatcherParent)
            // Read mode starts with both bars hidden; only a middle tap brings them back.
            showActionBar(false)
        }else{
            bottomBar.setButtons(list, BottomBar.BottomBarButtonPosition.CenterMatcherParent)
        }
        bottomBar.showLeftCenterDivider()
        // The paging buttons are hidden in read mode because pages turn by gesture there; the
        // listeners below route both buttons to the mode-aware turn methods.
        bottomBar.addPagingButtonToScrollView(coordinatorLayout)
        if (viewModel.constructorData.mpReadMode){
            bottomBar.preButton?.visibility =  View.GONE
            bottomBar.nextButton?.visibility =  View.GONE
        }
        bottomBar.preButton?.setOnClickListener {
            turnToPrevPage()
        }
        bottomBar.nextButton?.setOnClickListener {
            turnToNextPage()
        }

    }

    /**
     * In read mode the page index is zero-based: with 5 pages, page 3 gives 4 < 5 and can advance,
     * page 4 cannot. Otherwise it mirrors the next button's enabled state, and a missing button
     * counts as false.
     */
    private fun canTurnNextPage(): Boolean {
        return if (viewModel.constructorData.mpReadMode) {
            val mTurnPageCount = storyDetailTopController.readModeWholePage
            val currentPage = storyDetailTopController.readModeCurrentPage
            currentPage + 1 < mTurnPageCount
        } else {
            bottomBar.nextButton?.isEnabled == true
        }
    }

    /**
     * In read mode any page after the first can go back; otherwise it mirrors the previous
     * button's enabled state.
     */
    private fun canTurnPrevPage(): Boolean {
        return if (viewModel.constructorData.mpReadMode) {
            val currentPage = storyDetailTopController.readModeCurrentPage
            currentPage > 0
        } else {
            bottomBar.preButton?.isEnabled == true
        }
    }

    /**
     * In scroll mode, currentScroll is the offset of the visible bottom edge. The first boundary
     * more than 1px past it becomes the new bottom edge: scroll 1000 plus height 800 gives 1800,
     * and boundaries [900, 1700, 2500] pick 2500, scrolling by 700. firstOrNull takes list order,
     * so this relies on an ascending list. With no boundary, the bottom bar's default next action
     * scrolls instead.
     */
    private fun turnToNextPage() {
        if (viewModel.constructorData.mpReadMode) {
            storyDetailTopController.turnToNextPage()
        } else {
            if (!storyDetailTopController.mIsGreenType) {
                val currentScroll = coordinatorLayout.currentScroll + coordinatorLayout.visibleContentHeight
                val dy = storyDetailTopController.mpPageHeightList.firstOrNull {
                    it > currentScroll + 1
                }
                WRLog.log(Log.INFO, "turnToNextPage", "currentScroll:${currentScroll} dy:${dy}")
                if (dy != null && dy > 0) {
                    coordinatorLayout.scrollBy((dy - currentScroll))
                } else {
                    BottomBar.defaultNextButtonClick.invoke(coordinatorLayout)
                }
                // Lets the controller react to the scroll before the base handling.
                onScrollDown()
            } else {
                // Green type pages by one visible height; a negative drag moves the finger upward,
                // which advances the content.
                val dy = coordinatorLayout.visibleContentHeight
                WRLog.log(Log.INFO,"turnToNextPage", "turnToNextPage mIsGreenType $dy")
                scrollForGreenType(-dy.toFloat())
            }
        }
    }

    /**
     * Takes the last boundary strictly below the visible bottom edge and scrolls so it becomes the
     * edge: bottom 1700 with [900, 1700, 2500] keeps only 900, scrolling by -800. A boundary at 0
     * is accepted; with none, the default previous action runs.
     */
    private fun turnToPrevPage() {
        if (viewModel.constructorData.mpReadMode) {
            storyDetailTopController.turnToPrevPage()
        } else {
            if (!storyDetailTopController.mIsGreenType) {
                val currentScroll = coordinatorLayout.currentScroll + coordinatorLayout.visibleContentHeight
                val dy = storyDetailTopController.mpPageHeightList.takeWhile {
                    it < currentScroll
                }.lastOrNull()
                if (dy != null && dy >= 0) {
                    coordinatorLayout.scrollBy((dy - currentScroll))
                } else {
                    BottomBar.defaultPrevButtonClick.invoke(coordinatorLayout)
                }
                onScrollUp()
            } else {
                val dy = coordinatorLayout.visibleContentHeight
                WRLog.log(Log.INFO,"turnToNextPage", "turnToPrevPage mIsGreenType $dy")
                scrollForGreenType(dy.toFloat())
            }
        }
    }

    /**
     * Fakes a drag at screen centre: one down, 31 moves (i from 0 to 30) stepping evenly to centre
     * + dy, then an up at the starting point. Each event is recycled right after dispatch.
     */
    private fun scrollForGreenType(dy: Float) {
        val screenWidth: Int = Devices.getScreenWidth(context)
        val screenHeight: Int = Devices.getScreenHeight(context)
        val downMotionEvent: MotionEvent = MotionEvent.obtain(
            SystemClock.uptimeMillis(),
            SystemClock.uptimeMillis(),
            MotionEvent.ACTION_DOWN,
            screenWidth / 2f, screenHeight / 2f,
            0
        )
        coordinatorLayout.dispatchTouchEvent(downMotionEvent)
        downMotionEvent.recycle()

        for (i in 0..30) {
            val moveMotionEvent: MotionEvent = MotionEvent.obtain(
                SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(),
                MotionEvent.ACTION_MOVE,
                screenWidth / 2f, screenHeight / 2f + dy / 30 * i,
                0
            )
            coordinatorLayout.dispatchTouchEvent(moveMotionEvent)
            moveMotionEvent.recycle()
        }
        val upMotionEvent: MotionEvent = MotionEvent.obtain(
            SystemClock.uptimeMillis(),
            SystemClock.uptimeMillis(),
            MotionEvent.ACTION_UP,
            screenWidth / 2f, screenHeight / 2f,
            0
        )
        coordinatorLayout.dispatchTouchEvent(upMotionEvent)
        upMotionEvent.recycle()
    }

    /**
     * Each item id maps to one callback or controller action; clicks on any other id are ignored.
     */
    override fun createTopBar(context: Context): ViewGroup? {
        topbar = MpTopActionBar(context).apply {
            id = QMUIViewHelper.generateViewId()
            setOnItemClickListener {
                when (it.id) {
                    com.tencent.calvaza.qr.R.id.topbar_change_read_mode -> {
                        callback.changeReadMode()
                    }
                    com.tencent.calvaza.qr.R.id.topbar_add_bookshelf -> {
                        callback.handleShelfAdd(it)
                    }
                    com.tencent.calvaza.qr.R.id.topbar_add_collection -> {
                        callback.handleCollectAdd()
                    }
                    com.tencent.calvaza.qr.R.id.topbar_shelf_test -> {
                        storyDetailTopController.showOrHideDebug()
                    }
                    com.tencent.calvaza.qr.R.id.topbar_return_top -> {
                        callback.returnToTop()
                    }
                }
            }
        }
        return topbar
    }

    /**
     * While the bottom bar is visible the controller never sees taps; otherwise its result decides
     * whether the gesture listener stops.
     */
    override fun handleTap(e: MotionEvent): Boolean {
        return if (bottomBar.visibility == View.VISIBLE)
            false
        else storyDetailTopController.handleTap(e)
    }

    /**
     * A selection counts as present while the controller's selection toolbar is showing.
     */
    override fun hasSelection(): Boolean {
        return storyDetailTopController.isToolBarShowing()
    }

    override fun initGestureDetector(layout: WRCoordinatorLayout, getScrollBar: () -> View?): GestureDetector? {
        return GestureDetector(context, object : GestureDetector.OnGestureListener {
            // Set on every down. When that down dismissed a selection, the fling and single tap of
            // the same gesture return false without acting.
            private var isDownActionHandledBySelection = false

            private fun handleBySelection(): Boolean {
                return if (hasSelection()) {
                    removeSelection()
                    true
                } else {
                    false
                }
            }

            // At the last page, the bars are shown when nothing is selected; otherwise the
            // selection is cleared instead.
            private fun nextPage() {
                if (canTurnNextPage()) {
                    turnToNextPage()
                    showActionBar(false)
                } else {
                    if (!hasSelection()) {
                        showActionBar(true)
                    } else {
                        onScrollDownWithSelection()
                    }
                }
            }

            private fun previousPage() {
                if (canTurnPrevPage()) {
                    turnToPrevPage()
                    showActionBar(false)
                } else {
                    if (!hasSelection()) {
                        showActionBar(true)
                    } else {
                        onScrollUpWithSelection()
                    }
                }
            }

            override fun onDown(e: MotionEvent): Boolean {
                isDownActionHandledBySelection = handleBySelection()
                return false
            }

            override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
                return false
            }

            // Displacement decides the axis. In read mode, a vertical fling faster than 500 px/s
            // only shows a hint toast, counted in preferences so it appears at most three times.
            // In scroll mode an upward fling pages forward and a downward one back. Horizontal
            // flings turn pages only in read mode, leftward meaning next. Returns true even when
            // nothing happened.
            override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                if (isDownActionHandledBySelection)
                    return false
                if (bottomBar.visibility == View.VISIBLE) {
                    showActionBar(false)
                }

                WRLog.log(Log.INFO,"StoryDetailMpView", "onFling velocityX:${abs(velocityX)} velocityY:${abs(velocityY)}")
                // 判断是垂直滑动还是水平滑动
                if (abs(e2.y - e1.y) > abs(e2.x - e1.x)) {
                    if (viewModel.constructorData.mpReadMode) {
                        if (abs(velocityY) > 500) {
                            val notifyTurnPageCount = PreferenceStorage.notifyTurnPageCount.get()
                            if (notifyTurnPageCount < 3) {
                                PreferenceStorage.notifyTurnPageCount.set(notifyTurnPageCount + 1)
                                Toasts.s("左滑开始阅读")
                            }
                        }
                    } else if (velocityY < -500) {
                        nextPage()
                    } else if (velocityY > 500) {
                        previousPage()
                    }

                } else {
                    if (viewModel.constructorData.mpReadMode) {
                        // Equal horizontal and vertical displacement also reaches this branch;
                        // this check makes such flings do nothing.
                        if (abs(e2.y - e1.y) < abs(e2.x - e1.x)) {
                            if (velocityX < -500) {
                                nextPage()
                            } else if (velocityX > 500) {
                                previousPage()
                            }
                        }
                    }
                }
                return true
            }

            override fun onLongPress(e: MotionEvent) {

            }

            override fun onShowPress(e: MotionEvent) {

            }

            // Checks run in order: selection dismissal, controller tap handling, then in read mode
            // any tap with bars visible just hides them. With width 900, x below 300 or above 600
            // turns pages: left/right in read mode, top/bottom half in scroll mode. The middle
            // third toggles the bars, which only has an effect in read mode.
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                if (isDownActionHandledBySelection) {
                    return false
                }
                if (handleTap(e)) {
                    return false
                }
                if (bottomBar.visibility == View.VISIBLE && viewModel.constructorData.mpReadMode ) {
                    showActionBar(false)
                    return true
                }
                if (e.x < layout.width / 3 || e.x > layout.width * 2 / 3) {
                    if (viewModel.constructorData.mpReadMode) {
                        if (e.x < layout.width / 3) {
                            previousPage()
                        } else {
                            nextPage()
                        }
                    } else {
                        if (e.y < layout.height / 2) {
                            previousPage()
                        } else {
                            nextPage()
                        }
                    }
                    return false
                } else {
                    showActionBar(bottomBar.visibility != View.VISIBLE)

                }
                return true
            }
        })
    }

    override fun removeSelection() {
        storyDetailTopController.removeSelection()
    }

    protected override fun onScrollDown() {
        storyDetailTopController.onScroll()
        super.onScrollDown()
    }

    protected override fun onScrollUp() {
        storyDetailTopController.onScroll()
        super.onScrollUp()
    }

    /**
     * With a selection present, scrolling only clears it and skips the base scroll handling.
     */
    protected override fun onScrollDownWithSelection() {
        storyDetailTopController.removeSelection()
    }

    protected override fun onScrollUpWithSelection() {
        storyDetailTopController.removeSelection()
    }

    override fun onScrollToBookMark() {
    }

    /**
     * Green type content uses the base dispatch path.
     */
    override fun useSuperDispatchTouchEvent(): Boolean {
        return storyDetailTopController.mIsGreenType
    }

    /**
     * Last applied green-type state; it starts false, so an initial false notification changes
     * nothing.
     */
    private var curGreenType: Boolean = false
    /**
     * Repeated values are ignored. The paging buttons are removed and re-added with the turn
     * callbacks, and touches are not blocked only for green type outside read mode. In read mode,
     * green type also asks the callback to change reader mode.
     */
    override fun notifyGreenType(isGreenType: Boolean) {
        if (curGreenType == isGreenType)
            return
        bottomBar.removePagingButtonToScrollView(coordinatorLayout)
        curGreenType = isGreenType

        behavior.setGreenType(isGreenType)

        if (isGreenType && !viewModel.constructorData.mpReadMode) {
            bottomBar.addPagingButtonToScrollView(coordinatorLayout, onPrevButtonClick = {
                turnToPrevPage()
            }, onNextButtonClick = {
                turnToNextPage()
            }, blockTouch = false)
        } else {
            bottomBar.addPagingButtonToScrollView(coordinatorLayout, onPrevButtonClick = {
                turnToPrevPage()
            }, onNextButtonClick = {
                turnToNextPage()
            })
        }
        if (isGreenType && viewModel.constructorData.mpReadMode) {
            callback.changeReaderModeForGreenType()
        }
    }

    /**
     * Catalog and progress count operating time; catalog and font also close the progress bar.
     * Views with other ids are ignored.
     */
    override fun onClickFunIcon(view: View) {
        when(view.id){
            com.tencent.calvaza.qr.R.id.bottombar_catalog ->{
                callback.openCatalog()
                countOperatingTime()
                hideProgressBar()
                KVLog.EInkLauncher.Mp_Reading_Toolbar_Catalog_Touch.report()
                BusLog.MpReading.catalogClick.toolbarReport("article_id:${mReview?.reviewId}")
            }
            com.tencent.calvaza.qr.R.id.bottombar_font -> {
                callback.fontChangeClick()
                hideProgressBar()
                KVLog.EInkLauncher.Mp_Reading_Toolbar_Font_Touch.report()
                BusLog.MpReading.fontClick.toolbarReport("article_id:${mReview?.reviewId}")
            }
            com.tencent.calvaza.qr.R.id.bottombar_progress ->{
                callback.openProgress()
                countOperatingTime()
            }
        }
    }

    /**
     * Shows the progress view and swaps in the selected icon; outside read mode both targets are
     * null, so nothing happens.
     */
    fun showProgressBar(){
        progressView?.visibility=View.VISIBLE
        progressButton?.drawableId = R.drawable.icon_toolbar_progress_selected
    }

    fun hideProgressBar(){
        progressView?.visibility=View.GONE
        progressButton?.drawableId = R.drawable.icon_toolbar_progress
    }
    /**
     * Does nothing outside read mode. Showing the bars installs a web view long-click listener
     * that consumes long presses; hiding them also closes the progress bar, removes that listener
     * and turns long clicks off. The callback is told in both cases.
     */
    override fun showActionBar(show: Boolean) {
        if (!viewModel.constructorData.mpReadMode){
            return
        }
        if (show) {
            KVLog.EInkLauncher.Mp_Reading_Toolbar_Activate.report()
            bottomBar.visibility = View.VISIBLE
            topbar?.visibility = View.VISIBLE
            storyDetailTopController.webView?.setOnLongClickListener {
                true
            }
        } else {
            bottomBar.visibility = View.GONE
            topbar?.visibility = View.GONE
            hideProgressBar()
            storyDetailTopController.webView?.setOnLongClickListener(null)
            storyDetailTopController.webView?.isLongClickable=false
        }
        cb.onActionBarShow(show)
    }

    override fun createToolBar(context: Context, callback: BaseReviewDetailOperatorLayout.Callback): BaseReviewDetailOperatorLayout {
        return ReviewDetailOperatorLayout(context, callback, 2)
    }

}
