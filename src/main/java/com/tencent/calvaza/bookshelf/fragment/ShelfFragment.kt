/*
 * Shows the user's home bookshelf in a HomeShelfView and keeps it in step with local storage,
 * network sync, offline download status and audio playback. initDataSource first loads the locally
 * stored shelf and then starts a network refresh, whose ShelfSubscriber stores and renders the
 * result. refreshLocalData reloads the local copy after shelf updates, on refreshData and when
 * book or search fragments return. The current shelf lives in mHomeShelf, and setting it to a
 * non-null value starts loading of all offline statuses. HomeShelfListener turns view events into
 * navigation or service calls, and ModuleContext.SHELF_FETCH_TIME is stamped on each load and
 * compared with SHELF_UPDATE_TIME to skip local reloads that would find nothing new.
 */
package com.tencent.calvaza.bookshelf.fragment

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.MutableLiveData
import com.tencent.calvaza.ReaderFragmentActivity
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.audio.AudioStateWatcher
import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.audio.itor.AudioItem
import com.tencent.calvaza.book.BookEntrance
import com.tencent.calvaza.book.detail.fragment.BookDetailFrom
import com.tencent.calvaza.book.detail.model.BookDetailEntranceData
import com.tencent.calvaza.book.fragment.BookFrom
import com.tencent.calvaza.book.isMpCollect
import com.tencent.calvaza.book.isMpFloating
import com.tencent.calvaza.book.isMpSubscribe
import com.tencent.calvaza.book.isStoryFeedBook
import com.tencent.calvaza.book.preload.RefreshPdfBookTask
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.bookshelf.BookShelfOwner
import com.tencent.calvaza.bookshelf.view.BaseShelfView
import com.tencent.calvaza.bookshelfsearch.fragment.ShelfSearchFragment
import com.tencent.calvaza.commonwatcher.HomePageChangeWatcher
import com.tencent.calvaza.commonwatcher.ShelfWatcher
import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.loginStatusScopeNullable
import com.tencent.calvaza.ds.player.ReactNativePlayerService
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.fragment.base.BaseFragment
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.home.fragment.HomeBottomBarListener
import com.tencent.calvaza.home.fragment.HomeFragment
import com.tencent.calvaza.home.fragment.ShelfState
import com.tencent.calvaza.home.view.HomeShelfView
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.OfflineBook
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.offline.model.OfflineDownload
import com.tencent.calvaza.offlineservice.model.OfflineService
import com.tencent.calvaza.offlineservice.watcher.OfflineWatcher
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.weread.qr.R
import com.tencent.calvaza.renderkit.RenderListener
import com.tencent.calvaza.ui.renderkit.RenderSubscriber
import com.tencent.calvaza.review.detail.fragment.BaseReviewRichDetailFragment
import moai.rx.ObservableResult
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.shelfservice.model.ArchiveBooks
import com.tencent.calvaza.shelfservice.model.HomeShelf
import com.tencent.calvaza.shelfservice.model.ShelfBook
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.ui.bottombar.BottomBar
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRReadBookHelper
import kotlinx.coroutines.launch
import moai.core.watcher.Watchers
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers

