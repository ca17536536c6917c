/*
 * Shows the detail page for one comic book, identified by a book id and an entry source. On
 * construction it fetches book info off the main thread and then loads the extra record and a
 * second book info. Each result goes through setMBook or setMBookExtra, which store it at once and
 * pass rendering to ComicDetailView through runAfterAnimation. onCreateView builds the view and
 * wires its ActionListener to navigation, subscribing, reading and shelf actions. initDataSource,
 * also run by reload and after the reader returns, loads chapters, reading info and shelf state,
 * and mIsBookInMyShelf holds the shelf flag that setBookInMyShelf mirrors to the view.
 */
package com.tencent.calvaza.comic

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.Toast
import com.qmuiteam.qmui.util.f_2
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.tencent.calvaza.ReaderFragmentActivity
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.account.model.AccountSettingManager
import com.tencent.calvaza.article.SimpleRenderSubscriber
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.book.ChapterService
import com.tencent.calvaza.book.isValid
import com.tencent.calvaza.book.detail.fragment.BookDetailFrom
import com.tencent.calvaza.book.reading.fragment.BaseReadingListFragment
import com.tencent.calvaza.book.reading.fragment.ReadingListFragment
import com.tencent.calvaza.bookshelf.ShelfUIHelper
import com.tencent.calvaza.bookshelf.domain.AddToShelfObject
import com.tencent.calvaza.bookshelf.model.ShelfService
import com.tencent.calvaza.comic.view.ComicDetailView
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fragment.base.BaseFragment
import com.tencent.calvaza.fragment.base.TransitionType
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.offline.model.OfflineDownloadWatcher
import com.tencent.calvaza.offline.model.OfflineWatcher
import com.tencent.calvaza.util.log.osslog.OsslogDefine.KVItemName
import com.tencent.calvaza.payservice.domain.BuyBookOrChapterResult
import com.tencent.calvaza.pay.model.PayService
import com.tencent.calvaza.preferences.DeviceInfoDeviceStorage
import com.tencent.calvaza.prefs.DevicePrefs
import com.tencent.calvaza.prefs.Preferences
import com.tencent.calvaza.reader.container.view.CoverPageIntroPopup
import com.tencent.calvaza.readingstat.ReadingListeningCounts
import com.tencent.calvaza.review.action.GetCurrentUserAction
import com.tencent.calvaza.readingstatservice.model.BookRelated
import com.tencent.calvaza.review.write.fragment.WriteRecommendWebViewFragment
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.storeSearch.fragment.SearchFragment
import com.tencent.calvaza.ui.DrawableWithProgressMask
import com.tencent.calvaza.ui.emptyView.EmptyPresenter
import com.tencent.calvaza.ui.emptyView.EmptyView
import com.tencent.calvaza.ui.renderkit.RenderObservable
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.action.BookSecretAction
import com.tencent.calvaza.util.action.BookShelfAction
import com.tencent.calvaza.util.action.InventoryCollectAction
import com.tencent.calvaza.util.action.RefreshReadingInfoAction
import com.tencent.calvaza.util.log.osslog.OssSourceFrom
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import com.tencent.calvaza.util.pushopen.SysPushOpenGuide
import moai.rx.ObservableResult
import rx.Observable
import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.subscriptions.CompositeSubscription

/**
 * mBookId stays fixed for the fragment's whole life, and mFrom supplies the logging source and
 * add-to-shelf reporting. Most interface members below only forward to the interface default,
 * named with super<...> so that the chosen implementation is explicit.
 */
