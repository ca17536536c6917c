/*
 * Shows one article from an article account in either a simplified read mode or a web-page mode,
 * and wraps that view in a drawer layout that holds the article's chapter and note list.
 * onCreateView builds the detail view, hooks this fragment up as the top controller's callback,
 * and then wraps the view in the drawer, so the drawer fields exist only after the view is
 * created. Clicks on chapters, notes or the mode switch either act on the current article or
 * replace this fragment with a new one built from fresh constructor data. Lifecycle callbacks keep
 * the full-screen state, the top status bar, reading-time reports and physical page-turn keys in
 * step with the toolbar and drawer.
 */
package com.tencent.calvaza.home.storyFeed.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.nestedScroll.QMUIContinuousNestedTopDelegateLayout
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.buscollect.BusLog
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.fragment.wereadfragment.CalvazaFragmentInjectInterface
import com.tencent.calvaza.home.storyFeed.util.FontChangePresenter
import com.tencent.calvaza.home.storyFeed.view.StoryFontDialogView
import com.tencent.calvaza.home.storyFeed.view.chapter.StoryDrawer
import com.tencent.calvaza.home.storyFeed.view.chapter.StoryDrawerLayout
import com.tencent.calvaza.home.storyFeed.view.chapter.StoryMpChapterDrawer
import com.tencent.calvaza.home.storyFeed.view.mp.StoryDetailMpView
import com.tencent.calvaza.model.domain.MpChapter
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.mpoffline.MPOffline
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.network.watcher.NetworkChangedWatcher
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.noteservice.domain.BookMarkNote
import com.tencent.calvaza.noteservice.domain.RangeNote
import com.tencent.calvaza.noteservice.domain.ReviewNote
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.review.detail.ReviewFragmentEntrance
import com.tencent.calvaza.review.detail.fragment.BaseReviewRichDetailFragment.RichDetailFrom
import com.tencent.calvaza.review.detail.fragment.ReviewDetailConstructorData
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.mp.fragment.MPReviewDetailConstructorData
import com.tencent.calvaza.review.mp.model.Resource
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.singlereviewservice.model.SingleReviewService
import com.tencent.calvaza.topstatusbar.itemview.TopStatusContainer
import com.tencent.calvaza.topstatusbar.itemview.TopStatusItemType
import com.tencent.calvaza.topstatusbar.watch.TopStatusActionWatcher
import com.tencent.calvaza.topstatusbar.watch.TopStatusShowWatcher
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.action.PhysicalButtonsTurnPageAction
import com.tencent.calvaza.LauncherActivity
import com.tencent.calvaza.CalvazaFragmentInjectImpl
import moai.core.watcher.Watchers
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.modifyConstraintLayoutParam
import java.util.HashSet

