/*
 * Shows the books inside one shelf archive (folder), keeps that list in step with shelf,
 * offline-download and audio-playback changes, and routes taps to a reader, a player or a toast.
 * Data arrives either as the constructor's ArchiveBooks or from a background shelf query in
 * refreshLocalData, is stored in mShelfData and drawn by the lazily built ArchiveShelfView. The
 * view reports user actions through mArchiveListener, which turns them into offline, secret-book
 * and delete calls on background schedulers. The audio watcher is bound in onCreate and unbound in
 * onDestroy, and back navigation first leaves edit mode before popping or returning to
 * ShelfFragment.
 */
package com.tencent.calvaza.bookshelf.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.lifecycle.MutableLiveData
import com.tencent.qbar.R
import com.tencent.calvaza.ReaderFragmentActivity
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.audio.AudioStateWatcher
import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.audio.itor.AudioItem
import com.tencent.calvaza.book.fragment.BookFrom
import com.tencent.calvaza.book.isMpCollect
import com.tencent.calvaza.book.isMpFloating
import com.tencent.calvaza.book.isMpSubscribe
import com.tencent.calvaza.book.isStoryFeedBook
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.bookshelf.BookShelfOwner
import com.tencent.calvaza.bookshelf.view.ArchiveShelfView
import com.tencent.calvaza.bookshelf.view.BaseShelfView
import com.tencent.calvaza.commonwatcher.ShelfWatcher
import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.loginStatusScopeNullable
import com.tencent.calvaza.ds.player.ReactNativePlayerService
import com.tencent.calvaza.fragment.base.BaseFragment
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.home.fragment.ShelfState
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.OfflineBook
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.offlineservice.model.OfflineService
import com.tencent.calvaza.offlineservice.watcher.OfflineWatcher
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.review.detail.fragment.BaseReviewRichDetailFragment
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.shelfservice.model.ArchiveBooks
import com.tencent.calvaza.shelfservice.model.ShelfBook
import com.tencent.calvaza.shelfservice.model.ShelfServiceInterface
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRReadBookHelper
import kotlinx.coroutines.launch
import moai.core.watcher.Watchers
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

/**
 * mShelfData is the list last rendered, replaced after each local query; from decides whether the
 * view starts in a loading state and how back navigation leaves this screen.
 */
