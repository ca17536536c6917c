/*
 * Runs the home bookshelf tab: it builds a HomeShelfView, loads the signed-in account's local
 * shelf into mHomeShelf, and answers the view's callbacks by opening readers, lecture players,
 * archives, the store, search and detail screens. Shelf data comes from ShelfService observables
 * through bindObservable subscribers, which store it in mHomeShelf and then call
 * mBookShelfView.render. GlobalValue.SHELF_FETCH_TIME is compared with SHELF_UPDATE_TIME to decide
 * whether a reload is needed. Bundles that ask to scroll to a book or blink the reflux
 * notification are held in postBundle until the shelf first loads, then replayed by onDataReady.
 * Shelf search filters titles locally, wraps the hits in SearchShelf, and also queries
 * StoreSearchService, keeping the combined result in curShelfSearchBookList.
 */
package com.tencent.calvaza.home.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import android.view.View

import com.google.common.a.ai
import com.tencent.moai.diamond.target.BitmapTarget
import com.tencent.calvaza.Global.GlobalValue
import com.tencent.calvaza.ReaderFragmentActivity
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.account.model.AccountManager
import com.tencent.calvaza.account.model.AccountSettingManager
import com.tencent.calvaza.app.RefluxBook
import com.tencent.calvaza.audio.context.AudioPlayContext
import com.tencent.calvaza.audio.itor.AudioItem
import com.tencent.calvaza.audio.itor.AudioIterable
import com.tencent.calvaza.audio.player.AudioPlayUi
import com.tencent.calvaza.book.BookEntrance
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.book.ReaderManager
import com.tencent.calvaza.book.detail.fragment.BookDetailFrom
import com.tencent.calvaza.book.detail.model.BookDetailEntranceData
import com.tencent.calvaza.book.fragment.BookFrom
import com.tencent.calvaza.bookDetail.fragment.MpBookDetailFragment
import com.tencent.calvaza.bookshelf.fragment.ShelfArchiveFragment
import com.tencent.calvaza.shelfservice.model.HomeShelf
import com.tencent.calvaza.shelfservice.model.ArchiveBooks
import com.tencent.calvaza.shelfservice.model.ShelfBook
import com.tencent.calvaza.bookshelf.model.ShelfService
import com.tencent.calvaza.bookshelf.view.BaseShelfItemView
import com.tencent.calvaza.bookshelf.view.BaseShelfView
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.feature.FeatureShelfCoverAnimation
import com.tencent.calvaza.home.view.HomeShelfView
import com.tencent.calvaza.home.view.shelfsearch.ShelfSearchBookList
import com.tencent.calvaza.lecture.audio.LecturePlayAction
import com.tencent.calvaza.lecture.fragment.BookLectureFragment
import com.tencent.calvaza.lecture.fragment.BookLectureFrom
import com.tencent.calvaza.lecture.fragment.LectureConstructorData
import com.tencent.calvaza.membership.fragment.MemberCardFragment
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.officialarticle.fragment.OfficialArticleListFragment
import com.tencent.calvaza.officialarticle.model.OfficialArticleService
import com.tencent.calvaza.review.detail.ReviewFragmentEntrance
import com.tencent.calvaza.review.detail.fragment.ReviewDetailConstructorData
import com.tencent.calvaza.store.fragment.BookStoreFragment
import com.tencent.calvaza.storeSearch.adapter.SearchBookListForAdapter
import com.tencent.calvaza.storeSearch.fragment.SearchFragment
import com.tencent.calvaza.storesearchservice.domain.SearchFrom
import com.tencent.calvaza.storeSearch.model.SearchBookList
import com.tencent.calvaza.storeSearch.model.StoreSearchService
import com.tencent.calvaza.storeSearch.view.SuggestDetail
import com.tencent.calvaza.storesearchservice.domain.SuggestItemType
import com.tencent.calvaza.ui.renderkit.RenderListener
import com.tencent.calvaza.ui.renderkit.RenderSubscriber
import com.tencent.calvaza.ui.webview.WebViewExplorer
import com.tencent.calvaza.user.friend.fragment.SearchDispatcher
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRSchedulers
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.util.log.osslog.OssSourceFrom
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import com.tencent.calvaza.util.log.osslog.TransformerKeyFunc
import com.tencent.calvaza.util.rdm.WRCrashReport

import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit

import moai.feature.Features
import moai.rx.ObservableResult
import moai.rx.TransformerShareTo

import rx.Observable
import rx.Subscriber

/**
 * Also implements LecturePlayAction so the shelf can start lecture audio through the lazily built
 * audio context below.
 */
class ShelfController(fragment: CalvaZaFragment) : HomeController(fragment), LecturePlayAction {
    /**
     * Built on first access and bound to mParent, so no audio context exists until something reads
     * it.
     */
    override val mAudioPlayContext: AudioPlayContext by lazy { AudioPlayContext(mParent) }
    /**
     * Set to true once any shelf load emits, fails or completes. onModeChange uses it to render
     * even when mHomeShelf is still null.
     */
    private var mIsDataLoaded = false
    /**
     * Set together with mJsCallBackId when a share-type (1 or 2) reflux button is tapped.
     */
    private var mRefluxBookId: String? = null
    private var mJsCallBackId: String? = null
    /**
     * Launch time in milliseconds, written by readBook and listenBook, and zero until one of them
     * runs. onShelfUpdate subtracts it from SHELF_UPDATE_TIME.
     */
    private var mReadOrListenTime: Long = 0
    /**
     * Shelf model; null until the first load emits. handleBundle, scrollToBook, search and archive
     * navigation all read it.
     */
    internal var mHomeShelf: HomeShelf? = null
    /**
     * Bitmap of the reflux book's share icon, filled in asynchronously by prepareSmallCover.
     */
    var mSmallCover: Bitmap? = null
    /**
     * Bundle deferred by handleBundle while mHomeShelf is null. Only the latest one is kept,
     * because each deferral overwrites the previous one.
     */
    private var postBundle: Bundle? = null

    /**
     * Forwards unchanged to the LecturePlayAction implementation.
     */
    override fun playAudio(audioItem: AudioItem, ui: AudioPlayUi?, iterable: AudioIterable?) {
        super<LecturePlayAction>.playAudio(audioItem, ui, iterable)
    }