class ShelfFragment : CalvaZaFragment(), OfflineWatcher, BookShelfOwner,
                      ShelfWatcher, HomeBottomBarListener {

    /**
     * Created on first access with the shelf_page id and a HomeShelfListener; onCreateView and
     * every later render use this same instance.
     */
    private val mBookShelfView: HomeShelfView by lazy {
        HomeShelfView(context).apply {
            id = R.id.shelf_page
            setShelfListener(HomeShelfListener())
        }
    }

    /**
     * Every loader writes the shelf through this setter, so each non-null assignment calls
     * OfflineDownload.loadAllOfflineStatus; assigning null only clears the field.
     */
    private var mHomeShelf: HomeShelf? = null
        set(value) {
            field = value
            if (field != null) {
                OfflineDownload.loadAllOfflineStatus()
            }
        }

    /**
     * Set once the loading indicator has been shown or asked for, by onCreateView, initDataSource
     * or ShelfSubscriber.isNeedLoading; nothing here sets it back to false.
     */
    private var mHasShownLoading = false

    /**
     * Time in milliseconds at which a book was last opened for reading from the shelf;
     * myShelfUpdated measures against it to delay refreshes that arrive shortly after.
     */
    private var mReadOrListenTime: Long = 0L

    /**
     * Becomes true once the network subscriber has received data, completed or failed;
     * onModeChange checks it before rendering.
     */
    private var mIsDataLoaded = false

    /**
     * Scrolls the shelf back to the top when the reader returns.
     */
    private val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // The activity result itself is ignored; any return from the reader only resets the scroll
        // position without animation.
        mBookShelfView.scrollTop(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unbind in onDestroy, so playback events feed durationLiveData for the
        // whole lifetime of the fragment.
        Watchers.bind(audioStateWatcher)
    }

    override fun onCreateView(): View {
        KVLog.EInkLauncher.Summary_Enter_Bookshelf.report()
        // The view gets the three callback values held at this moment; if a host reassigns these
        // properties later, the view keeps the earlier ones.
        mBookShelfView.getBottomBar = getBottomBar
        mBookShelfView.togglePlayerToolBar = togglePlayerToolBar
        mBookShelfView.resetButtons = resetButtons
        if (!mHasShownLoading) {
            // A shelf that is still null counts as non-empty here, so the first creation shows
            // loading: null?.isEmpty is null, and null != true holds; only a shelf known to be
            // empty skips it.
            if (mHomeShelf?.isEmpty != true) {
                mBookShelfView.showLoading()
                mHasShownLoading = true
            }
        }
        return mBookShelfView
    }

    /**
     * Default providers return no bottom bar and do nothing; the host is expected to assign its
     * own before the view is created.
     */
    override var getBottomBar: () -> BottomBar? = {
        null
    }

    override var togglePlayerToolBar: (Boolean) -> Unit = {
    }

    override var resetButtons: () -> Unit = {
    }

    /**
     * Holds elapsed time, total duration and whether global playback is playing and not paused; it
     * is filled from an IO coroutine, so postValue is used.
     */
    internal val durationLiveData = MutableLiveData<Triple<Long, Long, Boolean>>()
    private val audioStateWatcher = object : AudioStateWatcher {
        override fun onPlayStateChanged(item: AudioItem?, bookId: String, audioId: String, state: Int) {
            // Runs only while loginStatusScopeNullable is non-null, otherwise the event is
            // dropped; the callback arguments are ignored and the status is read again from the
            // player service.
            loginStatusScopeNullable?.launch(dispatcher.io) {
                val progress = ReactNativePlayerService.getCurrentPlayStatus()
                durationLiveData.postValue(Triple(progress.elapse, progress.duration, AudioPlayService.isGlobalPlayingNotPaused()))
            }
        }
    }

    /**
     * Backed by the companion, so every ShelfFragment instance reads and writes one shared value.
     */
    override var lastOnResumeOrPauseTime: Long
        get() = Companion.lastOnResumeOrPauseTime
        set(value) {
            Companion.lastOnResumeOrPauseTime = value
        }

    /**
     * Copies the current fetch time into ARCHIVE_SHELF_FETCH_TIME and needs mHomeShelf to be
     * non-null, since the !! throws otherwise. An unknown archive id only hides the keyboard. The
     * result comes back under START_ARCHIVE_FRAGMENT_CODE, which onFragmentResult does not act on.
     */
    private fun gotoArchiveFragment(archiveId: Int) {
        ModuleContext.ARCHIVE_SHELF_FETCH_TIME = ModuleContext.SHELF_FETCH_TIME
        hideKeyBoard()
        val archive = mHomeShelf!!.getArchiveById(archiveId)
        if (null != archive) {
            val archiveName = archive.archiveName
            archive.isTop = archive.isTop
            startFragmentForResult(ShelfArchiveFragment(mHomeShelf?.getArchiveById(archiveId),
                                       archiveId, archiveName, TAG), START_ARCHIVE_FRAGMENT_CODE)
        }
    }

    /**
     * An empty archive returns false at once; a match needs both bookId and shelfType to be equal,
     * so the same id under another shelf type does not count.
     */
    private fun isBookInArchive(archiveBooks: ArchiveBooks, bookId: String, shelfType: Int): Boolean {
        if (archiveBooks.isEmpty()) {
            return false
        }
        val size = archiveBooks.list.size
        for (i in 0 until size) {
            if (archiveBooks.getItem(i).bookId == bookId &&
                    archiveBooks.getItem(i).shelfType == shelfType) {
                return true
            }
        }
        return false
    }

    /**
     * Opens the book in the reader, started from the shelf.
     */
    internal fun readBook(book: Book) {
        // Launched through launcher rather than startActivity so that returning from the reader
        // scrolls the shelf to the top.
        val intent =
                ReaderFragmentActivity.createIntentForReadWithFrom(activity, book.bookId, book.type, BookFrom.Shelf)
        launcher.launch(intent)
    }

    /**
     * Returns false without loading when the last fetch is newer than the last update. Example:
     * FETCH 1000 and UPDATE 900 skip; UPDATE 1200 reloads, and resetNew stamps FETCH with the
     * current time before the data arrives, so a second call before the next update is skipped.
     */
    private fun refreshLocalData(): Boolean {
        if (ModuleContext.SHELF_FETCH_TIME > ModuleContext.SHELF_UPDATE_TIME) {
            return false
        }
        val vid = AccountManager.getInstance().getCurrentLoginAccountVid()
        val observable = ServiceHolder.shelfService()
            .getLocalMyShelf(vid)
        resetNew()
        bindObservable(
                observable, object : Subscriber<HomeShelf>() {
                override fun onError(e: Throwable) {
                    WRLog.log(Log.ERROR, TAG, "Shelf refreshLocalData error:", e)
                }

                override fun onNext(data: HomeShelf) {
                    // When the previous shelf held books, a fragment result of -1 with
                    // EMPTY_RESULT is set before the data is replaced.
                    if (mHomeShelf?.isEmpty == false) {
                        setFragmentResult(-1, BaseFragment.EMPTY_RESULT)
                    }
                    mHomeShelf = data
                    mBookShelfView.render(data)
                }

                override fun onCompleted() {
                }
            })
        return true
    }

    private fun resetNew() {
        ModuleContext.SHELF_FETCH_TIME = System.currentTimeMillis()
    }

    /**
     * Walks the top-level entries. Archive entries match when any book inside them matches, and
     * other entries compare id and shelfType. The first matching index is logged, and null or
     * empty shelves and misses return early.
     */
    private fun scrollToBook(bookId: String, shelfType: Int) {
        if (mHomeShelf == null || mHomeShelf!!.isEmpty) {
            return
        }
        val list = mHomeShelf!!.bookList
        if (list.isEmpty()) {
            return
        }
        var pos = -1
        val size = list.size
        for (i in 0 until size) {
            val book = list[i]
            if (if (book is ArchiveBooks) {
                        isBookInArchive(book, bookId, shelfType)
                    } else {
                        book.bookId == bookId && shelfType == book.shelfType
                    }) {
                pos = i
                break
            }
        }
        if (pos < 0){
            return
        }
        Log.e(TAG, "scrollToBook bookId:$bookId, index:$pos")
    }

    override fun myShelfUpdated(updated: Boolean) {
        val run = object : Runnable {
            override fun run() {
                if (!refreshLocalData()) {
                    WRLog.log(Log.ERROR, TAG, "Shelf update refresh failed")
                }
            }

        }
        // Refresh no sooner than one second after the last read or listen
        val diff = ModuleContext.SHELF_UPDATE_TIME - mReadOrListenTime
        // Example: a read opened at 10_000 and an update at 10_300 give a diff of 300, so the
        // refresh waits 700 ms until 11_000; a diff of 0, a negative diff or one of 1000 or more
        // runs at once.
        if (diff in 1..999) {
            mBookShelfView.postDelayed(run, 1000 - diff)
        } else {
            run.run()
        }
    }

    /**
     * Works in two stages. The local shelf is stored and rendered only if it is non-empty, then
     * the network refresh is bound in onCompleted so it starts after the local load. A local error
     * ends the chain, because Rx calls no onCompleted after onError, so no network refresh starts.
     */
    override fun initDataSource() {
        if (!mHasShownLoading) {
            mBookShelfView.showLoading()
            mHasShownLoading = true
        }

        val observable = ServiceHolder.shelfService()
                .getLocalMyShelf(
                        AccountManager.getInstance().getCurrentLoginAccountVid()
                )
        resetNew()
        bindObservable(observable, object : Subscriber<HomeShelf>() {
            override fun onError(e: Throwable) {
                WRLog.log(Log.ERROR, TAG, "Shelf init error", e)
            }

            override fun onNext(shelf: HomeShelf) {
                mHomeShelf = shelf
                WRLog.log(Log.DEBUG, TAG, "Shelf init count:" + shelf.getTotalCount())
            }

            override fun onCompleted() {
                if (mHomeShelf != null && !mHomeShelf!!.isEmpty) {
                    mBookShelfView.render(mHomeShelf!!)
                }
                bindObservable(ServiceHolder.shelfService()
                        .getMyShelf()
                        .refreshNW(),
                        ShelfSubscriber(mBookShelfView))
            }
        })
    }

    override fun onStart() {
        super.onStart()
        mBookShelfView.attachToHomeBottomBar()
        // Swipe-from-left is switched off each time the shelf becomes visible.
        SFB.systemHelper.setSwipeFromLeftEnable(false)
    }

    override fun onResume() {
        super.onResume()
        RefreshPdfBookTask.refresh()
        onResumeAction()

        // Syncs the shelf in the background each time the fragment resumes; errors are swallowed
        // as an empty stream and nothing is read from the result here.
        ServiceHolder.shelfService()
                .syncMyShelf(
                        AccountManager.getInstance().getCurrentLoginAccountVid(),
                        false)
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext { Observable.empty() }
                .subscribe()
    }

    override fun onBackPressed() {
        // In edit mode, back leaves edit mode and keeps the fragment; otherwise normal back
        // handling applies.
        if (mBookShelfView.isEdit) {
            mBookShelfView.triggerModeChange(false)
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        Watchers.unbind(audioStateWatcher)
    }

    override fun onPause() {
        super.onPause()
        onPauseAction()
    }

    override fun attachToHomeBottomBar(view: View) {
        super.attachToHomeBottomBar(view)
    }

    override fun scrollTop() {
        mBookShelfView.scrollTop()
    }

    override fun translucentFull(): Boolean {
        return true
    }

    override fun refluxBookUpdated() {

    }

    override fun updateShelfBookOfflineStatus(book: ShelfBook, bookId: String, type: Int,
                                              offlineStatus: Int) {
        super.updateShelfBookOfflineStatus(book, bookId, type, offlineStatus)
    }

    /**
     * Reloads the local shelf when it already holds books.
     */
    override fun refreshData(): Int {
        // refreshLocalData can still skip the load because of the timestamp check; the super
        // result is returned in every case.
        if (mHomeShelf?.isEmpty == false) {
            refreshLocalData()
        }
        return super.refreshData()
    }

    override fun updateShelfOfflineStatus() {
        // Recomputes offline state on the held shelf and re-renders; it does nothing before the
        // first load.
        if (mHomeShelf != null) {
            mHomeShelf!!.updateShelfOffline()
            mBookShelfView.render(mHomeShelf!!)
        }
    }

    override fun bookOfflineStatusChange(bookId: String, type: Int, offlineStatus: Int,
                                         offlineBook: OfflineBook?) {
        // Skips books that have at least one downloaded chapter, all downloadable chapters
        // downloaded and a status OfflineService still counts as offlining. Example: 10 of 10
        // while offlining returns; 3 of 10 goes on. A null offlineBook gives 0 and goes on.
        if (offlineBook?.downloadedChapterCount ?: 0 > 0 && offlineBook?.canDownloadChapterCount == offlineBook?.downloadedChapterCount &&
                WRKotlinService.of(OfflineService::class.java)
                        .isOfflining(offlineStatus)) {
            return
        }
        val bookShelf = mHomeShelf ?: return

        var renderFlag = false
        val curBookMap = bookShelf.getCurBookMap()
        if (!curBookMap.isEmpty()) {
            val shelfBook = curBookMap[bookId]
            if (shelfBook != null) {
                // Only a book found directly in the current map with shelfType 0 is updated and
                // triggers a render; other types or absent ids leave the view unchanged.
                if (shelfBook.shelfType == 0) {
                    updateShelfBookOfflineStatus(shelfBook, bookId, type, offlineStatus)
                    renderFlag = true
                }
            }
        }
        if (renderFlag) {
            mBookShelfView.render(bookShelf)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int,
                                  data: HashMap<String, Any>?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // Only book and search results reload local data; archive results reach the super call
        // only.
        if (requestCode == START_BOOK_FRAGMENT_CODE
                || requestCode == START_SEARCH_FRAGMENT) {
            refreshLocalData()
        }

    }

    /**
     * Receives the network refresh bound in initDataSource. onDataReceive stores the shelf, and
     * onCompleted renders it through the listener passed in.
     */
    private inner class ShelfSubscriber(listener: RenderListener<HomeShelf>) : RenderSubscriber<HomeShelf>() {

        init {
            setRenderListener(listener)
        }

        override fun isNeedLoading(): Boolean {
            // Marks loading as shown even when it returns false, so only the first call can ask
            // for loading: with no shelf yet it returns true, and every later call returns false.
            val need = !this@ShelfFragment.mHasShownLoading && (mHomeShelf == null || mHomeShelf!!.isEmpty)
            mHasShownLoading = true
            return need
        }

        override fun isNeedRenderEmpty(): Boolean {
            // The empty state is used when no shelf has arrived or the stored shelf is empty.
            return mHomeShelf == null || mHomeShelf!!.isEmpty
        }

        override fun onCompleted() {
            super.onCompleted()
            mIsDataLoaded = true
            mBookShelfView.render(mHomeShelf!!)
        }

        override fun onDataReceive(result: ObservableResult<HomeShelf>) {
            // Stamps the fetch time before storing, so refreshLocalData skips until an update
            // newer than this refresh is recorded.
            resetNew()
            mHomeShelf = result.result
            mIsDataLoaded = true
        }

        override fun onError(e: Throwable) {
            super.onError(e)
            mIsDataLoaded = true
        }
    }

    inner class HomeShelfListener : BaseShelfView.ShelfListener {

        override fun onBookStoreClick() {
            startStoreFragment()
        }

        override fun onMoveRefreshView(y: Int) {

        }

        override fun onMoveTarget(dy: Int) {

        }

        override fun onRefluxBookNotificationChanged() {

        }

        override fun onRefresh() {

        }

        override fun onModeChange(shelfState: ShelfState) {
            WRLog.log(Log.INFO, TAG, "onModeChange $shelfState")
            hideKeyBoard()
            // Re-renders the shelf on every mode change; the player toolbar shows only when the
            // new state is not manager mode.
            if (mHomeShelf != null || mIsDataLoaded) {
                mBookShelfView.render(mHomeShelf!!)
            }
            togglePlayerToolBar.invoke(!shelfState.isManagerMode())
        }

        /**
         * One removal per map entry, with the key as the second argument to removeBookFromShelf.
         * concat runs the removals one after another in background, and errors are logged and
         * turned into an empty completion, so no failure reaches the caller.
         */
        override fun onBooksDelete(bookMap: Map<Int, List<ShelfBook>>) {
            if (bookMap.isEmpty()) {
                WRLog.log(Log.DEBUG, TAG, "delete shelf on arguments empty")
                return
            }
            val call = Observable.concat(Observable.from(bookMap.entries)
                    .map { entry -> ServiceHolder.shelfService().removeBookFromShelf(entry.value, entry.key, true) })
            call.subscribeOn(WRSchedulers.background())
                    .onErrorResumeNext { throwable ->
                        WRLog.log(Log.DEBUG, TAG, "error on delete shelf", throwable)
                        Observable.empty() }
                    .subscribe()
        }

        override fun onArchiveClick(archiveId: Int) {
            gotoArchiveFragment(archiveId)
        }

        override fun popBack() {

        }

        override fun onAddSecretBooks(bookIds: List<String>,
                                      toSecret: Boolean): Observable<Boolean> {
            // Runs in background, is bound to the fragment lifecycle and delivers on the main
            // thread; any error is emitted as false.
            return WRKotlinService.of(BookService::class.java)
                    .addSecretBook(bookIds,
                            emptyList(), toSecret)
                    .subscribeOn(WRSchedulers.background())
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturn {
                        false
                    }
        }

        override fun hideKeyboard() {
            this@ShelfFragment.hideKeyBoard()
        }

        override fun showKeyboard() {
            this@ShelfFragment.showKeyBoard()
        }

        override fun testReceiveBook() {

        }

        override fun startShelfSearchFragment(keyword: String) {
            // The keyword travels as the "title" argument, and START_SEARCH_FRAGMENT makes
            // onFragmentResult reload local data on return.
            val bundle = Bundle()
            bundle.putString("title", keyword)
            val limitFragment = ShelfSearchFragment(true)
            limitFragment.arguments = bundle
            startFragmentForResult(limitFragment, START_SEARCH_FRAGMENT)
            KVLog.EInkLauncher.Bookshelf_Search_Bar_Touch.report()
        }

        override fun startStoreFragment() {
            // Switches the home page by the ordinal of the Discover type.
            Watchers.of(HomePageChangeWatcher::class.java).changePage(HomeFragment.HomeType.Discover.ordinal)
        }

        override fun onBookClick(shelfBook: ShelfBook?, v: View, isListen: Boolean) {
            val bookHelper = BookHelper
            // Unsupported kinds show a short toast and return before opening anything or logging.
            if (bookHelper.isChatStoryBook(shelfBook) ||
                    bookHelper.isKBArticleBook(shelfBook) ||
                    bookHelper.isPenguinVideo(shelfBook) ||
                    bookHelper.isFictionBook(shelfBook)) {
                Toasts.s("不支持打开该页面")
                return
            }
            // Only a non-null book with isListen opens the player, and that path does not stamp
            // mReadOrListenTime; otherwise WRReadBookHelper decides, and its callback opens the
            // reader and records the time.
            if (null != shelfBook && isListen) {
                startActivity(
                        CalvaZaFragmentActivity
                            .createIntentForWHPlayer(context, shelfBook.bookId)
                )
            } else {
                WRReadBookHelper.ReadBook(this@ShelfFragment, shelfBook, { book ->
                    readBook(book)
                    mReadOrListenTime = System.currentTimeMillis()
                }, START_BOOK_FRAGMENT_CODE, BaseReviewRichDetailFragment.RichDetailFrom.Shelf)
            }
            when {
                // The checks run in order, and only the first matching category is reported; books
                // in none of them log nothing.
                isMpFloating(shelfBook) -> {
                    KVLog.EInkLauncher.Bookshelf_Article_Floating_Touch.report()
                }
                isMpCollect(shelfBook) -> {
                    KVLog.EInkLauncher.Bookshelf_Article_Collection_Touch.report()
                }
                isStoryFeedBook(shelfBook) -> {
                    KVLog.EInkLauncher.Bookshelf_Friend_Reading_Touch.report()
                }
                isMpSubscribe(shelfBook) -> {
                    KVLog.EInkLauncher.Bookshelf_Wechat_Subscribe_Touch.report()
                }
            }
        }

        override fun onOfflineBooks(books: List<Book>, lectureBooks: List<Book>,
                                    ttsBooks: List<Book>,
                                    openOffline: Boolean): Observable<Boolean> {
            // openOffline picks starting or stopping offline downloads for all three lists; the
            // work runs in background, bound to the lifecycle, with the result delivered on the
            // main thread.
            return Observable.just(openOffline)
                    .flatMap { open ->
                        if (open) {
                            WRKotlinService.of(OfflineService::class.java)
                                    .offlineBooks(books, lectureBooks, ttsBooks, true, false)
                        } else {
                            WRKotlinService.of(OfflineService::class.java)
                                    .stopOfflineBooks(books, lectureBooks, ttsBooks)
                        }
                    }
                    .subscribeOn(WRSchedulers.background())
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
        }

        override fun gotoBookDetail(book: Book) {
            val composeFrom = BookDetailFrom.Default
            val bookHelper = BookHelper
            // Comic books return without opening the detail page.
            if (bookHelper.isComicBook(book)) {
                return
            }
            BookEntrance.gotoBookDetailFragment(this@ShelfFragment, book, BookDetailEntranceData(composeFrom))
        }
    }

    companion object {
        private const val TAG = "ShelfFragment"
        /**
         * Request codes let onFragmentResult tell which child fragment returned.
         */
        private const val START_ARCHIVE_FRAGMENT_CODE = 20001
        private const val START_BOOK_FRAGMENT_CODE = 20002
        private const val START_SEARCH_FRAGMENT = 20003
        /**
         * Set when the class loads and shared through the lastOnResumeOrPauseTime property of
         * every instance.
         */
        private var lastOnResumeOrPauseTime: Long = System.currentTimeMillis()
    }
}