class StoryDetailMpFragment(
    val mpConstructorData: MPReviewDetailConstructorData
) : StoryDetailMpBaseFragment(mpConstructorData), StoryDetailTopMpController.MpCallback, FontChangePresenter, NetworkChangedWatcher, PhysicalButtonsTurnPageAction {
    /**
     * Set in onCreateView and returned as the fragment's root view; every method that touches it
     * assumes the view has already been created.
     */
    private lateinit var mDrawerLayout: StoryDrawerLayout
    /**
     * Created on the first font button click and kept afterwards; later clicks only make it
     * visible again.
     */
    private var fontSettingTable: StoryFontDialogView? = null
    /**
     * Also created in onCreateView; onPause, onResume and onDestroy pass their lifecycle calls on
     * to it.
     */
    private lateinit var mMpChapterDrawer: StoryMpChapterDrawer
    /**
     * Ids of articles already sent for offline caching or still loading. A failed load removes its
     * id, so a later chapter list can try it again.
     */
    private var cachedList = HashSet<String>()

    override val imp: CalvazaFragmentInjectInterface by lazy {
        object : CalvazaFragmentInjectImpl() {
            override fun getCurrentBrowsingPage(): Int {
                // Articles opened from the story feed report their own browsing-page constant.
                // Every other source reports 2.
                return if (constructorData.from == RichDetailFrom.StoryFeed) {
                    LauncherActivity.BROWSING_MP_FRAGMENT_FROM_STORY
                } else 2
            }
        }
    }

    /**
     * On the e-ink launcher, full screen is done by hiding or showing the top status bar through
     * its watcher, not by window flags. Nothing happens unless the host is a
     * CalvaZaFragmentActivity.
     */
    private fun fullscreen(toFullScreen: Boolean) {
        // requireActivity throws if the fragment is not attached, so this must only run between
        // attach and detach.
        val activityRef = this.requireActivity()
        if (activityRef is CalvaZaFragmentActivity) {
            if (ModuleContext.isEinkLauncher()) {
                if(toFullScreen) {
                    val listener = Watchers.of(TopStatusShowWatcher::class.java)
                    listener.showTopStatus(false)
                } else {
                    val listener = Watchers.of(TopStatusShowWatcher::class.java)
                    listener.showTopStatus(true)
                }
            } else {
                if(toFullScreen) {
                    activityRef.changeToFullScreen(activityRef.window)
                } else {
                    activityRef.changeToNotFullScreen(activityRef.window)
                }
            }
        }
    }

    /**
     * The new fragment keeps this fragment's deliverMeta and is marked as coming from the story
     * feed. It turns off the last-read tip, so a jump between chapters does not show it.
     */
    private fun gotoAnotherMPReviewAndDestroyCurrent(anotherReviewId: String) {
        val constructorData = MPReviewDetailConstructorData(anotherReviewId)
        constructorData.showLastReadTips = false
        constructorData.from = RichDetailFrom.StoryFeed
        constructorData.deliverMeta = this.constructorData.deliverMeta
        val fragment = StoryDetailMpFragment(constructorData)
        startFragmentAndDestroyCurrent(fragment, false)
    }

    private fun initMpDrawer(drawer: StoryDrawer): StoryDrawer {
        drawer.setFitsSystemWindows(true)
        drawer.setCallback(object: StoryDrawer.Callback {
            // Only review notes and bookmark notes carry the article id they point to. Any other
            // kind of note gives a null id, and the click is ignored.
            override fun onNoteItemClick(note: RangeNote, showReviewPopup: Boolean) {
                val isReviewNote = note is ReviewNote
                val referReviewId = if (note is ReviewNote) {
                    note.extra?.refMpReviewId
                } else if (note is BookMarkNote) {
                    note.refMpReviewId
                } else {
                    null
                }

                if (referReviewId == null) return

                BusLog.MpReading.noteUnderlineClick.toolbarReport("article_id:${constructorData.reviewId}&review_id:$referReviewId")
                // A note in the current article scrolls in place without highlighting and hides
                // the action bar. A note in another article opens that article with the same note
                // as its scroll target, and asks for the review popup only when the note is a
                // review note.
                if (referReviewId == constructorData.reviewId) {
                    mpConstructorData.mpScrollRangeNote = note
                    mpConstructorData.highlightScrollRangeNote = false
                    (storyDetailView.storyDetailTopController as? StoryDetailTopMpController)?.scrollToRange(note, isReviewNote)
                    storyDetailView.showActionBar(false)
                } else {
                    val next = MPReviewDetailConstructorData(referReviewId, 16).also{
                        it.mpScrollRangeNote = note
                        it.highlightScrollRangeNote = false
                        it.showReviewPopup = isReviewNote
                        it.from = RichDetailFrom.StoryFeed
                        it.deliverMeta = this@StoryDetailMpFragment.constructorData.deliverMeta
                    }
                    startFragmentAndDestroyCurrent(StoryDetailMpFragment(next))
                }
            }

            override fun hideDrawer() {
                mDrawerLayout.hideDrawerView()
            }

            override fun goReviewDetail(review: Review) {
                startFragment(ReviewFragmentEntrance.getReviewRichDetailFragment(ReviewDetailConstructorData(review)))
            }

            override fun onChapterItemClick(chapter: Any) {
                if (chapter is MpChapter) {
                    BusLog.MpReading.catalogItemClick.toolbarReport("article_id:${constructorData.reviewId}&jump_article_id:${chapter.reviewId}")
                    // Clicking the chapter that is already open just closes the drawer instead of
                    // reloading the same article.
                    if (chapter.reviewId == constructorData.reviewId) {
                        mDrawerLayout.hideDrawerView()
                    } else {
                        gotoAnotherMPReviewAndDestroyCurrent(chapter.reviewId)
                    }
                }
            }
        })
        return drawer
    }

    // Caches at most five of the listed articles for offline reading
    private fun offlineMpArticles(chapters: List<MpChapter>) {
        // Budget of five loads. Only non-blank ids use it up; for example, ids [a, "", b] start
        // two loads and leave the budget at 3.
        var left = 5
        for (item in chapters) {
            if (left <= 0) break

            val reviewId = item.reviewId ?: continue
            if (reviewId.isNotBlank()) {
                --left
                if (cachedList.contains(reviewId)) return
                cachedList.add(reviewId)

                // Runs on the background scheduler and is bound to the fragment lifecycle. On
                // success the article URL, if present, is handed to MPOffline for caching.
                WRKotlinService.of(SingleReviewService::class.java).loadReviewByReviewId(reviewId)
                        .compose(bindToLifecycle())
                        .subscribeOn(WRSchedulers.background())
                        .subscribe( { data ->
                            data.mpInfo.url?.let { MPOffline.offlineArticle(it) }
                        }, { error ->
                            WRLog.log(Log.INFO, TAG, "loadReviewByReviewId failed $reviewId -> ${error.message}")
                            cachedList.remove(reviewId)
                        })
            }
        }
    }

    override fun changeReadMode() {
        // Flips the stored read-mode setting before the replacement fragment is built, so the new
        // fragment follows the new setting.
        AccountSettingManager.getInstance().mpReadMode = !AccountSettingManager.getInstance().mpReadMode
        if (AccountSettingManager.getInstance().mpReadMode) {
            KVLog.EInkLauncher.Mp_Change_Read_Mode.report()
        } else {
            KVLog.EInkLauncher.Mp_Change_H5_Mode.report()
        }
        val next = MPReviewDetailConstructorData(constructorData.reviewId, 16).also{
            it.from = RichDetailFrom.Default
        }
        startFragmentAndDestroyCurrent(StoryDetailMpFragment(next))
    }

    override fun changeReaderModeForGreenType() {
        // Unlike changeReadMode, this forces web-page mode on the new fragment's data only and
        // leaves the stored setting as it is.
        val next = MPReviewDetailConstructorData(constructorData.reviewId, 16).also{
            it.mpReadMode = false
            it.from = RichDetailFrom.Default
        }
        startFragmentAndDestroyCurrent(StoryDetailMpFragment(next))
    }

    override fun doShareReview(review: ReviewWithExtra?, shareFlag: Int, shareView: View, isShareFM: Boolean) {
        // The share action here only opens the drawer layout's current drawer view.
        mDrawerLayout.showDrawerView()
    }

    override fun fontChangeClick() {
        onFontChangeClick(context, AccountSettingManager.getInstance().storyFontLevel)
    }

    override fun getMaxContentHeight(): Int {
        // Starts from the full physical screen height in pixels. In read mode it takes off the
        // back button size; otherwise it takes off the measured heights of the top and bottom
        // bars, where a bar that is missing counts as 0. Example: 1872 px minus a 100 px back
        // button leaves 1772 px, which is then converted to dp.
        var realHeight = QMUIDisplayHelper.getRealScreenSize(context)[1]
        if (constructorData.mpReadMode) {
            realHeight -= context.dimen(R.dimen.mp_back_button_size)
        } else {
            realHeight -= (storyDetailView as? StoryDetailMpView)?.topbar?.measuredHeight ?: 0
            realHeight -= (storyDetailView as? StoryDetailMpView)?.bottomBar?.measuredHeight ?: 0
        }
        return QMUIDisplayHelper.pxToDp(realHeight)
    }

    override fun handleCollectAdd() {
        // Logs before calling super, so isCollected still holds the state before the toggle. An
        // article that is already collected is logged as an unmark.
        val reviewWithExtra = feedDetailViewModel.reviewLiveData.value?.reviewWithExtra
        if (reviewWithExtra != null) {
            if (reviewWithExtra.isCollected) {
                KVLog.EInkLauncher.Mp_Reading_Toolbar_Unmark_Article.report()
                BusLog.MpReading.cancelCollect.toolbarReport("article_id:${reviewWithExtra.reviewId}")
            } else {
                KVLog.EInkLauncher.Mp_Reading_Toolbar_Mark_Article.report()
                BusLog.MpReading.collect.toolbarReport("article_id:${reviewWithExtra.reviewId}")
            }
        }
        super.handleCollectAdd()
    }

    override fun handleShelfAdd(view: View) {
        val reviewWithExtra = feedDetailViewModel.reviewLiveData.value?.reviewWithExtra
        if (reviewWithExtra != null) {
            // As with collecting, the shelf flag is read before super changes it.
            if (isBookInMyShelf) {
                KVLog.EInkLauncher.Mp_Reading_Toolbar_Remove_From_Bookshelf.report()
                BusLog.MpReading.removeShelf.toolbarReport("article_id:${reviewWithExtra.reviewId}")
            } else {
                KVLog.EInkLauncher.Mp_Reading_Toolbar_Add_to_Bookshelf.report()
                BusLog.MpReading.addShelf.toolbarReport("article_id:${reviewWithExtra.reviewId}")
            }
        }
        super.handleShelfAdd(view)
    }

    override fun initDataSource() {
        super.initDataSource()
        // Records that a scroll target note was passed in. onTopViewLoadFinish then hides the
        // action bar so the reader lands on the note.
        scrollHandled = mpConstructorData.mpScrollRangeNote != null
    }

    override fun onActionBarShow(show: Boolean) {
        fullscreen(!show)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        feedDetailViewModel.mpReviewIdLiveData.observe(viewLifecycleOwner, Observer {
            // contentIfNotHandled hands out each event only once, so a replayed LiveData value
            // does not open the same article twice. The new fragment is pushed on top and this one
            // stays in the back stack.
            val reviewId = it?.contentIfNotHandled
            if (!reviewId.isNullOrBlank()) {
                val constructorData = MPReviewDetailConstructorData(reviewId, 16).also { item ->
                    item.from = RichDetailFrom.StoryFeed
                }
                startFragment(StoryDetailMpFragment(constructorData))
            }
        })

        feedDetailViewModel.mpChapterData.observe(viewLifecycleOwner, Observer {
            // Offline caching runs only for articles opened from the shelf or from discover. It
            // also needs a first page of chapters, not a load-more page, that is non-empty and has
            // no error.
            if (constructorData.from == RichDetailFrom.Shelf
                    || constructorData.from == RichDetailFrom.Discover) {
                val resource = it
                if (resource != null) {
                    val list = resource.data
                    if (list != null && list.size > 0 && !resource.isError && !resource.isLoadMore) {
                        offlineMpArticles(list)
                    }
                }
            }
        })
    }

    override fun onCreateView(): View {
        // The view has to exist before the casts and the drawer layout below. The hard cast to
        // StoryDetailTopMpController throws if the view supplies another controller type.
        storyDetailView = StoryDetailMpView(this, feedDetailViewModel, this)

        (storyDetailView.storyDetailTopController as StoryDetailTopMpController).mpCallback = this
        (storyDetailView as? StoryDetailMpView)?.topbar?.mChangeReadMode?.let {
            // The mode-switch button shows the label and icon for the other mode, the one it would
            // switch to.
            if (mpConstructorData.mpReadMode) {
                it.setText("切换网页模式")
                it.setStateListImage(R.drawable.icon_toolbar_net_mode, R.drawable.icon_toolbar_net_mode)
            } else {
                it.setText("切换阅读模式")
                it.setStateListImage(R.drawable.icon_toolbar_readmode, R.drawable.icon_toolbar_readmode)
            }
        }
        if (mpConstructorData.mpReadMode) {
            // Read mode syncs its script resource, hides the return-to-top button and reports a
            // read-mode entry. Web-page mode only reports its own entry.
            Resource.getInstance().trySyncReadModeJs()
            (storyDetailView as? StoryDetailMpView)?.topbar?.mReturnTop?.visibility = View.GONE
            KVLog.EInkLauncher.Mp_Read_Mode_Enter.report()
        } else {
            KVLog.EInkLauncher.Mp_H5_Mode_Enter.report()
        }

        if (ModuleContext.isEinkLauncher()) {
            (storyDetailView as? StoryDetailMpView)?.topbar?.let {
                // On the e-ink launcher the top bar is padded down by the status bar height and is
                // made twice that tall. With a status bar height of H, this leaves H of bar
                // content below the status area.
                QMUIViewHelper.setPaddingTop(it, TopStatusContainer.TOP_STATUS_BAR_HEIGHT)
                it.modifyConstraintLayoutParam {
                    height = TopStatusContainer.TOP_STATUS_BAR_HEIGHT * 2
                }
            }
        }

        // The drawer layout wraps the detail view, so it becomes the fragment's root. The chapter
        // drawer is configured here but is attached only when openCatalog runs.
        mDrawerLayout = StoryDrawerLayout(context, storyDetailView)
        mMpChapterDrawer = StoryMpChapterDrawer(context, feedDetailViewModel)
        initMpDrawer(mMpChapterDrawer)

        WRLog.log(Log.INFO, TAG, "StoryDetailMpFragment reviewid:${mpConstructorData.reviewId} readMode:${mpConstructorData.mpReadMode}")
        return mDrawerLayout
    }

    override fun onDeleteReviewFragmentResult(id: Int) {
        // The local review is removed first. Highlights are redrawn only when both the underline
        // data and the review action are present.
        feedDetailViewModel.mMpReviewAction?.removeLocalReview(id)
        val mpUnderLine = feedDetailViewModel.mMpUnderLine ?: return
        val mpReviewAction = feedDetailViewModel.mMpReviewAction ?: return
        feedDetailViewModel.refreshAllHighLight(mpUnderLine, mpReviewAction)
    }

    override fun onDestroy() {
        (storyDetailView.storyDetailTopController as StoryDetailTopMpController).destory()
        mMpChapterDrawer.performOnDestroy()
        super.onDestroy()
    }

    override fun onFontChangeClick(context: Context, currentLevel: Int) {
        if (fontSettingTable == null) {
            // The font panel is added over the whole detail view. Dismissing it hides it rather
            // than removing it, which is why the else branch only needs to show it again.
            fontSettingTable = StoryFontDialogView(context)
            fontSettingTable?.listener = object : StoryFontDialogView.ActionListener {
                override fun onDismiss() {
                    fontSettingTable?.visibility = View.GONE
                }
            }
            fontSettingTable?.onFontSizeChange = {
                onFontSizeLevelChange(it)
            }
            storyDetailView.addView(fontSettingTable, FrameLayout.LayoutParams(matchParent, matchParent))
        } else {
            fontSettingTable?.visibility = View.VISIBLE
        }
    }

    override fun onFontSizeLevelChange(fontLevel: Int) {
        // The level is logged 1-based, so level 0 is reported as Font_Size:1. It is stored before
        // the controller resizes the text.
        BusLog.MpReading.fontSizeClick.toolbarReport("article_id:${mpConstructorData.reviewId}&Font_Size:${fontLevel + 1}")
        AccountSettingManager.getInstance().storyFontLevel = fontLevel

        (storyDetailView.storyDetailTopController as? StoryDetailTopMpController)?.changeMpFontSize()
        // Only web-page mode keeps a list of page heights, so only that mode needs it rebuilt
        // after a font change.
        if (!mpConstructorData.mpReadMode) {
            (storyDetailView.storyDetailTopController as? StoryDetailTopMpController)?.updatePageHeightList()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back is swallowed on key down while the toolbar shows; onKeyUp then hides the toolbar.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val controller = storyDetailView.storyDetailTopController
            if (controller is StoryDetailTopMpController && controller.isToolBarShowing()) return true
        }

        // handleKeyDown tells whether the key is a page-turn key. While the chapter drawer is
        // visible these keys are consumed here and acted on in onKeyUp.
        if (handleKeyDown(keyCode)) {
            if (mDrawerLayout.isDrawerOpen()) {
                if (mMpChapterDrawer.visibility == View.VISIBLE) {
                    return true
                } else {
                    return super.onKeyUp(keyCode, event)
                }
            } else if (fontSettingTable != null && fontSettingTable?.isShown == true) {
                return super.onKeyUp(keyCode, event)
            }
            if (storyDetailView.bottomBar.visibility == View.VISIBLE) {

            }
            return true
        } else {
            return super.onKeyDown(keyCode, event)
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val controller = storyDetailView.storyDetailTopController
            if (controller is StoryDetailTopMpController
                    && controller.isToolBarShowing()) {
                controller.hideToolBar()
                return true
            }
        }

        // Page keys go to the chapter drawer's bottom bar when that drawer is open. With the font
        // panel showing they are passed to super.
        if (handleKeyDown(keyCode)) {
            if (mDrawerLayout.isDrawerOpen()) {
                if (mMpChapterDrawer.visibility == View.VISIBLE) {
                    return handleKeyUp(mMpChapterDrawer.bottomBar, keyCode)
                } else {
                    return super.onKeyUp(keyCode, event)
                }
            } else if (fontSettingTable != null && fontSettingTable?.isShown == true) {
                return super.onKeyUp(keyCode, event)
            }
            // In read mode with the bottom bar visible, the first page key only hides the action
            // bar instead of turning the page.
            if (constructorData.mpReadMode && storyDetailView.bottomBar.visibility == View.VISIBLE) {
                storyDetailView.showActionBar(false)
                return true
            }
            return handleKeyUp(storyDetailView.bottomBar, keyCode)
        } else {
            return super.onKeyUp(keyCode, event)
        }
    }

    override fun onListenClick() {
        val controller = storyDetailView.storyDetailTopController
        if (controller is StoryDetailTopMpController) {
        }
    }

    override fun onNetworkChanged(isConnected: Boolean, isWifi: Boolean, isMobile: Boolean) {
        if(isConnected) {
            // Only reacts when the connection comes back while the empty view is on screen.
            if (storyDetailView.emptyView?.isShowing == true) {
                storyDetailView.showErrorView()
            }
        }
    }

    override fun onPause() {
        if (constructorData.from == RichDetailFrom.StoryFeed) {
            val review = feedDetailViewModel.currentReview
            // Reading time is counted in whole seconds since onResume. Example: 95,400 ms gives
            // 95; anything under one second is not reported. Only articles opened from the story
            // feed report it.
            if (review != null && onResumeTime > 0) {
                val readingTime = ((System.currentTimeMillis() - onResumeTime) / 1_000).toInt()
                if (readingTime > 0) {
                    ServiceHolder.storyFeedService().reportReadingTime(context, review, readingTime)
                }
            }
        }
        mMpChapterDrawer.performOnPause()
        super.onPause()
    }

    override fun onReload() {
        // When offline, shows the error view and opens the status bar's Wi-Fi item instead of
        // reloading.
        if (NetworkUtil.isNetworkConnected()) {
            initDataSource()
        } else {
            storyDetailView.showErrorView()
            Watchers.of(TopStatusActionWatcher::class.java).clickItem(TopStatusItemType.WifiItem)
        }
    }

    override fun onResume() {
        super.onResume()
        mMpChapterDrawer.performOnResume()
        // Stores the id of the article being read in the account settings each time the fragment
        // resumes.
        AccountSettingManager.getInstance().readingMpReviewId = constructorData.reviewId
    }

    override fun onStart() {
        super.onStart()
        // Full screen follows the bottom bar: a hidden bar means full screen. onStop always leaves
        // full screen.
        fullscreen(storyDetailView.bottomBar.visibility != View.VISIBLE)

        if (ModuleContext.isEinkLauncher()) {
            (requireActivity() as? CalvaZaFragmentActivity)?.topStatusContainer?.ignoreTopStatus(true)
        }

        // Disables the system's left-edge swipe while the article is shown.
        SFB.getSystemHelper().setSwipeFromLeftEnable(false)
    }

    override fun onStop() {
        super.onStop()
        fullscreen(false)

        if (ModuleContext.isEinkLauncher()) {
            (requireActivity() as? CalvaZaFragmentActivity)?.topStatusContainer?.ignoreTopStatus(false)
        }
    }

    override fun onTopViewLoadFinish(finishAction: () -> Unit) {
        (storyDetailView.coordinatorLayout.getTopView() as? QMUIContinuousNestedTopDelegateLayout)?.checkLayout()
        if(scrollHandled) {
            storyDetailView.showActionBar(false)
        }
        super.onTopViewLoadFinish(finishAction)
    }

    override fun openCatalog() {
        val currentReviewId = feedDetailViewModel.currentReview?.reviewId
        // The drawer receives the current review's id, which may be null, before it is set as the
        // drawer view and opened.
        mMpChapterDrawer.setCurrentReview(currentReviewId)
        mDrawerLayout.setDrawerView(mMpChapterDrawer)
        mDrawerLayout.showDrawerView()
    }

    override fun openProgress() {
        // Toggles the progress bar. It opens only when read mode knows its page count; with 10
        // pages the range bar gets 9 ticks, one between each pair of pages, and the current page
        // as its progress.
        val isProgressViewShow = (storyDetailView as? StoryDetailMpView)?.progressView?.visibility == View.VISIBLE
        if (isProgressViewShow) {
            (storyDetailView as? StoryDetailMpView)?.hideProgressBar()
        } else {
            val wholeCount = (storyDetailView.storyDetailTopController as StoryDetailTopMpController).readModeWholePage
            val currentPage = (storyDetailView.storyDetailTopController as StoryDetailTopMpController).readModeCurrentPage
            if (wholeCount > 0) {
                (storyDetailView as? StoryDetailMpView)?.progressView?.mPageRangeBar?.let {
                    it.setTickCount(wholeCount - 1)
                    it.setCurrentProgress(currentPage)
                }

                (storyDetailView as? StoryDetailMpView)?.showProgressBar()
            }
        }
    }

    override fun popBackStack() {
        // Back while the drawer is open closes the drawer instead of leaving the fragment.
        if (mDrawerLayout.isDrawerOpen()) {
            mDrawerLayout.hideDrawerView()
            return
        }
        super.popBackStack()
    }

    override fun renderBelongBook() {
        super.renderBelongBook()

        val bookInfoData = feedDetailViewModel.mpBelongBookLiveData.value
        // A belonging book that is sold out shows the sold-out view and locks the drawer closed,
        // so the catalog cannot be opened.
        if (bookInfoData != null && bookInfoData.isSoldOut) {
            storyDetailView.showMpSoldOutView()
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }
    }

    override fun renderReview(reviewWithExtra: ReviewWithExtra?, isAfterNetWork: Boolean, requestFor: Int) {
        super.renderReview(reviewWithExtra, isAfterNetWork, requestFor)
        // super still runs for a null review; only the toolbar and title updates below are
        // skipped.
        reviewWithExtra ?: return

        (storyDetailView as? StoryDetailMpView)?.topbar?.mCollectView?.let {
            // The collect button's label and icon follow isCollected.
            it.setText(if (reviewWithExtra.isCollected) "已收藏文章" else "收藏文章")
            val iconRes = if (reviewWithExtra.isCollected) R.drawable.icon_toolbar_collection_added else R.drawable.icon_toolbar_collection_add
            it.setStateListImage(iconRes, iconRes)
        }
        if (constructorData.mpReadMode) {
            // Only read mode has the back button container that shows the article title.
            val title = reviewWithExtra.mpInfo.title
            (storyDetailView as? StoryDetailMpView)?.backButtonContainer?.renderTitle(title)
        }
    }

    override fun renderReviewAlreadyDeleted() {
        super.renderReviewAlreadyDeleted()
        storyDetailView.emptyView?.show(false, resources.getString(R.string.article_delete_tip), "", null, null)
    }

    override fun renderReviewSoldOut() {
        // The sold-out view replaces the empty view, and the drawer is locked closed as in
        // renderBelongBook.
        super.renderReviewSoldOut()
        storyDetailView.showMpSoldOutView()
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        storyDetailView.hideEmptyView()
    }

    override fun returnToTop() {
        storyDetailView.coordinatorLayout.scrollToTop()
    }

    override fun runOnMainThread(action: () -> Unit) {
        // Passes the action to the base method with a delay of 0.
        super.runOnMainThread(action, 0)
    }

    override fun startActivity(intent: Intent) {
        // Starts the activity through the host activity. When the fragment is not attached,
        // getActivity is null and nothing starts.
        getActivity()?.startActivity(intent)
    }
}
