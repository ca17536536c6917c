/*
 * Hosts the home bookshelf: it loads the account's local shelf and keeps it in mHomeShelf, renders
 * it into a HomeShelfView, and turns that view's callbacks into navigation, deletion and
 * offline-download work. initDataSource loads the local shelf first and falls back to a network
 * refresh through ShelfSubscriber only when nothing local exists. Later reloads go through
 * refreshLocalData, which compares ModuleContext.SHELF_FETCH_TIME (stamped by resetNew) with
 * SHELF_UPDATE_TIME so that one shelf update causes at most one reload. Offline-status callbacks
 * change the cached HomeShelf in place and re-render it. mBookShelfView is created in
 * onCreateView, and most methods assume it already exists.
 */
package com.tencent.calvaza.shelf

import com.tencent.calvaza.storesearchservice.domain.SearchFrom
import android.util.Log
import android.util.Pair
import android.view.View
import com.tencent.calvaza.ReaderFragmentActivity
import com.tencent.calvaza.CalvazaFragmentInjectImpl
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.app.RefluxBook
import com.tencent.calvaza.book.BookEntrance
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.book.detail.fragment.BookDetailFrom
import com.tencent.calvaza.book.detail.model.BookDetailEntranceData
import com.tencent.calvaza.book.fragment.BookFrom
import com.tencent.calvaza.book.fragment.OfflineHelper
import com.tencent.calvaza.book.isComic
import com.tencent.calvaza.bookshelf.BookShelfOwner
import com.tencent.calvaza.bookshelf.fragment.ShelfArchiveFragment
import com.tencent.calvaza.shelfservice.model.HomeShelf
import com.tencent.calvaza.shelfservice.model.ArchiveBooks
import com.tencent.calvaza.shelfservice.model.ShelfBook
import com.tencent.calvaza.bookshelf.model.ShelfService
import com.tencent.calvaza.bookshelf.model.ShelfWatcher
import com.tencent.calvaza.bookshelf.view.BaseShelfView
import com.tencent.calvaza.chat.fragment.ChatFragment
import com.tencent.calvaza.chat.model.ChatService
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.fragment.wereadfragment.CalvazaFragmentInjectInterface
import com.tencent.calvaza.home.fragment.ShelfState
import com.tencent.calvaza.home.view.HomeShelfView
import com.tencent.calvaza.lecture.fragment.BookLectureFragment
import com.tencent.calvaza.lecture.fragment.BookLectureFrom
import com.tencent.calvaza.lecture.fragment.LectureConstructorData
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.offline.model.OfflineDownload
import com.tencent.calvaza.offline.model.OfflineService
import com.tencent.calvaza.offline.model.OfflineType
import com.tencent.calvaza.offline.model.OfflineWatcher
import com.tencent.calvaza.pay.model.PayService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.store.fragment.BookStoreFragment
import com.tencent.calvaza.storeSearch.fragment.SearchFragment
import com.tencent.calvaza.ui.DialogHelper
import com.tencent.calvaza.ui.renderkit.RenderListener
import com.tencent.calvaza.ui.renderkit.RenderSubscriber
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRReadBookHelper
import com.tencent.calvaza.util.log.kvlog.KVLog
import com.tencent.calvaza.util.log.osslog.OssSourceFrom
import moai.rx.ObservableResult
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers

