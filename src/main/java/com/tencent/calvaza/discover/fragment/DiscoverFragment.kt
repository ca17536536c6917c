/*
 * Drives a Compose discover page that shows the book store list, a search bar and recently read
 * books, and opens the reader, search, category, topic and article pages from them. Lifecycle
 * callbacks decide how much to reload: `refresh` either runs the full `initDataSource` sync or
 * only rereads the MP book data, with the full path limited to once per half hour unless forced.
 * `PageContent` wires `BookStoreView` to click handlers here and to a store list state shared with
 * the parent fragment. The bottom bar page buttons and `bottomBarEdgeChecker` act on that same
 * list state. Watchers bound in `onCreate` and unbound in `onDestroy` feed the audio progress
 * LiveData and the gift card flows that the UI reads.
 */
package com.tencent.calvaza.discover.fragment

import android.content.Intent
import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.layout.positionInRoot
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.wrapContent
import com.tencent.calvaza.ReaderFragmentActivity
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.accountservice.watcher.NovelRecommendChangeWatcher
import com.tencent.calvaza.audio.AudioStateWatcher
import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.audio.itor.AudioItem
import com.tencent.calvaza.bookshelfsearch.fragment.ShelfSearchFragment
import com.tencent.calvaza.commonaction.GetCurrentUserAction
import com.tencent.calvaza.commonwatcher.GiftMemberCardWatcher
import com.tencent.calvaza.commonwatcher.MPSettingChangedWatcher
import com.tencent.calvaza.compose.ComposeFragment
import com.tencent.calvaza.compose.FlexibleListType
import com.tencent.calvaza.compose.isBottom
import com.tencent.calvaza.compose.isTop
import com.tencent.calvaza.discover.mparticle.view.MpArticlesView
import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.loginStatusScopeNullable
import com.tencent.calvaza.ds.player.ReactNativePlayerService
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.home.fragment.HomeBottomBarListener
import com.tencent.calvaza.hottopicservice.domain.HotTopicInfo
import com.tencent.calvaza.kvDomain.generate.KVReceiveMemberCard
import com.tencent.calvaza.kvDomain.generate.KVReceiveMemberCardDelegate
import com.tencent.calvaza.maskview.FullMaskClickWatcher
import com.tencent.calvaza.maskview.MaskCall
import com.tencent.calvaza.me.main.fragment.UserInfoViewModel
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.network.watcher.NetworkChangedWatcher
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.officialarticle.fragment.MpCollectListFragment
import com.tencent.calvaza.officialarticle.fragment.MpFloatingListFragment
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.review.detail.fragment.BaseReviewRichDetailFragment
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.store.fragment.BookStoreCategoryPopup
import com.tencent.calvaza.store.fragment.BookStoreView
import com.tencent.calvaza.store.fragment.CategoryBookListFragment
import com.tencent.calvaza.store.fragment.RecentBookNewComposeView
import com.tencent.calvaza.store.fragment.TopSearchBarComposeView
import com.tencent.calvaza.store.model.StoreViewModel
import com.tencent.calvaza.store.view.CategoryPopup
import com.tencent.calvaza.ui.bottombar.BottomBar
import com.tencent.calvaza.ui.bottombar.NextButton
import com.tencent.calvaza.ui.bottombar.PreviousButton
import com.tencent.calvaza.util.RepaintInfo
import com.tencent.calvaza.util.ScreenRepaintHelper
import com.tencent.calvaza.util.WRReadBookHelper
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import moai.core.watcher.Watchers

/**
 * Besides being a Compose page, the class takes callbacks from the watcher and listener interfaces
 * it implements; their overrides are the `on...` methods further down.
 */