    /**
     * Creates the shelf view and attaches HomeShelfListener. This must run before anything else
     * touches the lateinit mBookShelfView.
     */
    override fun onCreateView(context: Context): View {
        mBookShelfView = HomeShelfView(context).apply {
            id = R.id.shelf_page
            setShelfListener(HomeShelfListener())
        }
        return mBookShelfView
    }

    override fun bindWatcher() {

    }

    override fun unBindWatcher() {
    }

    /**
     * With no shelf, or an empty one, resume does a full init with the loading indicator. With a
     * non-empty shelf it calls refreshLocalData, which reloads only when the data is stale.
     */
    override fun onResume(isFirstTime: Boolean) {
        super.onResume(isFirstTime)
        mHomeShelf?.let {
            if (!it.isEmpty) {
                refreshLocalData()
            } else {
                init()
            }
        } ?: init()
        // Runs on every resume, whichever branch loaded the data, so the reflux bar and the global
        // audio button position are rechecked each time.
        showRefluxNotificationIfNeeded()
        OsslogCollect.logReport(OsslogDefine.ShelfStatis.OPEN)
        OsslogCollect.logClickStream("1002")
    }

    /**
     * While the reflux notification bar is visible, the global audio button uses shelf-specific
     * margins read from dimension resources. Otherwise it uses the base position.
     */
    override fun getGlobalButtonPosition(): Pair<Int, Int> {
        return if (mBookShelfView.isRefluxNotificationShown) {
            val x = mParent.context.resources.getDimensionPixelSize(R.dimen.audio_play_global_button_marginLeft_shelf_notif)
            val y = mParent.context.resources.getDimensionPixelSize(R.dimen.audio_play_global_button_marginBottom_shelf_notif)
            Pair(x, y)
        } else {
            super.getGlobalButtonPosition()
        }
    }

    /**
     * Loads the cover once: later calls return early after mSmallCover is set. A call made before
     * the first bitmap arrives still sees null and starts another load.
     */
    fun prepareSmallCover(cover: String?) {
        if (mSmallCover != null) {
            return
        }
        WRImgLoader.getInstance().getCover(activity, cover, Covers.Size.Middle).into(object : BitmapTarget() {
            override fun renderBitmap(bitmap: Bitmap) {
                mSmallCover = bitmap
            }

            // Placeholders are ignored, so mSmallCover stays null until a real bitmap renders.
            override fun renderPlaceHolder(drawable: Drawable?) {
            }
        })
    }

    /**
     * Edit mode never survives a pause: the view is switched back before the tab goes away.
     */
    override fun onPause() {
        super.onPause()
        if (mBookShelfView.isEdit()) {
            mBookShelfView.triggerModeChange(false)
        }
    }

    /**
     * Back is consumed to leave edit mode. Only outside edit mode does it reach the base handler.
     */
    override fun onBackPressed(): Boolean {
        if (mBookShelfView.isEdit()) {
            mBookShelfView.triggerModeChange(false)
            return true
        }
        return super.onBackPressed()
    }

    /**
     * A purchase triggers refresh() from the base controller. Any other update reloads only the
     * local shelf, and only when it is stale.
     */
    fun onShelfUpdate(fromPurchase: Boolean) {
        val run = Runnable {
            mBookShelfView.resetScroll()
            if (fromPurchase) {
                refresh()
            } else {
                refreshLocalData()
            }
        }
        // 刚打开阅读/听书时，等封面动画结束后再刷新
        val timeSinceLastReadOrListen = GlobalValue.SHELF_UPDATE_TIME - mReadOrListenTime
        // Example: SHELF_UPDATE_TIME 10300 and mReadOrListenTime 10000 give 300, which is in
        // range, so run is posted 500 ms later, 800 ms after the launch. A difference of 0 or
        // negative, or of 800 or more, or the feature being off, runs the update immediately.
        if (timeSinceLastReadOrListen in 1..799 && Features.get(FeatureShelfCoverAnimation::class.java)) {
            mBookShelfView.postDelayed(run, 800L - timeSinceLastReadOrListen)
        } else {
            run.run()
        }
    }