class ShelfFragment : CalvaZaFragment(), OfflineWatcher, BookShelfOwner, ShelfWatcher {
    /**
     * When the shelf is in edit mode, the global audio button moves up to twice the bottom bar
     * height plus its margin, so with a 100 px bar and a 30 px margin y becomes 230. The
     * isInitialized check allows this to be called before onCreateView.
     */
    override val imp: CalvazaFragmentInjectInterface by lazy {
        object : CalvazaFragmentInjectImpl() {
            override fun getGlobalButtonPosition(): Pair<Int, Int> {
                var position = super.getGlobalButtonPosition()
                if (::mBookShelfView.isInitialized && mBookShelfView.isEdit) {
                    val dp50 = requireActivity().resources.getDimensionPixelSize(R.dimen.audio_play_global_button_marginBottom)
                    val dp48 = requireActivity().resources.getDimensionPixelSize(R.dimen.bottombar_height)
                    position = Pair.create(position.first, dp48 * 2 + dp50)
                }
                return position
            }
        }
    }
    /**
     * Assigned only in onCreateView; myShelfUpdated, onBackPressed, render and
     * updateShelfOfflineStatus read it without checking, so they must run after the view exists.
     */
    lateinit var mBookShelfView: HomeShelfView
    /**
     * Stamped by readBook and compared with SHELF_UPDATE_TIME in myShelfUpdated; while it is still
     * 0 the delta is large and the refresh runs at once.
     */
    private var mReadOrListenTime: Long = 0
    /**
     * Set by every terminal event and data delivery of ShelfSubscriber; onModeChange uses it to
     * allow rendering even when no shelf arrived.
     */
    private var mIsDataLoaded = false
    /**
     * Null until the first load; always assigned through setMHomeShelf so offline status is
     * reloaded alongside.
     */
    private var mHomeShelf: HomeShelf? = null
    /**
     * Set when a lecture fragment is opened from the shelf; render consumes it once and clears it.
     */
    var mGotoLectureFragment = false
    /**
     * Guards the loading indicator so it is shown at most once across initDataSource, onCreateView
     * and isNeedLoading.
     */
    private var mHasShownLoading: Boolean = false

    /**
     * The default index -1 makes run a no-op, so only a real item position triggers the item
     * animation.
     */
    private inner class ScrollEndAnimateTask constructor(var itemIndex: Int = -1) : Runnable {
        override fun run() {
            if (itemIndex > -1) {
                mBookShelfView.playItemAnimation(itemIndex)
            }
        }
    }

    /**
     * Receives the network shelf refresh and renders through the supplied listener, here the shelf
     * view itself; completion, error and data delivery all mark the data as loaded.
     */
    private inner class ShelfSubscriber(listener: RenderListener<HomeShelf>) : RenderSubscriber<HomeShelf>() {
        init {
            setRenderListener(listener)
        }

        override fun onCompleted() {
            super.onCompleted()
            mIsDataLoaded = true
        }

        override fun onError(e: Throwable) {
            super.onError(e)
            mIsDataLoaded = true
        }

        /**
         * super.onNext之前,如果已经有数据了,就不显示Empty/Loading
         */
        override fun isNeedLoading(): Boolean {
            // Returns true only on the first call and only while there is no non-empty shelf; the
            // flag set next makes every later call return false, so a second refresh never flashes
            // the loading state.
            val isNeedLoading = !mHasShownLoading && (mHomeShelf == null || mHomeShelf!!.isEmpty)
            mHasShownLoading = true
            return isNeedLoading
        }

        override fun isNeedRenderEmpty(): Boolean {
            // An empty page is rendered whenever no shelf is held or the held shelf has no items.
            return mHomeShelf == null || mHomeShelf!!.isEmpty
        }

        override fun onDataReceive(result: ObservableResult<HomeShelf>) {
            // Stamping the fetch time before storing the result means a refreshLocalData call for
            // an update older than this fetch returns false.
            resetNew()
            setMHomeShelf(result.result)
            mIsDataLoaded = true
        }
    }

    /**
     * Schedules a local reload; if refreshLocalData declines because the last fetch is newer than
     * the update, only an error is logged.
     */
    override fun myShelfUpdated(forceUpdate: Boolean) {
        val runnable = Runnable {
            if (!refreshLocalData()) {
                WRLog.log(Log.ERROR, tag, "Shelf update refresh failed")
            }
        }
        // 书架更新时间距打开书籍不足1秒时，延迟到满1秒后再刷新
        val delta = ModuleContext.SHELF_UPDATE_TIME - mReadOrListenTime
        // Example: an update stamped 300 ms after readBook gives delta 300, so the reload is
        // posted 700 ms later; a delta of 0 or less (update before opening) or of 1000 or more
        // runs immediately.
        if (delta > 0 && delta < 1000) {
            mBookShelfView.postDelayed(runnable, 1000 - delta)
        } else {
            runnable.run()
        }

    }