class DiscoverFragment : ComposeFragment()
        , GetCurrentUserAction
        , MpArticlesView.MpClickAction
        , NetworkChangedWatcher
        , MPSettingChangedWatcher
        , HomeBottomBarListener
        , NovelRecommendChangeWatcher
        , FullMaskClickWatcher {

    companion object {
        /**
         * 1000 * 60 * 30 = 1,800,000 ms, so 30 minutes; it is both the throttle for full refreshes
         * and the `miniTimeout` handed to `storeViewModel.reFetch`.
         */
        private const val REFRESH_INTERVAL = 1000 * 60 * 30

        /**
         * Lives in the companion, so every instance of this fragment reads and writes one shared
         * timestamp through the overridden property below.
         */
        private var lastOnResumeOrPauseTime = System.currentTimeMillis()

        /**
         * Request code for the reader activity; `onActivityResult` re-syncs recent books when that
         * activity returns.
         */
        private const val REQUEST_CODE_READ = 1
    }

    // Kept so an open popup can be dismissed before a new one is shown and when `onClick` runs.
    private var categoryPopup: CategoryPopup? = null

    // Starts at 0, so the elapsed-time test in `refresh` passes on the first check after creation.
    private var lastRefreshTime = 0L

    // When true, `onResume` clears it and asks for a full screen repaint.
    private var refresh = false

    private val discoverViewModel: DiscoverViewModel by lazy {
        ViewModelProvider(this).get(DiscoverViewModel::class.java)
    }

    private val userInfoViewModel: UserInfoViewModel by lazy {
        ViewModelProvider(this).get(UserInfoViewModel::class.java)
    }

    override var lastOnResumeOrPauseTime: Long
        get() = Companion.lastOnResumeOrPauseTime
        set(value) {
            Companion.lastOnResumeOrPauseTime = value
        }

    // `scrollTop` sets this to true; the effect in `PageContent` scrolls and then resets it to
    // false, so a later `true` is a new value that starts the effect again.
    internal val scrollToTopFlow = MutableStateFlow(false)

    // Owner and factory both come from the parent fragment, so this is the parent's
    // `StoreViewModel` and its list state; `requireParentFragment` throws when there is no parent.
    internal val storeViewModel by viewModels<StoreViewModel>(
            ownerProducer = { requireParentFragment() },
            factoryProducer = { requireParentFragment().defaultViewModelProviderFactory })

    // These defaults do nothing until the host assigns real implementations, so `getBottomBar()`
    // yields null before that.
    override var getBottomBar: () -> BottomBar? = { null }
    override var togglePlayerToolBar: (isPlaying: Boolean) -> Unit = {}

    override var resetButtons: () -> Unit = {}

    // Snapshot of both MP grants; `refresh` compares a fresh value against it to notice a change.
    private var mpGranted: Boolean = AccountSettingManager.getInstance().isWeChatMpGranted
            && ServiceHolder.accountService().accountSet.mpBookGranted

    private val currentUserFlow = MutableStateFlow(currentUser)

    //礼品年卡开关
    internal val giftMemberCardShow = MutableStateFlow(false)
    internal val giftMemberCardShowText = MutableStateFlow<CharSequence>("")

    // The card shows only when `res` is 1, `day` is positive and it is not yet received; for
    // example res=1, day=3, received=false shows it, with the stored text or the default label
    // when that text is null.
    private fun initReceiveCardView() {
        val receiveCard: KVReceiveMemberCardDelegate = KVReceiveMemberCard()
        if (receiveCard.res == 1 && receiveCard.day > 0 && !receiveCard.received) {
            giftMemberCardShow.value = true
            giftMemberCardShowText.value = receiveCard.showText ?: "领取墨水屏专属年卡"
        } else {
            giftMemberCardShow.value = false
        }
    }

    // `WRReadBookHelper` runs the lambda when the book should open in the reader; the reader is
    // started for a result so its return refreshes recent books.
    internal fun onClickBook(book: Book) {
        WRReadBookHelper.ReadBook(this, book, {
            val intent = ReaderFragmentActivity.createIntentForReadBook(context, book.bookId)
            startActivityForResult(intent, REQUEST_CODE_READ)
        }, from = BaseReviewRichDetailFragment.RichDetailFrom.Discover)
    }

    // A null or blank hint falls back to the text of store search entry 0: null hint → "" → entry
    // 0 text "X" gives "X", a missing entry 0 gives "", and missing search data keeps the blank
    // hint.
    internal fun onClickSearchBar(hint: String?) {
        val hintText = hint ?: ""

        val realHint: String = if (hintText.isBlank()) {
            AccountSettingManager.getInstance().storeSearchData?.let { it.getStoreSearchData(0)?.text ?: "" } ?: hintText
        } else {
            hintText
        }

        val search = ShelfSearchFragment(fromShelf = false)
        val bundle = Bundle()
        bundle.putString("title", realHint)
        search.arguments = bundle
        startFragment(search)
        KVLog.EInkLauncher.Discover_Search_Bar_Touch.report()
    }

    internal fun onClickTTS(book: Book) {
        startActivity(CalvaZaFragmentActivity.createIntentForWHPlayer(context, book.bookId))
    }

    // A topic with a null `topicId` opens nothing.
    private fun onTopicClick(info: HotTopicInfo) {
        info.topicId?.let {
            startFragment(HotTopicFragment(it))
        }
    }

    // Full reload when forced, or when more than 30 minutes have passed while online and logged
    // in; a refresh 10 minutes after the last one takes the light path and only rereads MP books.
    private fun refresh(force: Boolean = false) {
        if (force
                || (System.currentTimeMillis() - lastRefreshTime > REFRESH_INTERVAL
                && NetworkUtil.isNetworkConnected()
                && AccountManager.hasLoginAccount())) {
            initDataSource()
        } else {
            discoverViewModel.readMPBook()
            val granted = AccountSettingManager.getInstance().isWeChatMpGranted
                    && ServiceHolder.accountService().accountSet.mpBookGranted
            // The last-story feed is re-synced only when the combined MP grant changed since the
            // last check, and the new value is then cached.
            if (granted != mpGranted) {
                discoverViewModel.syncLastStoryFeed()
                mpGranted = granted
            }
        }
    }

    @Composable
    override fun PageContent() {
        val scrollToTop = scrollToTopFlow.collectAsState(false)
        val scope = rememberCoroutineScope()

        // Keyed on the flag, so the effect restarts on each change and acts only when it is true.
        LaunchedEffect(scrollToTop.value) {
            if (scrollToTop.value) {
                scope.launch {
                    // A failed scroll is swallowed by `runCatching`, and the flag is still reset
                    // afterwards.
                    kotlin.runCatching { storeViewModel.storeListState.scrollToItem(0, 0) }
                    scrollToTopFlow.value = false
                }
            }
        }

        BookStoreView(
                storeViewModel = storeViewModel,
                homeBottomBarListener = this@DiscoverFragment,
                onClickCategorySheet = { banners, layout ->
                    layout.positionInRoot().let { position ->
                        categoryPopup?.dismiss()
                        categoryPopup = CategoryPopup(context, wrapContent, wrapContent).apply {
                            content {
                                BookStoreCategoryPopup(banners) {
                                    startFragment(CategoryBookListFragment(it.categoryId))
                          KVLog.EInkLauncher.Bookstore_Category_Popup_Touch.report()
                                }
                            }
                        }
                        // `rootLayout!!` throws if the root layout is absent when the popup opens.
                        categoryPopup?.show(rootLayout!!, position.x.toInt(),
                                position.y.toInt(),
                                (position.x + layout.size.width).toInt(),
                                (position.y + layout.size.height).toInt())
                    }
                    Watchers.of(MaskCall::class.java).showFullMask(true)
                },
                recyclerStateListener = {
                    bottomBarEdgeChecker(storeViewModel.storeListState.isTop(), storeViewModel.storeListState.isBottom(context.dip(20)))
                },
                bookShelfSearchBar = {
                    val searchHint = AccountSettingManager.getInstance().storeSearchData?.getStoreSearchData(0)?.text ?: ""
                    TopSearchBarComposeView(searchHint) {
                        onClickSearchBar(searchHint)
                    }
                },
                bookshelfWrapper = {
                },
                readingList = {
                    RecentBookNewComposeView(context, discoverViewModel.recentBooksLiveData.asFlow(), durationLiveData.asFlow(),
                            {
                                onClickBook(it)
                                KVLog.EInkLauncher.Discover_Recent_Book_Touch.report()
                            },
                            {
                                onClickTTS(it)
                            }
                    )
                }
        )
    }

    // On any play state change, reads the player status on the IO dispatcher and posts it as
    // (elapsed, duration, playing); `postValue` is needed off the main thread, and nothing runs
    // when `loginStatusScopeNullable` is null.
    private val audioStateWatcher = object : AudioStateWatcher {
        override fun onPlayStateChanged(audioItem: AudioItem?, bookId: String, audioId: String, state: Int) {
            loginStatusScopeNullable?.launch(dispatcher.io) {
                val status = ReactNativePlayerService.getCurrentPlayStatus()
                durationLiveData.postValue(Triple(status.elapse, status.duration, AudioPlayService.isGlobalPlayingNotPaused()))
            }
        }

    }

    // Triple of elapsed time, duration and whether global playback is running and not paused, fed
    // to the recent books view.
    internal val durationLiveData = MutableLiveData<Triple<Long, Long, Boolean>>()

    // Previous is disabled at the top and Next at the bottom; a `NextButton` also redraws itself
    // using the Previous button's state.
    private val bottomBarEdgeChecker: (isTop: Boolean, isBottom: Boolean) -> Unit = { isTop, isBottom ->
        getBottomBar()?.let { bottomBar ->
            bottomBar.preButton?.isEnabled = !isTop
            bottomBar.nextButton?.apply {
                isEnabled = !isBottom
                if (this is NextButton) {
                    renderDrawable(previousButtonEnable = !isTop)
                }
            }
        }
    }

    // Starts every sync and stamps `lastRefreshTime` when they are requested, not when they
    // finish, so the 30-minute window counts from the call.
    override fun initDataSource() {
        userInfoViewModel.refreshReadTime()
        discoverViewModel.syncRecentBooks()
        discoverViewModel.syncLastStoryFeed()
        discoverViewModel.getUpdateBooks()
        discoverViewModel.syncMostWatchedBooks()
        lastRefreshTime = System.currentTimeMillis()
        ServiceHolder.shelfService().syncAllBookChapterInfoInShelf()
        initReceiveCardView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Each read-time update pushes the current user into `currentUserFlow`.
        userInfoViewModel.readTimeLiveData.observe(viewLifecycleOwner, Observer {
            currentUserFlow.value = currentUser
        })

        discoverViewModel.todayHotTopicLiveData.observe(viewLifecycleOwner, Observer {
        })
    }

    // Only the reader request code is handled, and the result code is ignored.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CODE_READ -> {
                discoverViewModel.syncRecentBooks()
            }
        }
    }

    // Dismisses the category popup and drops the reference, so the next category click builds a
    // new one.
    override fun onClick() {
        categoryPopup?.dismiss()
        categoryPopup =null
    }

    override fun onCollectArticleClick() {
        KVLog.EInkLauncher.Discover_Article_Collection_Touch.report()
        startFragment(MpCollectListFragment())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Binding here pairs with the unbinding in `onDestroy`; both watchers stay registered for
        // the whole fragment lifetime, not just while visible.
        Watchers.bind(giftMemberCardWatcher)
        Watchers.bind(audioStateWatcher)
    }

    override fun onDestroy() {
        super.onDestroy()
        Watchers.unbind(giftMemberCardWatcher)
        Watchers.unbind(audioStateWatcher)
    }

    override fun onFloatingArticleClick() {
        KVLog.EInkLauncher.Discover_Article_Floating_Touch.report()
        startFragment(MpFloatingListFragment())
    }

    override fun onMPSettingChanged() {
    }

    // Regaining a connection forces a full reload and skips the interval and login checks in
    // `refresh`.
    override fun onNetworkChanged(isConnected: Boolean, isWifi: Boolean, isMobile: Boolean) {
        if (isConnected) {
            refresh(true)
        }
    }

    override fun onNovelRecommendChange() {
        discoverViewModel.getLocalRecentBooks()
    }

    override fun onPause() {
        super.onPause()
        onPauseAction()
    }

    override fun onResume() {
        // Runs before `super.onResume`, so the reload decision is made before the resume
        // bookkeeping in `onResumeAction`.
        refresh()
        super.onResume()
        if(refresh){
            refresh = false
            ScreenRepaintHelper.repaintEveryThing(RepaintInfo(3000))
        }
        onResumeAction()
        // Silent refetch of the store list, passing the 30-minute interval as its minimum timeout.
        storeViewModel.reFetch(silent = true, miniTimeout = REFRESH_INTERVAL.toLong())
        // Syncs the page buttons with the current scroll position, because no list state change
        // may occur on resume.
        bottomBarEdgeChecker(storeViewModel.storeListState.isTop(), storeViewModel.storeListState.isBottom(context.dip(20)))
    }

    override fun onStart() {
        super.onStart()

        // Installs Previous/Next page buttons on the right of the bottom bar; `pageUp` and
        // `pageDown` are called inside `FlexibleListType`'s scope, and paging down keeps a 20 dp
        // margin.
        getBottomBar()?.let { bottomBar ->
            bottomBar.setButtons(listOf(
                    PreviousButton(context) {
                        with(FlexibleListType) {
                            storeViewModel.storeListState.pageUp(lifecycleScope)
                        }
                    },
                    NextButton(context) {
                        with(FlexibleListType) {
                            storeViewModel.storeListState.pageDown(lifecycleScope, bottomBar.dip(20))
                        }
                    }
            ), BottomBar.BottomBarButtonPosition.Right
            )
        }

        // Left-edge swipe is disabled each time the page starts.
        SFB.systemHelper.setSwipeFromLeftEnable(false)
    }

    override fun scrollTop() {
        scrollToTopFlow.value = true
    }

    override fun translucentFull(): Boolean = true

    /**
     * 礼品年卡监听--
     */
    private val giftMemberCardWatcher = object : GiftMemberCardWatcher {
        override fun toggleMemberCardItem(show: Boolean, showText: CharSequence?) {
            // Writes the flows on the main thread with zero delay; a null text becomes an empty
            // string.
            runOnMainThread({
                giftMemberCardShow.value = show
                giftMemberCardShowText.value = showText ?: ""
            }, 0)
        }
    }
}