    /**
     * Scans the books inside every archive list and updates, in place, each one whose id and
     * shelfType both match. Type 0 updates the reading offline status and type 1 the lecture
     * offline status. Nothing is re-rendered here.
     */
    fun onShelfBookOfflineStatusUpdate(bookId: String, status: Int, shelfType:Int) {
        mHomeShelf?.let {
            if (it.archiveLists != null) {
                for (list in it.archiveLists) {
                    if (list != null) {
                        for (book in list.list) {
                            if(book.shelfType == shelfType){
                                if (bookId == book.bookId) {
                                    if(shelfType == 0){
                                        book.setOfflineStatus(status)
                                    } else if(shelfType == 1){
                                        book.setLectureOfflineStatus(status)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * First-load path. The loading indicator shows only if no load has shown it before, and
     * mHasShownLoading is shared with ShelfSubscriber.
     */
    private fun init() {
        if (!mHasShownLoading) {
            mBookShelfView.showLoading()
            mHasShownLoading = true
        }
        val curLoginVid = AccountManager.getInstance().currentLoginAccountVid
        val shelfBooksObs = WRKotlinService.of(ShelfService::class.java).getLocalMyShelf(curLoginVid)
        // Stamps the fetch time before subscribing. A shelf update recorded after this moment
        // makes the next refreshLocalData reload.
        resetNew()
        bindObservable(shelfBooksObs, object : Subscriber<HomeShelf>() {
            override fun onNext(homeShelf: HomeShelf?) {
                mHomeShelf = homeShelf
                mIsDataLoaded = true
                mBookShelfView.render(homeShelf)
            }

            // Completion replays any bundle that arrived before the data.
            override fun onCompleted() {
                onDataReady()
            }

            // On error the shelf stays as it was and no pending bundle is replayed. Only the
            // loaded flag is set.
            override fun onError(e: Throwable?) {
                mIsDataLoaded = true
            }
        })
    }

    /**
     * Returns false without loading when the last fetch is newer than the last shelf update. For
     * example, fetch 5000 and update 4000 skip the load, while equal times reload. Otherwise it
     * runs the same pipeline as init without the loading indicator and returns true.
     */
    internal fun refreshLocalData(): Boolean {
        if (GlobalValue.SHELF_FETCH_TIME > GlobalValue.SHELF_UPDATE_TIME) {
            return false
        }

        val curLoginVid = AccountManager.getInstance().currentLoginAccountVid
        val shelfBooksObs = WRKotlinService.of(ShelfService::class.java).getLocalMyShelf(curLoginVid)
        resetNew()
        bindObservable(shelfBooksObs, object : Subscriber<HomeShelf>() {
            override fun onNext(homeShelf: HomeShelf?) {
                mHomeShelf = homeShelf
                mIsDataLoaded = true
                mBookShelfView.render(homeShelf)
            }

            override fun onCompleted() {
                onDataReady()
            }

            override fun onError(e: Throwable?) {
                mIsDataLoaded = true
            }
        })
        return true
    }

    /**
     * The stamp is compared with SHELF_UPDATE_TIME in refreshLocalData and copied to
     * ARCHIVE_SHELF_FETCH_TIME by gotoArchiveFragment.
     */
    private fun resetNew() {
        GlobalValue.SHELF_FETCH_TIME = System.currentTimeMillis()
    }

    override fun onTabClick() {
        super.onTabClick()
        // Both values are read before they are cleared below, so the local copies drive the rest
        // of this method.
        val shelfUpdatedBook = AccountSettingManager.getInstance().shelfUpdatedBook
        val shelfRedDot = AccountSettingManager.getInstance().getRedDot(AccountSettingManager.RedDot.SHELF_TAB)
        if (shelfRedDot) {
            AccountSettingManager.getInstance().updateRedDot(AccountSettingManager.RedDot.SHELF_TAB, false)
        }
        if (!TextUtils.isEmpty(shelfUpdatedBook)) {
            AccountSettingManager.getInstance().shelfUpdatedBook = ""
        }
        // If the tab is already selected, it either scrolls to the top or scrolls to the updated
        // book now. If not, the red dot takes priority and only re-checks the reflux bar.
        // Otherwise a pending updated book is queued for later.
        if (mIsSelected) {
            if (TextUtils.isEmpty(shelfUpdatedBook)) {
                mBookShelfView.scrollTop(false)
            } else {
                val bookId = shelfUpdatedBook
                val bookType = AccountSettingManager.getInstance().shelfUpdatedType
                // TextUtils.isEmpty returns true for null, so reaching this branch means the
                // string is non-null and the !! holds.
                val b = createScrollToBookBundle(bookId!!, bookType)
                handleBundle(b)
            }
        } else {
            if (shelfRedDot) {
                showRefluxNotificationIfNeeded()
            } else {
                if (!TextUtils.isEmpty(shelfUpdatedBook)) {
                    val bookId = shelfUpdatedBook
                    val bookType = AccountSettingManager.getInstance().shelfUpdatedType
                    val b = createScrollToBookBundle(bookId!!, bookType)
                    // This is a function call, so it resolves to a method named postBundle rather
                    // than the field of the same name.
                    postBundle(b)
                }
            }
        }
        // The listener is notified on every tab click, whatever branch ran.
        mControllerListener.onShelfNewChanged()
    }

    /**
     * The cover is prefetched only when a reflux book with a non-empty share icon is stored. After
     * that the view decides visibility, and the parent repositions the audio button, which reads
     * getGlobalButtonPosition.
     */
    fun showRefluxNotificationIfNeeded() {
        val refluxBook = AccountSettingManager.getInstance().refluxBook
        if (refluxBook != null && !ai.isNullOrEmpty(refluxBook.shareIcon)) {
            prepareSmallCover(refluxBook.shareIcon)
        }
        mBookShelfView.showRefluxNotificationIfNeeded()
        mParent.handleGlobalAudioButton()
    }

    // 处理书架数据加载前暂存的 bundle
    internal fun onDataReady() {
        // handleBundle returns immediately for null, so calling this with nothing pending does
        // nothing.
        handleBundle(postBundle)
        postBundle = null
    }

    /**
     * A null bundle is ignored. Before the first shelf load, the bundle is stored for onDataReady.
     * Missing action ids default to -1 and do nothing. Both known actions run 200 ms later through
     * the view's message queue.
     */
    override fun handleBundle(bundle: Bundle?) {
        if (bundle == null) return
        if (mHomeShelf == null) {
            postBundle = bundle
            return
        }
        val action = bundle.getInt(KEY_ACTION_ID, -1)
        if (action == ACTION_SCROLL_TO_BOOK) {
            val bookId = bundle.getString(KEY_BOOK_ID)
            // The book type defaults to 0 when the bundle has none.
            val bookType = bundle.getInt(KEY_BOOK_TYPE, 0)
            mBookShelfView.postDelayed({ scrollToBook(bookId, bookType) }, 200)
        } else if (action == ACTION_BLINK_REFLUX) {
            mBookShelfView.postDelayed({ mBookShelfView.blinkRefluxNotification() }, 200)
        }
    }

    /**
     * Linear search over the top-level shelf entries. An archive entry matches when any book
     * inside it has the same id and shelf type, so the scroll lands on the archive. Example:
     * entries [A, archive{B}, C] with target B give targetPos 1. If there is no match, it returns
     * silently.
     */
    internal fun scrollToBook(bookId: String?, bookType: Int) {
        val homeShelf = mHomeShelf
        if (homeShelf == null || homeShelf.isEmpty) {
            return
        }
        val books = homeShelf.bookList
        if (books.isEmpty()) {
            return
        }
        // pos always equals i, because it grows once per iteration and the loop breaks on a match.
        var pos = 0
        var targetPos = -1
        for (i in books.indices) {
            if (books[i] is ArchiveBooks) {
                if (isBookInArchive(books[i] as ArchiveBooks, bookId, bookType)) {
                    targetPos = pos
                    break
                }
            } else {
                if (books[i].bookId == bookId && bookType == books[i].shelfType) {
                    targetPos = pos
                    break
                }
            }
            pos++
        }
        if (targetPos < 0) {
            return
        }
        Log.e(TAG, "scrollToBook bookId:$bookId, index:$targetPos")
        val run = ScrollEndAnimateTask(targetPos)
        // When smoothScrollToPosition reports that scrolling started, the highlight animation
        // waits for the view's idle task. Otherwise it plays at once.
        if (mBookShelfView.smoothScrollToPosition(targetPos)) {
            mBookShelfView.postIdleTask(run)
        } else {
            run.run()
        }
    }

    /**
     * Plays the item animation only for a non-negative index, so the default of -1 does nothing.
     */
    private inner class ScrollEndAnimateTask(var itemIndex: Int = -1) : Runnable {
        override fun run() {
            if (itemIndex >= 0) {
                mBookShelfView.playItemAnimation(itemIndex)
            }
        }

    }

    /**
     * An empty archive returns false. A hit needs both the book id and the shelf type to match.
     */
    private fun isBookInArchive(books: ArchiveBooks, bookId: String?, bookType: Int): Boolean {
        if (books.isEmpty()) return false
        for (i in books.list.indices) {
            if (books.getItem(i).bookId == bookId && books.getItem(i).shelfType == bookType) {
                return true
            }
        }
        return false
    }

    /**
     * RenderSubscriber for render-driven loads. On receive it stamps the fetch time, stores the
     * shelf and marks it loaded. It asks for the empty view when the shelf is null or empty.
     */
    internal inner class ShelfSubscriber(listener: RenderListener<HomeShelf>) : RenderSubscriber<HomeShelf>() {
        init {
            setRenderListener(listener)
        }

        override fun onDataReceive(result: ObservableResult<HomeShelf>) {
            resetNew()
            mHomeShelf = result.result
            mIsDataLoaded = true
        }

        override fun isNeedRenderEmpty(): Boolean {
            return mHomeShelf?.isEmpty ?: true
        }

        /**
         * Requests the loading view only the first time and only for an empty shelf. It sets
         * mHasShownLoading either way, so loading is shown at most once across init and this
         * subscriber.
         */
        override fun isNeedLoading(): Boolean {
            val isNeedLoading = !mHasShownLoading && (mHomeShelf?.isEmpty ?: true)
            mHasShownLoading = true
            return isNeedLoading
        }

        override fun onCompleted() {
            super.onCompleted()
            mIsDataLoaded = true
        }

        override fun onError(e: Throwable) {
            super.onError(e)
            mIsDataLoaded = true
        }
    }

    /**
     * Syncs the shelf from the server for the current account, waits 200 ms, then re-checks the
     * reflux notification on completion. Items and errors are ignored.
     */
    private fun testReceiveBook() {
        val curLoginVid = AccountManager.getInstance().currentLoginAccountVid
        bindObservable(
            WRKotlinService.of(ShelfService::class.java).syncMyShelf(curLoginVid)
                .delay(200, TimeUnit.MILLISECONDS),
            object : Subscriber<Any?>() {
                override fun onNext(result: Any?) {
                }

                override fun onCompleted() {
                    showRefluxNotificationIfNeeded()
                }

                override fun onError(e: Throwable?) {
                }
            }
        )
    }

    /**
     * With no stored reflux book, it only hides the notification. Otherwise it subscribes the
     * referred book. Errors become false, and a null result also becomes false. On success it
     * hides the notification and scrolls to that book as shelf type 0.
     */
    private fun receiveBook(referBookId: String) {
        val refluxBook = AccountSettingManager.getInstance().refluxBook
        if (refluxBook != null) {
            bindObservable(
                Observable.fromCallable {
                    return@fromCallable refluxBook
                }.flatMap {
                    WRKotlinService.of(BookService::class.java)
                        .batchSubscribeBook(listOf(referBookId), referBookId)
                }.onErrorResumeNext {
                    Observable.just(false)
                }.flatMap { result: Boolean? ->
                    Observable.just(result == true)
                }.compose(TransformerShareTo("receiveBook:$referBookId")),
                object : Subscriber<Boolean>() {
                    override fun onNext(success: Boolean?) {
                        if (success == true) {
                            mBookShelfView.hideRefluxNotification()
                            scrollToBook(referBookId, 0)
                        }
                    }

                    override fun onCompleted() {
                    }

                    override fun onError(e: Throwable?) {
                    }
                }

            )
        } else {
            mBookShelfView.hideRefluxNotification()
        }
    }

    /**
     * Records the launch time for onShelfUpdate. Both paths start the reader with
     * START_READ_ACTIVITY_CODE, so onActivityResult refreshes the shelf afterwards.
     */
    internal fun readBook(book: Book, anchorView: View?) {
        mReadOrListenTime = System.currentTimeMillis()
        val intent: Intent
        if (anchorView != null && Features.get(FeatureShelfCoverAnimation::class.java)) {
            // For a shelf item view, the rectangle uses its inner cover image. Example: screen
            // location (100, 400) and a 120 by 160 view give Rect(100, 400, 220, 560).
            val view = if (anchorView is BaseShelfItemView) anchorView.bookCoverView.coverView else anchorView
            val location = intArrayOf(0, 0)
            view.getLocationOnScreen(location)
            val clickCoverRect = Rect(
                location[0], location[1],
                location[0] + view.getWidth(),
                location[1] + view.getHeight()
            )
            intent = ReaderFragmentActivity.createIntentForReadWithFrom(
                mParent.activity,
                book.bookId,
                book.type,
                BookFrom.Shelf
            )
            intent.putExtra("ARG_ANIM_BOOK_COVER", book.cover)
            intent.putExtra("ARG_BOOK_TYPE", book.type)
            val rectArgs = Bundle()
            rectArgs.putParcelable("ARG_ANIM_START_RECT", clickCoverRect)
            intent.putExtra("ARG_ANIM_START_RECT_BUNDLE", rectArgs)
            intent.putExtra("ARG_OPEN_ANIM", true)
            intent.putExtra("ARG_GO_LECTURE", false)
            mParent.activity?.startActivityForResult(intent, START_READ_ACTIVITY_CODE)
        } else {
            intent = ReaderFragmentActivity.createIntentForReadWithFrom(
                mParent.activity,
                book.bookId,
                book.type,
                BookFrom.Shelf
            )
            // The comic source extra is added only on the non-animated path.
            if(BookHelper.isComicBook(book)){
                intent.putExtra("ARG_COMIC_READ_FROM", OssSourceFrom.Shelf)
            }
            mParent.activity?.startActivityForResult(intent, START_READ_ACTIVITY_CODE)
        }
        // Both reader events are logged for every open. Article books also log a bookshelf-origin
        // event.
        OsslogCollect.logReader("Reader_Open_BookShelf")
        OsslogCollect.logReader("Reader_Open")
        if (BookHelper.isArticleBook(book)) {
            OsslogCollect.logReport(OsslogDefine.ReadArticle.FROM_BOOKSHELF)
        }
    }

    /**
     * Same timing and rectangle logic as readBook. The animated path opens the lecture cover
     * activity with the read result code. The fallback opens BookLectureFragment directly, with no
     * result code, so onActivityResult does not fire for it.
     */
    private fun listenBook(book: Book, anchorView: View?) {
        hideKeyBoard()
        mReadOrListenTime = System.currentTimeMillis()
        val view = if (anchorView is BaseShelfItemView) anchorView.bookCoverView.coverView else anchorView
        if (view != null && Features.get(FeatureShelfCoverAnimation::class.java)) {
            val location = intArrayOf(0, 0)
            view.getLocationOnScreen(location)
            val rect = Rect(location[0], location[1], location[0] + view.width,
                    location[1] + view.height)
            val intent = CalvaZaFragmentActivity.createIntentForLectureCover(mParent.activity, book, rect)
            mParent.activity?.startActivityForResult(intent, START_READ_ACTIVITY_CODE)
        } else {
            startFragment(BookLectureFragment(LectureConstructorData(book.bookId,
                    BookLectureFrom.Shelf)))
        }
    }

    /**
     * Copies the shelf fetch time for the archive screen. mHomeShelf!! throws if no shelf is
     * loaded. The fragment opens only when the archive id is found, and its result returns through
     * onFragmentResult.
     */
    private fun gotoArchiveFragment(archiveId: Int, animate: Boolean) {
        GlobalValue.ARCHIVE_SHELF_FETCH_TIME = GlobalValue.SHELF_FETCH_TIME
        hideKeyBoard()
        val archiveBook = mHomeShelf!!.getArchiveById(archiveId)
        archiveBook?.let {
            startFragmentForResult(ShelfArchiveFragment(mHomeShelf?.getArchiveById(archiveId), archiveId, it.archiveName, TAG), START_ARCHIVE_FRAGMENT_CODE)
        }
    }

    /**
     * Bridges HomeShelfView callbacks to navigation, services and logging in the enclosing
     * controller.
     */
    private inner class HomeShelfListener : BaseShelfView.ShelfListener {

        /**
         * The refresh gesture opens the book store rather than reloading shelf data.
         */
        override fun onRefresh() {
            val bookStoreFragment = BookStoreFragment()
            startFragment(bookStoreFragment)
            OsslogCollect.logBookstore(OsslogDefine.BookStore.BOOKSTORE_ENTER_STORE_FROM_BOOKSHELF)
        }

        /**
         * keyword!! throws when the view passes null.
         */
        override fun onSearchBookStore(keyword: String?) {
            val searchFragment = SearchFragment.createSearchFragmentForExternal(keyword!!,
                    SearchFrom.SEARCH_FROM_SHELF)
            startFragment(searchFragment)
            OsslogCollect.logReport(OsslogDefine.ShelfStatis.SEARCH_IN_MARKET)
        }

        override fun onArchiveClick(archiveId: Int) {
            gotoArchiveFragment(archiveId, false)
        }

        override fun onBookStoreClick() {
            AccountSettingManager.getInstance().setStoreRedDot(false)
            val bookStoreFragment = BookStoreFragment()
            startFragment(bookStoreFragment)
        }

        /**
         * Runs addSecretBook on a background scheduler and delivers the result on the parent's
         * context. Any error becomes a single false.
         */
        override fun onAddSecretBooks(bookIds: List<String>, isAdd: Boolean): Observable<Boolean> {
            OsslogCollect.logPrivateReading(if (isAdd) "Open_PrivateReading_Bookshelf" else "Close_PrivateReading_Bookshelf")
            return WRKotlinService.of(BookService::class.java).addSecretBook(bookIds, isAdd)
                .onErrorResumeNext(Observable.just(false))
                .subscribeOn(WRSchedulers.background())
                .observeOn(WRSchedulers.context(mParent))
        }

        /**
         * Checks run in this order: read-record entries, then a missing id, then shelf type 1
         * (listen), then MP articles, then normal or comic books (reader). Anything else goes to
         * book detail. The cast requires book to be a Book.
         */
        override fun onBookClick(book: ShelfBook?, bookView: View) {
            if (book == null) return
            val bookItem = book as Book
            if (BookHelper.isMpReadRecord(bookItem)) {
                OsslogCollect.logReport(OsslogDefine.OfficialArticle.enter_official_article_list_from_shelf)
                // Converts milliseconds to seconds. For example, 1700000000123 becomes 1700000000.
                val updateTimestamp = book.updateTime.time / 1000
                startFragment(OfficialArticleListFragment(updateTimestamp))
                return
            } else if (ai.isNullOrEmpty(book.bookId)) {
                val errorMsg = if (!ai.isNullOrEmpty(book.title)) {
                    "book " + book.title + " id is null"
                } else {
                    "book is null"
                }
                // A book without an id is only reported, and nothing opens.
                WRCrashReport.reportToRDM(errorMsg)
                return
            } else {
                if (book.shelfType == 1) {
                    listenBook(bookItem, bookView)
                }else if(BookHelper.isMPArticleBook(bookItem)){
                    val officialArticleService = WRKotlinService.of(OfficialArticleService::class.java)
                    val mpReviewId = officialArticleService.getMPReviewIdByBookId( book.bookId)
                    // Without a stored review id it opens the MP detail page. With one, it builds
                    // a minimal Review holding the id, type and owning book, and opens rich review
                    // detail.
                    if (ai.isNullOrEmpty(mpReviewId)) {
                        startFragment(MpBookDetailFragment.newInstance(book.bookId))
                    } else {
                        val review = Review()
                        review.reviewId = mpReviewId
                        review.type = 16
                        review.belongBookId = book.bookId
                        val fragment = ReviewFragmentEntrance.getReviewRichDetailFragment(ReviewDetailConstructorData(review))
                        startFragment(fragment)
                    }
                    OsslogCollect.logReport(OsslogDefine.OfficialArticle.bookshelf_mp_click)
                } else if (BookHelper.isNormalBook(bookItem) || BookHelper.isComicBook(bookItem)) {
                    readBook(bookItem, bookView)
                } else {
                    BookEntrance.gotoBookDetailFragment(mParent, book as Book)
                }
            }

            when {
                BookHelper.isMpReadRecord(bookItem) -> {
                    OsslogCollect.logReport(OsslogDefine.OfficialArticle.enter_official_article_list_from_shelf)
                }
                BookHelper.isMPArticleBook(bookItem) -> {
                    OsslogCollect.logReport(OsslogDefine.OfficialArticle.bookshelf_mp_click)
                }
                BookHelper.isKBArticleBook(bookItem) -> {
                    OsslogCollect.logReport(OsslogDefine.OfficialArticle.bookshelf_kuaibao_click)
                }
                BookHelper.isPenguinVideo(bookItem) ->{
                    OsslogCollect.logReport(OsslogDefine.OfficialArticle.QE_VideoList_Exp_From_BookShelf)
                }
            }
        }

        override fun onMoveTarget(curMaxPosition: Int) {
        }

        override fun onMoveRefreshView(curMaxPosition: Int) {
        }

        /**
         * An empty map only logs. Each entry becomes one removeBookFromShelf call with its list
         * and key, and concat runs them one after another on a background scheduler. An error ends
         * the chain with false. The result is discarded and nothing is re-rendered here.
         */
        override fun onBooksDelete(bookList: Map<Int, List<ShelfBook>>) {
            if (bookList.isEmpty()) {
                WRLog.log(Log.DEBUG, TAG, "delete shelf on arguments empty")
                return
            }
            Observable.concat(
                Observable.from(bookList.entries)
                    .map { entry ->
                        WRKotlinService.of(ShelfService::class.java).removeBookFromShelf(entry.value, entry.key)
                    }
            )
                .subscribeOn(WRSchedulers.background())
                .onErrorReturn { false }
                .subscribe()
        }

        /**
         * Disables this controller's tab while the state reports offline mode and enables it
         * otherwise. It resets the search counter, logs the edit event in that mode and hides the
         * keyboard when leaving it. It re-renders when a shelf exists or a load has finished, even
         * with a null shelf.
         */
        override fun onModeChange(shelfState: ShelfState) {
            WRLog.log(Log.INFO, TAG, "onModeChange $shelfState")
            if (mControllerListener != null){
                if(shelfState.isOfflineMode()){
                    mControllerListener.onTabEnabled(false, this@ShelfController)
                }else{
                    mControllerListener.onTabEnabled(true, this@ShelfController)
                }
            }
            isFirstTimeSearch = true
            if (shelfState.isOfflineMode()) {
                OsslogCollect.logReport(OsslogDefine.ShelfStatis.EDIT)
            } else {
                mParent.hideKeyBoard()
            }
            if (mHomeShelf != null || mIsDataLoaded)
                mBookShelfView.render(mHomeShelf)
        }

        override fun gotoFeedBack() {
            super.gotoFeedBack()
        }

        /**
         * Opens the web view only when the membership URL is non-empty.
         */
        override fun gotoReceiveMembership() {
            val url = MemberCardFragment.receiveURL()
            if (!ai.isNullOrEmpty(url)) {
                startFragment(WebViewExplorer(url, null))
            }
        }

        override fun onClickRefluxBookNotificationButton(refluxBook: RefluxBook) {
            // Share types 1 and 2 only store the callback id and book id. Types other than 0, 1
            // and 2 do nothing, and so does a reflux entry without a book.
            when (refluxBook.shareType) {
                // 免费领取书籍
                0 -> {
                    OsslogCollect.logReport(OsslogDefine.ShelfStatis.BookShelf_GetBook_FreeGet)
                    refluxBook.book?.run {
                        receiveBook(this.bookId)
                    }
                }
                // 分享得书籍
                1, 2 -> {
                    OsslogCollect.logReport(OsslogDefine.ShelfStatis.BookShelf_GetBook_ShareGet)
                    refluxBook.book?.run {
                        val bookId = this.bookId
                        mJsCallBackId = REFLUX_SHARE_CALLBACK
                        mRefluxBookId = bookId
                    }
                }
                else -> {
                }
            }
        }

        /**
         * Comic books go straight to the comic reading fragment with the default source. Other
         * books open detail with default entrance data.
         */
        override fun gotoBookDetail(book: Book) {
            val fromPos = BookDetailFrom.Default
            if (BookHelper.isComicBook(book)){
                BookEntrance.gotoComicReadFragment(mParent, book.bookId, fromPos.source)
            } else {
                val dataSource = BookDetailEntranceData(fromPos)
                BookEntrance.gotoBookDetailFragment(mParent, book, dataSource)
            }
        }

        override fun testReceiveBook() {
            this@ShelfController.testReceiveBook()
        }

        override fun onRefluxBookNotificationChanged() {
            showRefluxNotificationIfNeeded()
        }

        override fun hideKeyboard() {
            hideKeyBoard()
        }

        override fun showKeyboard() {
            mParent.showKeyBoard()
        }

        /**
         * Calls offlineBooks on a background scheduler and observes on this controller's context.
         * Errors are not caught here.
         */
        override fun onOfflineBooks(bookList: List<Book>, lectureList: List<Book>, offline: Boolean): Observable<Boolean> {
            return Observable.just(offline)
                .flatMap { openOffline ->
                    WRKotlinService.of(ShelfService::class.java).offlineBooks(bookList, lectureList, openOffline)
                }
                .subscribeOn(WRSchedulers.background())
                .observeOn(WRSchedulers.context(this@ShelfController))
        }

        override fun popBack(){
            popBackStack()
        }
    }

    /**
     * Shared by init and ShelfSubscriber.isNeedLoading. Once true, the loading view is never
     * requested again by this controller.
     */
    private var mHasShownLoading = false
    /**
     * Reading this before onCreateView throws UninitializedPropertyAccessException.
     */
    lateinit var mBookShelfView: HomeShelfView

    /**
     * Search result being built. A new search replaces it, and load-more appends to it.
     */
    var curShelfSearchBookList: ShelfSearchBookList? = null
    private var curDetail: SuggestDetail? = null
    private var curHomeShelf: HomeShelf? = null

    /**
     * Builds a normal-type suggestion whose keyword and display text are the query, and stores it
     * with the searched shelf. A network search runs only for non-empty text, so an empty query
     * just resets the stored state.
     */
    private fun updateSearchResult(homeShelf: HomeShelf, text: String) {
        val else_text = ""
        curDetail = SuggestDetail(SuggestItemType.search_normal, 0, text, text, "", "", else_text, else_text, else_text, else_text, else_text, else_text)
        curDetail!!.setNeedShowLastSuggestDetailOnResultList(true)
        curHomeShelf = homeShelf
        if (!text.isNullOrEmpty())
            doSearch(homeShelf, curDetail!!, false)
    }

    /**
     * Logs the search, then requests 20 results, passing the view's bookListMaxIdx for paging. The
     * subscriber only logs errors. The useful work is the pipeline's side effect on
     * curShelfSearchBookList.
     */
    private fun doSearch(homeShelf: HomeShelf, detail: SuggestDetail, loadMore: Boolean) {
        OsslogCollect.logClickStream("2011")
        logSearch()
        val keyword = detail.keyword
        val authorId = detail.authorVid
        val categoryId = detail.categoryId
        val bookId = detail.bookId
        val type = detail.type
        val searchType = detail.searchType
        bindObservable(getSearchObs(homeShelf, keyword, authorId, categoryId, bookId, type, searchType, 20, loadMore, mBookShelfView.bookListMaxIdx, SearchFrom.SEARCH_FROM_SHELF, detail.fromBookId, detail.scope, 0, 0, ""),
                object : Subscriber<ShelfSearchBookList>() {
                    override fun onNext(searchBookList: ShelfSearchBookList?) {
                    }

                    override fun onCompleted() {
                    }

                    override fun onError(e: Throwable?) {
                        WRLog.log(Log.ERROR, TAG, "doSearch error: $e")
                    }
                })
    }

    /**
     * Null keyword, author id and from-book id become empty strings. The suggestion type picks the
     * service call, and author_more uses ReaderManager.similar with 10 results instead. Each
     * emission is cast to SearchBookList, so another type throws.
     */
    private fun getSearchObs(shelfHomeShelf: HomeShelf, keyword: String?, authorId: String?, categoryId: String?, bookId: String?, type: SuggestItemType,
                             searchType: Int, count: Int, loadmore: Boolean, maxIdx: Int, from: SearchFrom, fromBookId: String?,
                             scope : Int, fromWeixin : Int, maxCreatedAt: Int, matchSnapshot: String): Observable<ShelfSearchBookList> {

        val keywordInternal = keyword ?: ""
        val authorIdInteral = authorId ?: ""
        val fromBookIdInternal = fromBookId ?: ""

        val service = WRKotlinService.of<StoreSearchService>(StoreSearchService::class.java)
        val res = when (type) {
            SuggestItemType.search_author -> service.loadSearchBooks(
                    searchType, "", keywordInternal, authorIdInteral, "", count,
                    loadmore, maxIdx, false, fromBookIdInternal, scope, fromWeixin, maxCreatedAt, matchSnapshot)
            SuggestItemType.search_category -> service.loadSearchBooks(
                    searchType, keywordInternal, "", "", categoryId, count, loadmore, maxIdx, true,
                    "", scope, fromWeixin, maxCreatedAt, matchSnapshot)
            SuggestItemType.search_tag -> service.loadSearchBooks(
                    searchType, keywordInternal, "", "", "", count, loadmore, maxIdx, true,
                    "", scope, fromWeixin, maxCreatedAt, matchSnapshot)
            SuggestItemType.search_author_more -> {
                ReaderManager.getInstance().similar(bookId, 10, loadmore)
            }
            SuggestItemType.search_press -> service.loadSearchBooks(
                    searchType, keywordInternal, "", "", "", count, loadmore, maxIdx, false,
                    "", scope, fromWeixin, maxCreatedAt, matchSnapshot)
            SuggestItemType.search_associate_tag ->
                service.loadSearchBooks(searchType, keywordInternal, "", "", "", count,
                        loadmore, maxIdx, false, "", scope, fromWeixin, maxCreatedAt, matchSnapshot)
            else -> service.loadSearchBooks(searchType, keywordInternal, count, loadmore, maxIdx,
                    (from != SearchFrom.SEARCH_FROM_WRITE_REVIEW
                            && from != SearchFrom.SEARCH_FROM_BOOK_DETAIL), scope, fromWeixin)
        }

        // The timer starts when the observable is built, not when it is subscribed.
        OsslogCollect.logPreformanceBegin(OsslogDefine.Perf.SearchBookTimeNetwork)
        return res
                .map { it as SearchBookList }
                .flatMap { searchBookList ->
                    if (loadmore) {
                        // Load-more appends to the existing list. A new search rebuilds it around
                        // the searched shelf.
                        appendLoadMoreData(searchBookList)
                    } else {
                        covertSearchData(searchBookList, shelfHomeShelf, keywordInternal, scope)
                    }
                    // Falls back to a fresh result holding the whole shelf when no list exists,
                    // for example on a load-more before any first page.
                    Observable.just(curShelfSearchBookList ?: covertHomeShelf(shelfHomeShelf))
                }
                .compose(TransformerKeyFunc(OsslogDefine.KeyFunc.SearchBooks))
    }

    /**
     * Does nothing when there is no current result list.
     */
    internal fun appendLoadMoreData(searchBookList: SearchBookList) {
        curShelfSearchBookList?.appendBooks(searchBookList.books)
        curShelfSearchBookList?.hasMore = searchBookList.hasMore
    }

    /**
     * Replaces the current result and attaches the searched shelf's entries. For a SearchShelf,
     * those entries are the single archive holding the hits.
     */
    internal fun covertSearchData(searchBookList: SearchBookList, homeShelf: HomeShelf, keyword: String, count: Int) {
        curShelfSearchBookList = ShelfSearchBookList.convertFrom(SearchBookListForAdapter.convertFrom(searchBookList, keyword, count))
        curShelfSearchBookList?.shelfBooks = homeShelf.bookList
    }

    /**
     * Creates an empty search result that carries every book from the shelf's total list.
     */
    private fun covertHomeShelf(homeShelf: HomeShelf) : ShelfSearchBookList {
        curShelfSearchBookList = ShelfSearchBookList()
        curShelfSearchBookList?.shelfBooks = homeShelf.totalBookList
        return curShelfSearchBookList!!
    }

    /**
     * The first search after a reset only clears the flag. Every later one logs a second-search
     * count until onModeChange sets the flag again.
     */
    private fun logSearch() {
        if (isFirstTimeSearch) {
            isFirstTimeSearch = false
        } else
            OsslogCollect.logBookSearch("BookSearch_Second_Search_Count")
    }

    private var isFirstTimeSearch = true

    /**
     * When the reader or lecture cover activity returns, the shelf data is re-notified 800 ms
     * later. Other request codes are dropped.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == START_READ_ACTIVITY_CODE) {
            mBookShelfView.postDelayed({ mBookShelfView.notifyData() }, 800)
        }
    }

    /**
     * When the archive screen returns, the shelf is re-notified 800 ms later. Other codes go to
     * the base controller.
     */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, result: HashMap<String, Any?>?) {
        if (requestCode == START_ARCHIVE_FRAGMENT_CODE) {
            mBookShelfView.postDelayed ( {  mBookShelfView.notifyData() }, 800)
            return
        }
        super.onFragmentResult(requestCode, resultCode, result)
    }

    inner class ShelfSearchDispatcher : SearchDispatcher<ShelfBook>() {

        /**
         * A null result clears search flags and updates with an empty query, so no network search
         * runs. No hits produce a SearchShelf with an empty list that still searches the target.
         * Hits are wrapped as they are. Nothing happens while mHomeShelf is null.
         */
        override fun onSearched(searchResult: SearchDispatcher.SearchResult<out ShelfBook>?) {
            if (null == searchResult) {
                mHomeShelf?.clearAllSearchType()
                val shelf = mHomeShelf ?: return
                updateSearchResult(shelf, "")
            } else {
                val items = searchResult.getResult()
                if (null == items || items.isEmpty()) {
                    mHomeShelf?.clearAllSearchType()
                    val shelf = mHomeShelf ?: return
                    val listItem = ArrayList<ShelfBook>()
                    val searchShelf = SearchShelf(listItem, shelf)
                    updateSearchResult(searchShelf, searchResult.target)
                } else {
                    val shelf = mHomeShelf
                    if (shelf != null) {
                        val searchShelf = SearchShelf(items.toMutableList(), shelf)
                        updateSearchResult(searchShelf, searchResult.target)
                    }
                }
            }


        }

        override fun search(text: String?): Observable<SearchDispatcher.SearchResult<ShelfBook>> {
            return Observable.create { subscriber ->
                val books = mHomeShelf?.totalBookList?.filter { it.title?.contains(text ?: "") == true }
                subscriber.onNext(SearchDispatcher.SearchResult(text, books))
                subscriber.onCompleted()
            }
        }
    }

    /**
     * Shelf view of search hits: a HomeShelf holding one archive with id 0. Deletes go to the real
     * shelf first, and then the same items are removed from this shelf's own list. The returned
     * map comes from the real shelf.
     */
    class SearchShelf(list: MutableList<ShelfBook>, private val inner: HomeShelf) : HomeShelf() {

        override fun delete(checkedSet: MutableList<ShelfBook>): MutableMap<Int, MutableList<ShelfBook>> {
            val deleted = inner.delete(checkedSet)
            val shelfList = bookList
            val size = shelfList.size

            // In-place compaction that keeps order. Example: [A, B, C] with B checked moves C to
            // index 1, pos ends at 2, and subList(2, 3) is cleared, leaving [A, C].
            var pos = 0
            for (index in 0 until size) {
                val item = shelfList[index]
                if (checkedSet.contains(item).not()) {
                    shelfList[pos] = item
                    pos ++
                }
            }
            shelfList.subList(pos, shelfList.size).clear()

            return deleted
        }

        override fun searched(): Boolean {
            return true
        }

        companion object {
            val SEARCH_DEFAULT_ARCHIVE_ID = 0
        }

        /**
         * Runs after HomeShelf's constructor, so the archive is added to an already built shelf.
         */
        init {
            val searchList = list

            val archive = ArchiveBooks(SEARCH_DEFAULT_ARCHIVE_ID)
            archive.list = searchList
            addArchiveBooks(archive)
        }
    }

    /**
     * handleBundle maps action id 1 to scroll and 2 to blink. The two request codes tell reader
     * activity results apart from archive fragment results.
     */
    companion object {
        internal const val TAG = "ShelfController"

        private const val KEY_ACTION_ID = "action_id"
        private const val ACTION_SCROLL_TO_BOOK = 1
        private const val KEY_BOOK_ID = "book_id"
        private const val KEY_BOOK_TYPE = "book_type"
        private const val ACTION_BLINK_REFLUX = 2
        private const val START_READ_ACTIVITY_CODE = 10001
        private const val START_ARCHIVE_FRAGMENT_CODE = 20001
        private const val REFLUX_SHARE_CALLBACK = "REFLUX_SHARE_CALLBACK"

        /**
         * Builds the bundle that handleBundle reads to scroll to a book and play its highlight
         * animation.
         */
        fun createScrollToBookBundle(bookId: String, bookType: Int): Bundle {
            val bundle = Bundle()
            bundle.putInt(KEY_ACTION_ID, ACTION_SCROLL_TO_BOOK)
            bundle.putString(KEY_BOOK_ID, bookId)
            bundle.putInt(KEY_BOOK_TYPE, bookType)
            return bundle
        }

        /**
         * Builds the bundle that handleBundle reads to blink the reflux notification. It carries
         * only the action id.
         */
        fun createRefluxBookBundle(): Bundle {
            val bundle = Bundle()
            bundle.putInt(KEY_ACTION_ID, ACTION_BLINK_REFLUX)
            return bundle
        }
    }
}