    private fun gotoArchiveFragment(archiveId: Int) {
        // Copies the main shelf's fetch time into the archive's fetch time before the archive
        // fragment opens.
        ModuleContext.ARCHIVE_SHELF_FETCH_TIME = ModuleContext.SHELF_FETCH_TIME
        hideKeyBoard()
        // The !! throws if no shelf is loaded, so archive clicks are only valid once a shelf has
        // been rendered.
        val archiveBooks = mHomeShelf!!.getArchiveById(archiveId)
        if (archiveBooks != null) {
            val archiveName = archiveBooks.archiveName
            // The result comes back with START_ARCHIVE_FRAGMENT_CODE, which onFragmentResult does
            // not act on.
            startFragmentForResult(
                    ShelfArchiveFragment(
                            mHomeShelf?.getArchiveById(archiveId),
                            archiveId, archiveName, tag), START_ARCHIVE_FRAGMENT_CODE
            )
        }
    }

    /**
     * Maps downloadState 2 or 3 to shelfType 1 and every other state to 0, then updates only a
     * cached book whose shelfType matches; for example, state 3 for a book with shelfType 0
     * changes nothing. The view is re-rendered only when a book was updated.
     */
    override fun bookOfflineStatusChange(bookId: String, downloadState: Int, percent: Int) {
        var cacheView = false
        val shelfType = if (downloadState == 2 || downloadState == 3) {
            1
        } else {
            0
        }
        if (mHomeShelf != null) {
            val curBookMap = mHomeShelf!!.curBookMap
            if (curBookMap.isNotEmpty()) {
                val shelfBook = curBookMap[bookId]
                if (shelfBook != null && shelfBook.shelfType == shelfType) {
                    updateShelfBookOfflineStatus(shelfBook, bookId, downloadState, percent)
                    cacheView = true
                }
            }
            if (cacheView) {
                mBookShelfView.render(mHomeShelf)
            }
        }
    }

    /**
     * Linear scan of the archive; a match needs both the same bookId and the same shelfType, and
     * an empty archive returns false without scanning.
     */
    private fun isBookInArchive(books: ArchiveBooks, bookId: String, shelfType: Int): Boolean {
        if (books.isEmpty()) {
            return false
        }
        val listSize = books.list.size
        for (i in 0 until listSize) {
            if (books.getItem(i).bookId == bookId && books.getItem(i).shelfType == shelfType) {
                return true
            }
        }
        return false
    }

    /**
     * Records the open time for the delay logic in myShelfUpdated, then starts the reader through
     * the host activity with START_READ_ACTIVITY_CODE; overridePendingTransition(0, 0) removes the
     * transition animation.
     */
    fun readBook(book: Book) {
        mReadOrListenTime = System.currentTimeMillis()
        val data = ReaderFragmentActivity.createIntentForReadWithFrom(activity, book.bookId, book.type, BookFrom.Shelf)
        if (book.isComic) {
            data.putExtra("ARG_COMIC_READ_FROM", OssSourceFrom.Shelf)
        }
        activity?.startActivityForResult(data, START_READ_ACTIVITY_CODE)
        activity?.overridePendingTransition(0, 0)
        KVLog.Shelf.Reader_Enter_Bookshelf.report()
    }

    /**
     * @return 是否开始了本地数据刷新
     */
    private fun refreshLocalData(): Boolean {
        // 拉取时间晚于更新时间时无需刷新
        val shelfUpdateTime = ModuleContext.SHELF_UPDATE_TIME
        // An equal fetch time and update time still reloads; only a strictly newer fetch skips.
        // The caller in myShelfUpdated logs the false return as an error.
        if (ModuleContext.SHELF_FETCH_TIME > shelfUpdateTime) {
            return false
        }
        val currentLoginAccountVid = AccountManager.getInstance().currentLoginAccountVid
        val observable = WRKotlinService.of(ShelfService::class.java)
                .getLocalMyShelf(currentLoginAccountVid)
        // Stamping now, before subscribing, makes a second call for the same update return false
        // even while this load is still running.
        resetNew()
        val subscriber = object : Subscriber<HomeShelf>() {
            override fun onError(e: Throwable) {
                WRLog.log(Log.ERROR, tag, "Shelf refreshLocalData error:", e)
            }

            override fun onNext(homeShelf: HomeShelf) {
                if (mHomeShelf?.isEmpty == false) {
                }
                // Stores the shelf, renders it and then refreshes the feedback unread badge, in
                // that order, so the badge is drawn on the new shelf view state.
                setMHomeShelf(homeShelf)
                mBookShelfView.render(mHomeShelf)
                refreshUnRead()
            }

            override fun onCompleted() {
            }
        }
        bindObservable(observable, subscriber)
        return true
    }