class ComicDetailFragment(
        private val mBookId: String,
        private val mFrom: BookDetailFrom) : CalvaZaFragment(), BookSecretAction, BookShelfAction, EmptyPresenter, OfflineWatcher, OfflineDownloadWatcher, InventoryCollectAction, RefreshReadingInfoAction, GetCurrentUserAction {

    /**
     * Created on the first onShowMoreIntro, using the fragment's context at that moment, so it
     * must not be touched before the fragment is attached.
     */
    private val mIntroPopup: CoverPageIntroPopup by lazy {
        CoverPageIntroPopup(context)
    }

    /**
     * Assigned only in onCreateView; the listener callbacks and the runAfterAnimation blocks all
     * rely on it having been created.
     */
    private lateinit var mComicDetailView: ComicDetailView
    /**
     * Until the first getBookInfo result reaches setMBook, these are placeholders with only bookId
     * set, so other fields hold default values.
     */
    private lateinit var mBook: Book
    private lateinit var mBookExtra: BookExtra
    override var emptyView: EmptyView? = null

    /**
     * Backing field for isBookInMyShelf; starts false and changes only through setBookInMyShelf.
     */
    private var mIsBookInMyShelf: Boolean = false

    /**
     * Largest download percent applied so far, so bookDownloadProgress only moves the bar forward:
     * after 40, a report of 35 is ignored.
     */
    private var offlinePercent = 0
    /**
     * Neither is assigned here; progress updates apply only while both are non-null and the sheet
     * is showing.
     */
    var mOfflineDownloadDrawable: DrawableWithProgressMask? = null
    var mSheetDialog: QMUIBottomSheet? = null

    /**
     * The ordinal, 0 for READER, is the request code passed to startActivityForResult and matched
     * again in onActivityResult.
     */
    private enum class REQUEST_CODE {
        READER
    }

    /**
     * Runs at construction, before any view exists, so data starts loading while the page
     * transition is still running.
     */
    init {
        mBook = Book().apply { bookId = mBookId }
        mBookExtra = BookExtra().apply { bookId = mBookId }
        // Errors become an empty stream, so on failure the subscribe block never runs and the
        // placeholders stay in place.
        WRKotlinService.of(BookService::class.java).getBookInfo(mBookId)
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext { Observable.empty() }
                .subscribe {
                    setMBook(it)
                    // A null extra is replaced by a BookExtra carrying only the bookId, so
                    // setMBookExtra always receives a non-null value.
                    bindObservable(Observable.fromCallable {
                        WRKotlinService.of(BookService::class.java).getBookExtra(mBookId)
                    }, {
                        setMBookExtra(it ?: BookExtra().apply { bookId = mBookId })
                    })
                    // A second load whose result field is cast to Book and replaces the copy
                    // stored from getBookInfo.
                    bindObservable(WRKotlinService.of(BookService::class.java).loadBookInfo(mBookId), {
                        setMBook(it.result as Book)
                    })
                }

        // An empty completeSource is replaced by the literal "Reader" only when the source is
        // Reader; for example, an empty string from any other source is logged as empty.
        val source = mFrom.source.completeSource().let {
            if (it.isEmpty() && mFrom.source == OssSourceFrom.Reader) {
                "Reader"
            } else {
                it
            }
        }
        // Fire-and-forget view log: errors are dropped, and nothing is observed on the main thread
        // because there is no callback.
        WRKotlinService.of(BookService::class.java).logViewBookDetails(mBookId, source)
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext { Observable.empty() }
                .subscribe()
    }

    override fun secretBook(book: Book, after: ((isSuccessful: Boolean, finish: Boolean) -> Unit)?) {
        super<BookSecretAction>.secretBook(book, after)
    }

    /**
     * emptyView is taken from the new view before showLoading, so the loading state has a view to
     * draw in; loading is shown only while the view reports no data.
     */
    override fun onCreateView(): View {
        mComicDetailView = ComicDetailView(context)

        emptyView = mComicDetailView.emptyView
        initEvent()

        OsslogCollect.logReport(OsslogDefine.Comic.ComicDetail_Show)
        if (!mComicDetailView.hasData) {
            showLoading()
        }
        updateTodayReadingInfo()
        return mComicDetailView
    }

    private fun initEvent() {
        mComicDetailView.actionListener = (object : ComicDetailView.ActionListener {

            override fun goToFriendReading() {
                // Opens the reading list filtered to friends, while gotoReadingToday opens the
                // today page of the same list fragment.
                startFragment(ReadingListFragment.create(mBookId, BaseReadingListFragment.PageType.friendsPage))
            }

            override fun goToProfile() {
                mBook?.let { book ->
                    startFragment(SearchFragment.createSearchFragmentForAuthor(book.author, book.authorVids, "",
                            com.tencent.calvaza.storesearchservice.domain.SearchFrom.SEARCH_FROM_COMIC_DETAIL, book.bookId))
                }
            }

            override fun goToReadingToday() {
                gotoReadingToday()
            }

            override fun onClickRatingBar() {

            }

            override fun onShowMoreIntro() {
                mBook.let { book ->
                    mIntroPopup.show(mComicDetailView)
                    mIntroPopup.refreshData(book)
                }
            }

            override fun onClickRating(score: Int) {
                goToRating(score)
            }

            // Runs the listener default first, then opens the reader at the clicked chapter's uid.
            override fun onClickChapterItem(chapter: Chapter) {
                super.onClickChapterItem(chapter)
                goToBookReader(chapter.chapterUid)
            }

            override fun onClickChapter(hasChapterUid: Boolean) {
                super.onClickChapter(hasChapterUid)
            }

            override fun onClickSubScribe() {
                super.onClickSubScribe()
            }

            //操作按钮
            override fun onClickBarOperate() {
                mComicDetailView.scrollToBottomOrNot()
            }

            override fun onClickRankListInfo() {
                super.onClickRankListInfo()
            }

            // Books that BookHelper treats as outer stop here, after the default handler, so the
            // read button launches no reader for them.
            override fun onClickReadButton() {
                super.onClickReadButton()
                if (BookHelper.isOuterBook(mBookId)) {
                    return
                }
                goToBookReader(null)
            }

            // The subscriber's onNext receives the subscribe index, stores it on the book through
            // updateBookSubscribeIdx and renders the subscribed state with it. onCompleted then
            // offers the push-permission guide, and onError only logs and shows a toast.
            override fun onBookSubscribe() {
                bindObservable(WRKotlinService.of(BookService::class.java).subscribe(mBook.bookId, mBook.title, mBook.author),
                        object : Subscriber<Int>() {
                            override fun onCompleted() {
                                SysPushOpenGuide.getGuide().checkToOpenSubscriptionPush(activity, OssSourceFrom.Comic_Detail.source())
                            }

                            override fun onError(e: Throwable) {
                                WRLog.log(Log.DEBUG, tag, "subscribe book fail:" + mBook.bookId)
                                Toasts.s(R.string.subscribe_fail)
                            }

                            override fun onNext(t: Int) {
                                val updateIndex = t
                                Toasts.toast("订阅成功，该漫画书籍上架后将第一时间通知你", Toast.LENGTH_LONG, Gravity.CENTER)
                                WRKotlinService.of(BookService::class.java).updateBookSubscribeIdx(mBook, updateIndex)
                                mComicDetailView.renderSubscribe(true, updateIndex)
                            }
                        }
                )
            }

            // A single entry point for the reading-info area: true routes to the friends list,
            // false to the today list.
            override fun onClickReadInfo(isClickFriendReading: Boolean) {
                if (isClickFriendReading) {
                    goToFriendReading()
                } else {
                    gotoReadingToday()
                }
            }

            override fun onClickBookCoverView() {
                goToBookReader(null)
            }

            override fun onClickShareButton() {

            }

            // The free-copy purchase and the shelf branch are independent steps. For example, an
            // unpaid free book that is not on the shelf is both bought through
            // buyFreeOrLimitFreeBook and added through addBookIntoShelf.
            override fun onClickAddtoShelfButton() {
                super<ComicDetailView.ActionListener>.onClickAddtoShelfButton()
                mBook
                        ?.run {
                            if (!BookHelper.isPaid(this) && (BookHelper.isLimitedFree(this) || BookHelper.isFree(this))) {
                                buyFreeOrLimitFreeBook()
                            }
                            // A book already on the shelf opens the shelf operations sheet.
                            // Otherwise, after a successful add, it shows the alert, logs the add
                            // and starts the automatic purchase of free chapters.
                            if (isBookInMyShelf) {
                                selfBookOperation(this)
                            } else {
                                addBookIntoShelf(getFragment(), this, 0) {
                                    alertOnAddToShelf()
                                    mFrom.logAddBookShelf()
                                    autoBuyFreeChapters()
                                }
                            }
                        }
            }

            override fun onClickBackButton() {
                popBackStack()
            }

            override fun onClickBuyView() {
                super<ComicDetailView.ActionListener>.onClickBuyView()
            }
        })
    }

    /**
     * Maps the sheet's string result to an action: "moveOut" removes the book, "moveTo" moves it,
     * and any other value is ignored.
     */
    private fun selfBookOperation(book: Book) {
        ShelfUIHelper.alreadyAddToShelfOperation(context, AddToShelfObject(100, true, true)).subscribe {
            when (it) {
                "moveOut" -> removeBookFromShelf(book, 0)
                "moveTo" -> moveBook(mBookId, 0)
                else -> {
                }
            }
        }
    }

    /**
     * Reads the unpaid free chapters inside the callable. An empty list short-circuits to
     * just(true) with no pay call; otherwise it asks PayService to buy them using the book's
     * isAutoPay flag. Errors are logged and then swallowed, and the subscription is not bound to
     * the fragment.
     */
    private fun autoBuyFreeChapters() {
        Observable.fromCallable {
            WRKotlinService.of(ChapterService::class.java).getUnPaidFreeChapters(mBookId)
        }.flatMap {
            if (it.isEmpty()) {
                Observable.just(true)
            } else {
                WRKotlinService.of(PayService::class.java).autoBuyFreeChapters(mBookId, it, mBook.isAutoPay)
            }
        }.doOnError {
            WRLog.log(Log.ERROR, TAG, "Error autoBuyFreeChapters(): ", it)
        }.onErrorResumeNext {
            Observable.empty()
        }.subscribe()
    }

    /**
     * On failure, the doOnError block logs the price, quietly shelves the book if it is absent,
     * applies the account's secret setting, marks the book paid-free-offline and saves it.
     * onErrorResumeNext then turns the error into completion, so success and failure both reach
     * onTerminate.
     */
    private fun buyFreeOrLimitFreeBook() {
        bindObservable(WRKotlinService.of(PayService::class.java).buyBook(mBook, "", true)
                .doOnError { throwable ->
                    // 购买结束之后,要把书加入书架
                    mBook?.let {
                        OsslogCollect.logReport(OsslogDefine.Purchase.BOOK_DETAIL_FAILED, it.price)
                        if (!WRKotlinService.of(ShelfService::class.java).isBookInMyShelf(mBookId)) {
                            addBookIntoShelfQuietly(it, 0)
                        }
                        mBook.secret = AccountSettingManager.getInstance().addToShelfSecret
                        it.isPaidFreeOffline = true
                        WRKotlinService.of(BookService::class.java).saveBook(mBook)
                    }
                }.onErrorResumeNext {
                    Observable.empty()
                }, object : Subscriber<BuyBookOrChapterResult>() {

                    // Shared by both terminal callbacks, so the user sees the shelf alert and the
                    // shelf button turns on whatever the purchase outcome.
                    private fun onTerminate() {
                        alertOnAddToShelf()
                        setBookInMyShelf(true)
                    }

                    override fun onError(e: Throwable?) {
                        onTerminate()
                        WRLog.log(Log.ERROR, tag, "buyFreeOrLimitFreeBook failed", e)
                    }

                    override fun onCompleted() {
                        onTerminate()
                    }

                    override fun onNext(result: BuyBookOrChapterResult) {
                    }
                })
    }

    override fun isLoading(): Boolean {
        return super<EmptyPresenter>.isLoading()
    }

    internal fun alertOnAddToShelf() {
        // Once the alerted flag is set, each add only shows a toast. The first time, the dialog
        // appears only if adding to the shelf is not secret, and the flag is set before the dialog
        // shows; with the secret setting on, nothing is shown and the flag stays unset.
        if (Preferences.of(DevicePrefs::class.java).isAddShelfAlerted) {
            Toasts.l(R.string.book_detail_btn_addtoshelf_added)
        } else {
            if (!AccountSettingManager.getInstance().addToShelfSecret) {
                DeviceInfoDeviceStorage.addShelfAlerted.set(true)
                QMUIDialog.e_2(activity).apply {
                    setTitle(R.string.book_detail_first_add_shelf_alert_title)
                    a(R.string.book_detail_first_add_shelf_alert)
                }.addAction(R.string.i_know, QMUIDialogAction.b_2 { dialog, _ -> dialog.dismiss() })
                        .show()
            }
        }
    }

    private fun gotoReadingToday() {
        // Does nothing when mBook fails the isValid check.
        if (!mBook.isValid) return
        startFragment(ReadingListFragment.create(mBook.bookId, BaseReadingListFragment.PageType.todayPage))
    }

    internal fun goToRating(score: Int) {
        // The rating score chosen on the detail view is passed on together with the book id and a
        // request id built from TAG.
        val fragment = WriteRecommendWebViewFragment(REQUEST_ID_ADD_BOOK_COMMENT_REVIEW, mBookId, score)
        startFragment(fragment)
    }

    /**
     * A null chapterUid opens the reader at its default position; otherwise the reader opens at
     * that chapter. Either way the request code is READER, so returning from the reader reloads
     * the data.
     */
    internal fun goToBookReader(chapterUid: Int?) {
        val readAboutIntent: Intent = chapterUid?.let {
            ReaderFragmentActivity.createIntentForReadBookWithChapterUid(activity, mBookId, 5, it)
        } ?: ReaderFragmentActivity.createIntentForReadBook(activity, mBookId, 5)

        readAboutIntent.putExtra("ARG_COMIC_READ_FROM", OssSourceFrom.BookDetail)
        startActivityForResult(readAboutIntent, REQUEST_CODE.READER.ordinal)
        activity?.apply {
            overridePendingTransition(com.tencent.calvaza.ui.R.anim.slide_in_right,
                    com.tencent.calvaza.ui.R.anim.slide_out_left)
        }
    }

    /**
     * The field is updated at once so later reads see the new value, while rendering waits for
     * runAfterAnimation. The subscribe state comes from BookHelper.hasSubscribed together with the
     * extra's seq.
     */
    internal fun setMBookExtra(value: BookExtra) {
        mBookExtra = value
        runAfterAnimation({
            mComicDetailView.renderSubscribe(BookHelper.hasSubscribed(mBookExtra), mBookExtra.seq)
            mComicDetailView.refreshBookExtra(value)
        })
    }

    /**
     * force defaults to false; the result goes to the view as BookRelated through refreshRelated.
     */
    private fun refreshReadingInfo(force: Boolean = false) {
        refreshReadingInfo(mBookId, force) {
            mComicDetailView.refreshRelated(it)
        }
    }

    /**
     * Same pattern as setMBookExtra: store now, render after the animation.
     */
    internal fun setMBook(value: Book) {
        mBook = value
        runAfterAnimation({
            mComicDetailView.refreshBook(value)
        })
    }

    /**
     * Logs which way the secret toggle goes, based on the state before the change, then forwards
     * to the interface's secretBook.
     */
    private fun secretBook() {
        if (!mBook.secret) {
            OsslogCollect.logReport(OsslogDefine.BookAndDetailClick.BOOKDETAIL_CLICK_SHARE_Open_Secret)
        } else {
            OsslogCollect.logReport(OsslogDefine.BookAndDetailClick.BOOKDETAIL_CLICK_SHARE_Close_Secret)
        }
        secretBook(mBook)
    }

    /**
     * Errors are dropped, and setBookInMyShelf runs only when the fetched value differs from the
     * current flag, which avoids a needless refresh of the shelf button.
     */
    private fun updateIsInShelf() = bindObservable(WRKotlinService.of(ShelfService::class.java).isBookInMyShelfAsync(mBookId)
            .onErrorResumeNext { Observable.empty() }, {
        if (it != isBookInMyShelf) {
            setBookInMyShelf(it)
        }
    })

    /**
     * The view's count is replaced only when b() holds and a() is above zero; otherwise whatever
     * the view already shows is kept.
     */
    private fun updateTodayReadingInfo() {
        val todayReadingCount = ReadingListeningCounts.todayReadingCount(mBookId)
        if (todayReadingCount.b() && todayReadingCount.a() > 0) {
            mComicDetailView.refreshReadingCount(todayReadingCount.a())
        }
    }

    override val errorDetail: String
        get() = super<EmptyPresenter>.errorDetail

    override val emptyButtonText: String?
        get() = super<EmptyPresenter>.emptyButtonText

    override val emptyTitle: String
        get() = super<EmptyPresenter>.emptyTitle

    override fun hideEmptyView() {
        super<EmptyPresenter>.hideEmptyView()
    }

    override val loadingTitle: String
        get() = super<EmptyPresenter>.loadingTitle

    override val emptyButtonClickListener: View.OnClickListener?
        get() = super<EmptyPresenter>.emptyButtonClickListener

    override val errorTitle: String
        get() = super<EmptyPresenter>.errorTitle

    override val errorBtnText: String
        get() = super<EmptyPresenter>.errorBtnText

    /**
     * Retrying from the error or empty view reruns the full data load.
     */
    override fun reload() {
        initDataSource()
    }

    override fun showErrorView() {
        super<EmptyPresenter>.showErrorView()
    }

    override fun showEmpty() {
        super<EmptyPresenter>.showEmpty()
    }

    override fun showLoading() {
        super<EmptyPresenter>.showLoading()

    }

    override fun initDataSource() {
        // RenderObservable combines a local chapter read with a server sync. Errors switch to the
        // error view, and a null chapter list renders nothing.
        bindObservable(RenderObservable(Observable.fromCallable {
            WRKotlinService.of(ChapterService::class.java).getChapters(mBookId, false)
        }, WRKotlinService.of(ChapterService::class.java).syncBookChapterList(mBookId)).fetch(), object : SimpleRenderSubscriber<List<Chapter>>() {
            override fun hideEmptyView() {
                this@ComicDetailFragment.hideEmptyView()
            }

            override fun renderErrorView() {
                this@ComicDetailFragment.showErrorView()
            }

            override fun render(chapters: List<Chapter>?, type: ObservableResult.ResultType) {
                chapters?.let {
                    // The view receives a mutable copy, so changes it makes do not reach the list
                    // that was fetched.
                    mComicDetailView.refreshData(it.toMutableList())
                }
            }
        })
        // Reading info and shelf state are refreshed on every load, alongside the chapter list.
        refreshReadingInfo()
        updateIsInShelf()

    }

    override fun moveBook(bookId: String, domainFrom: Int) {
        super<BookShelfAction>.moveBook(bookId, domainFrom)
    }

    override fun removeBookFromShelf(book: Book, domainFrom: Int, isFinish: Boolean, isShowToast: Boolean, afterRemoveSuccess: () -> Unit) {
        super<BookShelfAction>.removeBookFromShelf(book, domainFrom, isFinish, isShowToast, afterRemoveSuccess)
    }

    override fun addBookIntoShelf(fragment: BaseFragment?, book: Book, domainFrom: Int, promptId: String, afterAddSuccess: () -> Unit, doOnSubscribe: () -> Unit) {
        super<BookShelfAction>.addBookIntoShelf(fragment, book, domainFrom, promptId, afterAddSuccess, doOnSubscribe)
    }

    override fun addBookIntoShelfQuietly(book: Book, domainFrom: Int, promptId: String) {
        super<BookShelfAction>.addBookIntoShelfQuietly(book, domainFrom, promptId)
    }

    override fun collectToInventory(fragment: BaseFragment, collectBook: Book, key: KVItemName?, useAfter: (() -> Unit)?) {
        super<InventoryCollectAction>.collectToInventory(fragment, collectBook, key, useAfter)
    }

    /**
     * Reports for other books are ignored, as are values outside 0..100 and reports that arrive
     * while the sheet is hidden. A 0 resets the icon to cancel with an empty bar. For example,
     * with offlinePercent at 40, a report of 60 sets the bar to 0.6, and a report of 100 also
     * shows the done toast.
     */
    override fun bookDownloadProgress(bookId: String?, status: Int, offlineProgress: Int) {
        if (bookId == mBook.bookId) {
            if (offlineProgress in 0..100 && mOfflineDownloadDrawable != null && mSheetDialog != null && mSheetDialog!!.isShowing) {
                if (offlineProgress == 0) {
                    mOfflineDownloadDrawable?.setDrawable(f_2.a(context, R.drawable.icon_more_operation_offline_cancel))
                    mOfflineDownloadDrawable?.setPercent(0f)
                } else if (offlineProgress > offlinePercent) {
                    offlinePercent = offlineProgress
                    mOfflineDownloadDrawable?.setPercent(offlineProgress / 100f)
                    if (offlinePercent == 100) {
                        Toasts.s(R.string.turn_on_book_offline_reading_done_tips)
                    }
                }
            }
        }
    }


    /**
     * Stores the status on mBook for every matching report; a status of 5 also shows a toast.
     */
    override fun bookOfflineStatusChange(bookId: String, progress: Int, status: Int) {
        if (bookId == mBook.bookId) {
            mBook.offlineStatus = status
            if (status == 5) {
                Toasts.l("离线失败,请稍后重试!")
            }
        }
    }

    override fun getFragment(): BaseFragment = this

    /**
     * Any result for the READER request, whatever its resultCode, triggers a full reload.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE.READER.ordinal) {
            initDataSource()
        }
    }

    override fun refreshReadingInfo(bookId: String, force: Boolean, renderCallback: ((bookRelated: BookRelated) -> Unit)?) {
        super<RefreshReadingInfoAction>.refreshReadingInfo(bookId, force, renderCallback)
    }

    override fun subscribe(subscription: CompositeSubscription) {

    }

    /**
     * Wraps the Kotlin lambda in a Runnable and passes it to the base class's Runnable overload.
     */
    override fun runOnMainThread(r: () -> Unit, delay: Long) {
        runOnMainThread(Runnable { r() }, delay)
    }

    /**
     * These overloads adapt Kotlin lambdas to the base class's Action1-based bindObservable, so
     * the interfaces can bind streams to this fragment.
     */
    override fun <T> bindObservable(observable: Observable<T>, onNext: (T) -> Unit): Subscription {
        return bindObservable(observable, Action1 { onNext(it) })
    }

    override fun <T> bindObservable(observable: Observable<T>, onNext: (T) -> Unit, onError: (Throwable) -> Unit): Subscription {
        return bindObservable(observable, Action1 { onNext(it) }, Action1<Throwable> { onError(it) })
    }

    override fun <T> bindObservable(observable: Observable<T>, subscriber: Subscriber<T>): Subscription {
        return super.bindObservable(observable, subscriber)
    }

    override fun updateSecretStatus(isSecret: Boolean) {
        mBook.secret = isSecret
    }

    /**
     * The getter returns this fragment's resources, and the setter ignores its value.
     */
    override var resourcesFetcher: Resources
        get() = this.getResources()
        set(value) {}

    

    override val isBookInMyShelf: Boolean get() {
        return mIsBookInMyShelf
    }

    /**
     * Keeps the flag and the shelf button state in step; every change in shelf state in this class
     * goes through here.
     */
    override fun setBookInMyShelf(isBookInMyShelf: Boolean) {
        mIsBookInMyShelf = isBookInMyShelf
        mComicDetailView.refreshShelfButtonState(isBookInMyShelf)
    }

    companion object {
        @JvmStatic
        fun handleSchemeJump(context: Context, fragment: CalvaZaFragment?, bookId: String, promoteId: String, type: TransitionType, from: BookDetailFrom) {
            // Inside a CalvaZaFragmentActivity the page is pushed as a fragment. Otherwise a new
            // activity is started from the scheme intent.
            if (fragment != null && fragment.activity is CalvaZaFragmentActivity) {
                // A request for the book already shown by this fragment is dropped. Otherwise
                // promoteId is written into from.source before that same from is handed to the new
                // fragment.
                if (fragment is ComicDetailFragment && bookId == fragment.mBookId) {
                    // 是自己，不处理
                } else {
                    from.source.setSource(promoteId)
                    val bookDetailFragment = ComicDetailFragment(bookId, from)
                    bookDetailFragment.setTransitionType(type)
                    fragment.startFragment(bookDetailFragment)
                }
            } else {
                context.startActivity(CalvaZaFragmentActivity.createIntentForComicDetailFromScheme(context, bookId, promoteId, from))
            }
        }

        private const val SHARE_BOOK_URL = "https://comic.example/wrpage/comic/detail/"
        /**
         * REQUEST_ID_ADD_BOOK_COMMENT_REVIEW is built from this tag as
         * "ComicDetailFragment_ADD_BOOK_COMMENT_REVIEW".
         */
        private val TAG = ComicDetailFragment::class.java.simpleName
        private val REQUEST_ID_ADD_BOOK_COMMENT_REVIEW = "${TAG}_ADD_BOOK_COMMENT_REVIEW"
    }
}

/** Reports an add to shelf made on a detail page opened from this source. */
private fun BookDetailFrom.logAddBookShelf() {
    com.tencent.calvaza.util.log.osslog.OsslogCollect.logReport(com.tencent.calvaza.util.log.osslog.OsslogDefine.BookDetail.CLICK_ADD_SHELF)
}