class ShelfArchiveFragment(
    private var mShelfData: ArchiveBooks?,
    private val mArchiveId: Int,
    private val mArchiveName: String,
    private val from: String
): CalvaZaFragment(), ShelfWatcher, OfflineWatcher, BookShelfOwner {

    /**
     * Stamped each time readBook launches the reader.
     */
    private var mReadOrListenTime = 0L

    /**
     * Holds (elapsed, duration, is playing and not paused) for the current audio; postValue is
     * used because the value is produced on the io dispatcher, not the main thread.
     */
    val durationLiveData: MutableLiveData<Triple<Long, Long, Boolean>> = MutableLiveData()

    private val audioStateWatcher = object : AudioStateWatcher {
        override fun onPlayStateChanged(audioItem: AudioItem?, bookId: String, audioId: String, state: Int) {
            // If there is no login-status scope the safe call skips the update entirely, so
            // durationLiveData keeps its previous value.
            loginStatusScopeNullable?.launch(dispatcher.io) {
                val nativePlayStatus = ReactNativePlayerService.getCurrentPlayStatus()
                durationLiveData.postValue(Triple(nativePlayStatus.elapse, nativePlayStatus.duration, AudioPlayService.isGlobalPlayingNotPaused()))
            }
        }
    }

    /**
     * Built on first access, using the fragment's context at that moment, and reused for the
     * fragment's lifetime.
     */
    private val mArchiveShelfView: ArchiveShelfView by lazy {
        ArchiveShelfView(context, mArchiveId, mArchiveName)
    }

    private fun refreshLocalData(): Boolean {
        // The query is skipped only when the last shelf change is older than the last archive
        // fetch and the view already has books; e.g. shelf updated at 900 and fetched at 1000
        // gives 900 < 1000, so it returns false without reloading.
        if (ModuleContext.SHELF_UPDATE_TIME < ModuleContext.ARCHIVE_SHELF_FETCH_TIME && !mArchiveShelfView.isEmpty()) {
            // unchanged and has data
            return false
        }

        val uid = AccountManager.getInstance().currentLoginAccountVid
        val sqlObservable = Observable.fromCallable {
            (ServiceHolder.shelfService() as ShelfServiceInterface).getArchiveByArchiveId(uid, mArchiveId)
        }
        // The fetch time is stamped before the query runs, so any shelf update after this point
        // compares newer and forces the next call to reload.
        ModuleContext.ARCHIVE_SHELF_FETCH_TIME = System.currentTimeMillis()
        // On success the result replaces mShelfData and is rendered; on failure the view shows an
        // error state and the error is logged, leaving mShelfData unchanged.
        bindObservable(sqlObservable, {
            mShelfData = it
            mArchiveShelfView.render(it)
            mArchiveShelfView.hideEmptyView()
        }, {
            mArchiveShelfView.renderErrorView(it)
            WRLog.log(Log.ERROR, TAG, "Shelf refreshLocalData error", it)
        })
        return true
    }

    override fun refreshData(): Int {
        // The Boolean from refreshLocalData is ignored; the count returned comes only from the
        // base class.
        refreshLocalData()
        return super.refreshData()
    }

    override fun onCreateView(): View {
        KVLog.EInkLauncher.Bookshelf_Folder_Enter.report()
        mArchiveShelfView.setTitle(mArchiveName)
        mArchiveShelfView.setBackgroundResource(R.color.app_bg)
        mArchiveShelfView.setShelfListener(mArchiveListener)
        // When opened from the book store no data is drawn yet and the view shows loading until a
        // later render replaces it.
        if(from == "BookStoreFragment") {
            mArchiveShelfView.showLoading()
        } else {
            mArchiveShelfView.render(mShelfData)
        }
        return mArchiveShelfView
    }

    private val mArchiveListener = object : BaseShelfView.ShelfListener {
        override fun hideKeyboard() {
        }

        override fun showKeyboard() {
        }

        override fun onMoveTarget(position: Int) {
        }

        override fun onMoveRefreshView(position: Int) {
        }

        override fun onModeChange(state: ShelfState) {
            if (state.isOfflineMode()) {
                hideKeyBoard()
            } else {
                hideKeyBoard()
            }
        }

        override fun onRefresh() {
        }

        override fun gotoBookDetail(book: Book) {
        }

        override fun onBookClick(clickBook: ShelfBook?, view: View, tts: Boolean) {
            // These four book kinds cannot be opened here: a short "not supported" toast is shown
            // and no click event is logged.
            if (BookHelper.isChatStoryBook(clickBook)
                || BookHelper.isKBArticleBook(clickBook)
                || BookHelper.isPenguinVideo(clickBook)
                || BookHelper.isFictionBook(clickBook)) {
                Toasts.s("不支持打开该页面")
            } else {
                // A TTS tap on a non-null book opens the player screen; anything else goes through
                // WRReadBookHelper, which is given readBook as the callback for actually starting
                // the reader.
                if (clickBook != null && tts) {
                    startActivity(CalvaZaFragmentActivity.createIntentForWHPlayer(context, clickBook.bookId))
                } else {
                    WRReadBookHelper.ReadBook(this@ShelfArchiveFragment, clickBook, { readBook(it) }, null, BaseReviewRichDetailFragment.RichDetailFrom.Shelf)
                }
                when {
                    clickBook.isMpFloating -> {
                        KVLog.EInkLauncher.Bookshelf_Article_Floating_Touch.report()
                    }
                    clickBook.isMpCollect -> {
                        KVLog.EInkLauncher.Bookshelf_Article_Collection_Touch.report()
                    }
                    clickBook.isStoryFeedBook -> {
                        KVLog.EInkLauncher.Bookshelf_Friend_Reading_Touch.report()
                    }
                    clickBook.isMpSubscribe -> {
                        KVLog.EInkLauncher.Bookshelf_Wechat_Subscribe_Touch.report()
                    }
                }
            }
        }

        override fun startStoreFragment() {
        }

        override fun onOfflineBooks(books: List<Book>, lectureBooks: List<Book>, ttsBooks: List<Book>, openOffline: Boolean): Observable<Boolean> {
            // openOffline chooses between starting and stopping downloads for the three book
            // lists; both run on the background scheduler.
            val baseOfflineService: Observable<Boolean> = if (openOffline) {
                WRKotlinService.of<OfflineService>().offlineBooks(books, lectureBooks, ttsBooks, true, false)
                        .subscribeOn(WRSchedulers.background())
            } else {
                WRKotlinService.of<OfflineService>().stopOfflineBooks(books, lectureBooks, ttsBooks)
                        .subscribeOn(WRSchedulers.background())
            }
            // Binding to the lifecycle ends the stream with the fragment, and results are
            // delivered on the main thread for the view.
            return baseOfflineService.compose(this@ShelfArchiveFragment.bindToLifecycle()).observeOn(AndroidSchedulers.mainThread())
        }

        override fun onAddSecretBooks(bookIds: List<String>, toSecret: Boolean): Observable<Boolean> {
            return WRKotlinService.of<BookService>().addSecretBook(bookIds, emptyList(), toSecret)
                    .subscribeOn(WRSchedulers.background())
                    .compose(this@ShelfArchiveFragment.bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturn { false }
        }

        override fun onArchiveClick(archiveId: Int) {

        }

        override fun popBack() {
            this@ShelfArchiveFragment.popBackStack()
        }

        override fun onRefluxBookNotificationChanged() {

        }

        override fun onBooksDelete(bookMap: Map<Int, List<ShelfBook>>) {
            if (bookMap.isEmpty()) {
                return
            }
            // Only the entry keyed by this archive's id is removed; books filed under other keys
            // in the map are ignored.
            val books = bookMap[mArchiveId]
            if (books != null && books.isNotEmpty()) {
                (ServiceHolder.shelfService() as ShelfServiceInterface)
                        .removeBookFromShelf(books, mArchiveId, true)
                        .subscribeOn(WRSchedulers.background())
                        .onErrorResumeNext {
                            WRLog.log(Log.DEBUG, TAG, "Error on delete shelf:$it")
                            Observable.empty()
                        }
                        .subscribe()
            }
        }

        override fun onBookStoreClick() {
            return
        }

        override fun testReceiveBook() {
            return
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unbind in onDestroy so the watcher stops receiving play-state callbacks
        // once the fragment is gone.
        Watchers.bind(audioStateWatcher)
    }

    override fun onDestroy() {
        super.onDestroy()
        Watchers.unbind(audioStateWatcher)
    }

    override fun onBackPressed() {
        // A first back press only leaves edit mode; opened from the book store, the screen is
        // replaced by ShelfFragment instead of popping to the store.
        if (mArchiveShelfView.isEdit) {
            mArchiveShelfView.triggerModeChange(false)
        } else if(from == "BookStoreFragment") {
            startFragmentAndDestroyCurrent(ShelfFragment())
        } else {
            super.onBackPressed()
        }
    }

    override fun myShelfUpdated(isRemote: Boolean) {
        // Skips the refresh when the fragment is not attached to an activity.
        if(baseFragmentActivity == null) return
        refreshLocalData()
        mArchiveShelfView.scrollTop(false)
        // Marks the result as OK so the previous fragment knows the shelf may have changed.
        setFragmentResult(Activity.RESULT_OK, BaseFragment.EMPTY_RESULT)
    }

    override fun refluxBookUpdated() {
    }


    override fun bookOfflineStatusChange(bookId: String, type: Int, offlineStatus: Int, offlineBook: OfflineBook?) {
        // Nothing is redrawn when the book is already fully downloaded (downloaded count above
        // zero and equal to the downloadable count) while the status still reports offlining.
        if (offlineBook != null && offlineBook.downloadedChapterCount > 0 &&
                offlineBook.canDownloadChapterCount == offlineBook.downloadedChapterCount && WRKotlinService.of<OfflineService>().isOfflining(offlineStatus)) {
            return
        }
        mShelfData?.let {shelf ->
            var changed = false
            if (!shelf.isEmpty()) {
                // Only the first entry with shelfType 0 and a matching bookId is updated; other
                // entry types with the same id are left alone.
                val shelfBook = shelf.list.firstOrNull { it.shelfType == 0 && it.bookId == bookId }
                if (shelfBook != null) {
                    updateShelfBookOfflineStatus(shelfBook, bookId, type, offlineStatus)
                    changed = true
                }
            }
            // The view is redrawn only when a matching book was updated, avoiding a render for
            // books outside this archive.
            if (changed) {
                mArchiveShelfView.render(shelf)
            }
        }

    }

    override fun updateShelfOfflineStatus() {
        // Posted to the main thread with no delay because rendering touches the view and this
        // callback may arrive from elsewhere.
        runOnMainThread({
            mShelfData?.updateShelfOffline()
            mArchiveShelfView.render(mShelfData)
        }, 0)
    }

    companion object {
        private val TAG = "ShelfArchiveFragment"

        /**
         * Request code used when launching the reader and matched in onActivityResult.
         */
        private const val START_READ_ACTIVITY_CODE = 10001
    }

    private fun readBook(book: Book) {
        mReadOrListenTime = System.currentTimeMillis()
        val toStart = ReaderFragmentActivity.createIntentForReadWithFrom(activity,
                book.bookId, book.type, BookFrom.Shelf)
        activity?.startActivityForResult(toStart, START_READ_ACTIVITY_CODE)
        // Passing 0 for both animations shows the reader without a transition.
        activity?.overridePendingTransition(0, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The reader's resultCode is not checked: any return scrolls to the top and reports OK so
        // the caller can refresh.
        if (requestCode == START_READ_ACTIVITY_CODE) {
            mArchiveShelfView.scrollTop(false)
            setFragmentResult(Activity.RESULT_OK, BaseFragment.EMPTY_RESULT)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun popBackStack() {
        // Uses the same three-step order as onBackPressed, so a pop requested from the view also
        // leaves edit mode first.
        if (mArchiveShelfView.isEdit) {
            mArchiveShelfView.triggerModeChange(false)
        } else if(from == "BookStoreFragment") {
            startFragmentAndDestroyCurrent(ShelfFragment())
        } else {
            super.popBackStack()
        }
    }
}