    private fun refreshUnRead() {
        // fromCallable defers reading the unread count until subscription; any count above zero
        // shows the badge.
        val observable = Observable.fromCallable { WRKotlinService.of(ChatService::class.java).feedBackUnreadCount }
        bindObservable(observable) { count -> mBookShelfView.renderUnRead(count > 0) }
    }

    private fun resetNew() {
        // Marks "now" as the last fetch; refreshLocalData compares later shelf update times
        // against this value.
        ModuleContext.SHELF_FETCH_TIME = System.currentTimeMillis()
    }

    /**
     * Finds the top-level shelf position of a book, counting an archive as a match when the book
     * is inside it. For example, a book inside an archive at position 3 yields 3, so the archive
     * tile is scrolled to and animated.
     */
    private fun scrollToBook(bookId: String, shelfType: Int) {
        val homeShelf = mHomeShelf
        if (homeShelf == null || homeShelf.isEmpty) {
            return
        }
        val bookList = homeShelf.bookList
        if (bookList.isEmpty()) {
            return
        }
        var index = -1
        for (i in bookList.indices) {
            if (bookList[i] is ArchiveBooks) {
                val books = bookList[i] as ArchiveBooks
                if (isBookInArchive(books, bookId, shelfType)) {
                    index = i
                    break
                }
            } else {
                if (bookList[i].bookId == bookId && shelfType == bookList[i].shelfType) {
                    index = i
                    break
                }
            }
        }
        if (index < 0) {
            return
        }
        Log.e(tag, "scrollToBook bookId:$bookId, index:$index")
        val playItemAnimateTask = ScrollEndAnimateTask(index)
        // The animation is queued until scrolling goes idle when a scroll started; otherwise it
        // plays at once.
        val isScroll = mBookShelfView.smoothScrollToPosition(index)
        if (isScroll) {
            mBookShelfView.postIdleTask(playItemAnimateTask)
        } else {
            // 无需滚动时直接播放动画
            playItemAnimateTask.run()
        }
    }

    /**
     * Offline status for all books is reloaded only for a non-null shelf; passing null just clears
     * the cache.
     */
    private fun setMHomeShelf(homeShelf: HomeShelf?) {
        mHomeShelf = homeShelf
        if (homeShelf != null) {
            OfflineDownload.loadAllOfflineStatus()
        }
    }

    /**
     * Shows loading once if the view exists, reads the local shelf, and on completion either
     * renders it or, when it is missing or empty, starts a network refresh rendered by
     * ShelfSubscriber. The account balance sync runs in parallel on a background scheduler.
     */
    override fun initDataSource() {
        if (!mHasShownLoading) {
            if (::mBookShelfView.isInitialized) {
                mBookShelfView.showLoading()
                mHasShownLoading = true
            }
        }
        val currentLoginAccountVid = AccountManager.getInstance().currentLoginAccountVid
        val observable = WRKotlinService.of(ShelfService::class.java)
                .getLocalMyShelf(currentLoginAccountVid)
        resetNew()
        val subscriber = object : Subscriber<HomeShelf>() {
            override fun onError(e: Throwable) {
                WRLog.log(Log.ERROR, tag, "Shelf init error", e)
            }

            override fun onNext(homeShelf: HomeShelf) {
                setMHomeShelf(homeShelf)
                WRLog.log(Log.DEBUG, tag, "Shelf init count:" + homeShelf.totalCount)
            }

            override fun onCompleted() {
                if (mHomeShelf == null || mHomeShelf!!.isEmpty) {
                    // The shelf view is passed as the RenderListener, so this path also requires
                    // onCreateView to have run.
                    bindObservable(WRKotlinService.of(ShelfService::class.java).myShelf.refreshNW(), ShelfSubscriber(mBookShelfView))
                } else {
                    mBookShelfView.render(mHomeShelf)
                    refreshUnRead()
                }
            }
        }
        bindObservable(observable, subscriber)
        // Errors are turned into an empty stream so the fire-and-forget subscribe, which has no
        // onError handler, never receives an error.
        WRKotlinService.of(PayService::class.java).syncAccountBalance()
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext { Observable.empty() }
                .subscribe()
    }

    override fun onBackPressed() {
        // In edit mode, Back leaves edit mode instead of closing the fragment.
        if (mBookShelfView.isEdit) {
            mBookShelfView.triggerModeChange(false)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreateView(): View {
        mBookShelfView = HomeShelfView(context)
        mBookShelfView.id = com.tencent.calvaza.ui.R.id.shelf_page
        mBookShelfView.setShelfListener(HomeShelfListener())
        // Setting the flag here keeps initDataSource and isNeedLoading from showing loading a
        // second time.
        if (!mHasShownLoading && (mHomeShelf == null || !mHomeShelf!!.isEmpty)) {
            mBookShelfView.showLoading()
            mHasShownLoading = true
        }
        KVLog.Shelf.Bookshelf_Expo.report()
        return mBookShelfView
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: HashMap<String, Any>?) {
        super.onFragmentResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only returns from the book or lecture fragments opened in onBookClick trigger a
            // local reload, and that reload still obeys the fetch/update time check.
            START_BOOK_FRAGMENT_CODE -> refreshLocalData()
        }
    }

    override fun onLastFragmentFinish(): Any? {
        // Supplies a fresh BookStoreFragment instance on each call.
        return BookStoreFragment()
    }

    override fun refluxBookUpdated() {

    }

    // 仅在已有书架数据时刷新本地数据
    override fun refreshData(): Int {
        // Reloads only when a non-empty shelf is already held; an empty shelf is left to
        // initDataSource's network path.
        val isEmpty = mHomeShelf == null || mHomeShelf!!.isEmpty
        if (!isEmpty) {
            refreshLocalData()
        }
        return super.refreshData()
    }

    override fun render(type: Int) {
        super.render(type)
        // User info is re-rendered on every render pass, while the full shelf view is re-rendered
        // only once after returning from a lecture.
        mBookShelfView.renderUserInfo()
        if (mGotoLectureFragment) {
            mGotoLectureFragment = false
            mBookShelfView.renderShelfView()
        }
    }

    override fun updateShelfBookOfflineStatus(shelfBook: ShelfBook, bookId: String, downloadState: Int, percent: Int) {
        // Explicitly delegates to BookShelfOwner's default implementation.
        super<BookShelfOwner>.updateShelfBookOfflineStatus(shelfBook, bookId, downloadState, percent)
    }

    override fun updateShelfOfflineStatus() {
        // Updates offline flags in place when a shelf exists; the render below runs even with a
        // null shelf.
        if (mHomeShelf != null) {
            mHomeShelf!!.updateShelfOffline()
        }
        mBookShelfView.render(mHomeShelf)
    }

    override fun canDragBack(): Boolean {
        // Swipe-to-go-back is disabled for this fragment.
        return false
    }

    /**
     * Translates HomeShelfView events into fragment actions; several callbacks are intentionally
     * left empty.
     */
    inner class HomeShelfListener : BaseShelfView.ShelfListener {

        override fun onBookClick(book: ShelfBook?, view: View) {
            // Reading goes through readBook, and lectures open BookLectureFragment; both fragment
            // routes use START_BOOK_FRAGMENT_CODE, so returning from them reloads the shelf.
            WRReadBookHelper.ReadBook(this@ShelfFragment, book, { readBook(it) },
                    START_BOOK_FRAGMENT_CODE, null, null, null, { lectureBook ->
                mGotoLectureFragment = true
                startFragmentForResult(
                        BookLectureFragment(LectureConstructorData(lectureBook.bookId, BookLectureFrom.Shelf)), START_BOOK_FRAGMENT_CODE
                )
            })
        }

        override fun onModeChange(state: ShelfState) {
            WRLog.log(Log.INFO, tag, "onModeChange $state")
            hideKeyBoard()
            // Skips rendering before the first load finishes, which avoids drawing an empty shelf
            // that would be replaced a moment later.
            if (mHomeShelf != null || mIsDataLoaded) {
                mBookShelfView.render(mHomeShelf)
            }
            // Re-evaluates the global audio button after the mode change; the position override at
            // the top depends on isEdit.
            imp.handleGlobalAudioButton()
        }

        override fun onMoveRefreshView(offset: Int) {

        }

        override fun onMoveTarget(target: Int) {

        }

        override fun onRefresh() {

        }

        override fun showKeyboard() {
            showKeyBoard()
        }

        override fun popBack() {
            popBackStack()
        }

        override fun hideKeyboard() {
            hideKeyBoard()
        }

        override fun gotoFeedBack() {
            KVLog.Shelf.Bookshelf_Feedback_Clk.report()
            // Opens the feedback chat fragment with a fixed conversation id.
            this@ShelfFragment.startFragment(ChatFragment("v_10000", true))
        }

        override fun gotoBookDetail(book: Book) {
            val from = BookDetailFrom.Default
            // Comics open straight into the comic reader, and every other book opens its detail
            // page, both with the default detail source.
            if (BookHelper.isComicBook(book)) {
                BookEntrance.gotoComicReadFragment(this@ShelfFragment, book.bookId, from.source)
            } else {
                BookEntrance.gotoBookDetailFragment(this@ShelfFragment, book, BookDetailEntranceData(from))
            }
        }

        override fun gotoReceiveMembership() {

        }

        override fun onBookStoreClick() {

            //去书城
            popBackStack()
        }

        override fun onSearchBookStore(keyWords: String?) {
            // The !! throws if the view passes null keywords.
            val searchFragment = SearchFragment.createSearchFragmentForExternal(keyWords!!, SearchFrom.SEARCH_FROM_SHELF)
            startFragment(searchFragment)
        }

        override fun onBooksDelete(bookMap: Map<Int, List<ShelfBook>>) {
            // An empty selection only logs a message and returns.
            if (bookMap.isEmpty()) {
                WRLog.log(Log.DEBUG, tag, "delete shelf on arguments empty")
                return
            }
            // concat runs the removals one map entry at a time, in order, with the Int key passed
            // as the second argument; an error ends the remaining removals, is logged at debug
            // level and is swallowed.
            val observable = Observable.concat(Observable.from(bookMap.entries)
                    .map { entry -> WRKotlinService.of(ShelfService::class.java).removeBookFromShelf(entry.value, entry.key, true) })
            observable.subscribeOn(WRSchedulers.background())
                    .onErrorResumeNext { throwable ->
                        WRLog.log(Log.DEBUG, tag, "error on delete shelf", throwable)
                        Observable.empty<Boolean>()
                    }
                    .subscribe()
        }

        override fun testReceiveBook() {

        }

        override fun onAddSecretBooks(bookIds: List<String>, isAdd: Boolean): Observable<Boolean> {
            // Failures come back as false instead of an error; work runs on the background
            // scheduler and results are delivered on the main thread.
            return WRKotlinService.of(BookService::class.java)
                    .addSecretBook(bookIds, isAdd)
                    .onErrorResumeNext(Observable.just(false))
                    .subscribeOn(WRSchedulers.background())
                    .observeOn(AndroidSchedulers.mainThread())
        }

        override fun onClickRefluxBookNotificationButton(book: RefluxBook) {

        }

        override fun onRefluxBookNotificationChanged() {

        }

        override fun onArchiveClick(archiveId: Int) {
            gotoArchiveFragment(archiveId)
        }

        override fun onOfflineBooks(books: List<Book>, lectureBooks: List<Book>, ttsBooks: List<Book>, openOffline: Boolean): Observable<Boolean> {
            // For openOffline true, the estimated download size decides the mode, and
            // FORBIDDEN_OFFLINE produces an empty stream so no download starts. For openOffline
            // false, the user is asked to confirm before downloads are stopped.
            return Observable.just(openOffline)
                    .flatMap { isOffline ->
                        if (isOffline) WRKotlinService.of(OfflineService::class.java).checkNeedTip(books, lectureBooks, false)
                                .flatMap { size ->
                                    if (size <= 0) {
                                        // A size of 0 or less downloads in Wi-Fi mode without
                                        // asking.
                                        return@flatMap Observable.just(OfflineType.OFFLINE_IN_WIFI)
                                    } else if (size < 5 * 1024 * 1024) {
                                        // Anything under 5 MiB (5,242,880 bytes) downloads in
                                        // mobile mode without prompting.
                                        return@flatMap Observable.just(OfflineType.OFFLINE_IN_MOBILE)
                                    } else if (NetworkUtil.isNetworkConnected()) {
                                        // Larger sizes on a connected network show a blocking
                                        // dialog on the main thread; for example, 10,485,760 bytes
                                        // reads "10.0M", and Long.MAX_VALUE leaves the size text
                                        // empty.
                                        return@flatMap Observable.just(true)
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .flatMap { offlineByte ->
                                                    val messageTip = if (size != Long.MAX_VALUE) String.format("下载书籍到本地将消耗 %.1fM 流量", size / 1024.0 / 1024.0) else ""
                                                    OfflineHelper.showOfflineMessageBlockDialog(context, "当前处于移动网络环境", messageTip)
                                                }
                                                .map { offlineType ->
                                                    when (offlineType) {
                                                        // The dialog's choice comes back as a string
                                                        // resource id; any id other than the two download
                                                        // choices forbids the download.
                                                        R.string.download_in_mobile -> OfflineType.OFFLINE_IN_MOBILE
                                                        R.string.download_in_wifi -> OfflineType.OFFLINE_IN_WIFI
                                                        else -> OfflineType.FORBIDDEN_OFFLINE
                                                    }
                                                }
                                    } else {
                                        // Without a network connection a toast is shown and the
                                        // download is forbidden.
                                        Toasts.s(R.string.offline_mode_network_error)
                                        return@flatMap Observable.just(OfflineType.FORBIDDEN_OFFLINE)
                                    }
                                }
                                .flatMap { offlineType ->
                                    if (offlineType == OfflineType.FORBIDDEN_OFFLINE) {
                                        return@flatMap Observable.empty<Boolean>()
                                    } else {
                                        // The last flag is true only for mobile mode.
                                        return@flatMap WRKotlinService.of(OfflineService::class.java).offlineBooks(books, lectureBooks, ttsBooks, isOffline, offlineType == OfflineType.OFFLINE_IN_MOBILE)
                                    }
                                }
                        else {
                            val texts = arrayOf(context.getString(com.tencent.calvaza.aidl.R.string.cancel), context.getString(R.string.confirm))
                            // Maps the dialog result by comparing the chosen label with the
                            // confirm string; cancel or any other answer emits false.
                            return@flatMap DialogHelper.showTitleMessageDialog(context, "是否停止下载所选书籍", "", *texts)
                                    .flatMap { select ->
                                        return@flatMap if (select == context.getString(R.string.confirm)) {
                                            WRKotlinService.of(OfflineService::class.java).stopOfflineBooks(books, lectureBooks, ttsBooks)
                                        } else {
                                            Observable.just(false)
                                        }
                                    }
                        }
                    }
                    .subscribeOn(WRSchedulers.background())
                    .observeOn(AndroidSchedulers.mainThread())
        }
    }

    companion object {
        private const val TAG = "ShelfFragment"
        /**
         * The request codes are distinct so onFragmentResult and the reader activity result can
         * tell which screen returned.
         */
        private const val START_ARCHIVE_FRAGMENT_CODE = 20001
        private const val START_BOOK_FRAGMENT_CODE = 20002
        private const val START_READ_ACTIVITY_CODE = 10001
    }
}
