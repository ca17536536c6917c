/*
 * Shows a book's detail page as a fragment that takes a book id and an entry source, logs the
 * visit as soon as it is constructed, and starts its loads from initDataSource: the book with its
 * extras, the light-read reviews, reading stats, best-mark info, shelf state and ratings. Each
 * load is subscribed through bindObservable, several as a RenderObservable that pairs a local
 * database read with a network sync. Results land in shared fields such as mBook, mBookExtra,
 * bookRelated and mMixReviews, which BookDetailLightReadView renders. Clicks in the view arrive
 * through BookDetailLightReadCallback and mostly open other fragments, while the many overridden
 * fields back the gift, pay, share, shelf, secret and offline action interfaces. The companion
 * decides whether a scheme link pushes a fragment in the current activity or starts a new
 * activity.
 */
package com.tencent.calvaza.book.detail.fragment

import com.tencent.calvaza.storesearchservice.domain.SearchFrom
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.util.Log
import android.view.View

import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheetItemView
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.fragment.base.TransitionType
import com.tencent.calvaza.account.model.AccountManager
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.book.detail.fragment.detailaction.BookDetailGiftAction
import com.tencent.calvaza.book.detail.fragment.detailaction.BookDetailPayAction
import com.tencent.calvaza.book.detail.fragment.detailaction.BookDetailReadBookAction
import com.tencent.calvaza.book.detail.fragment.detailaction.BookDetailSecretBookAction
import com.tencent.calvaza.book.detail.fragment.detailaction.BookDetailShareAction
import com.tencent.calvaza.book.detail.fragment.detailaction.BookDetailShelfAction
import com.tencent.calvaza.book.detail.model.BookDetailConstructData
import com.tencent.calvaza.book.detail.model.BookDetailService
import com.tencent.calvaza.book.detail.view.BookDetailLightReadView
import com.tencent.calvaza.book.fragment.BuyRedPacketDialogFragment
import com.tencent.calvaza.book.model.BookLightReadList
import com.tencent.calvaza.book.reading.fragment.BaseReadingListFragment
import com.tencent.calvaza.book.reading.fragment.ReadingListFragment
import com.tencent.calvaza.bookshelf.model.ShelfService
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.gift.fragment.BookBuyGiftFragment
import com.tencent.calvaza.gift.model.BookGiftFrom
import com.tencent.calvaza.gift.model.GiftEvent
import com.tencent.calvaza.gift.model.GiftService
import com.tencent.calvaza.lecture.fragment.BookLectureFragment
import com.tencent.calvaza.lecture.fragment.BookLectureFrom
import com.tencent.calvaza.lecture.fragment.LectureConstructorData
import com.tencent.calvaza.markcontent.bestmark.model.BestMarkContentService
import com.tencent.calvaza.membership.fragment.MemberShipCouponSharePresenter
import com.tencent.calvaza.membership.fragment.MemberShipReceiveFragment
import com.tencent.calvaza.membership.model.CouponPacket
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.BookLightRead
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.network.WRKotlinService.Companion.of
import com.tencent.calvaza.network.WRService
import com.tencent.calvaza.offline.model.OfflineDownloadWatcher
import com.tencent.calvaza.offline.model.OfflineService
import com.tencent.calvaza.offline.model.OfflineWatcher
import com.tencent.calvaza.pay.fragment.MemberShipPresenter
import com.tencent.calvaza.pay.model.PayService
import com.tencent.calvaza.profile.fragment.ProfileFragment
import com.tencent.calvaza.reader.container.action.RatingReviewPopupAction
import com.tencent.calvaza.reader.container.view.RatingReviewListPopup
import com.tencent.calvaza.readingstat.ReadingStatService
import com.tencent.calvaza.review.book.model.BookReviewListService
import com.tencent.calvaza.readingstatservice.model.BookRelated
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.model.SingleReviewService
import com.tencent.calvaza.review.write.fragment.WriteRecommendWebViewFragment
import com.tencent.calvaza.store.fragment.RankListFragment
import com.tencent.calvaza.storeSearch.fragment.SearchFragment
import com.tencent.calvaza.ui.DrawableWithProgressMask
import com.tencent.calvaza.ui.renderkit.RenderObservable
import com.tencent.calvaza.user.model.UserService
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRSchedulers
import com.tencent.calvaza.util.log.osslog.OssSourceAction
import com.tencent.calvaza.util.log.osslog.OssSourceFrom
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import com.tencent.calvaza.util.rdm.WRCrashReport
import com.tencent.calvaza.watcher.ReviewAddWatcher

import java.util.ArrayList
import java.util.HashMap

import kotlin.jvm.JvmOverloads

import com.tencent.calvaza.fragment.base.BaseFragment

import rx.Observable
import rx.Subscriber
import rx.Subscription
import rx.functions.Action1
import rx.subscriptions.CompositeSubscription

/**
 * A null bookId becomes an empty id, which is reported and then fails every isBookInfoValidate
 * check. mScrollToFirstReviewItem is only handed to the view in onCreateView.
 */
@Deprecated("detail within reader deprecated，see {@link ReaderReviewListPopup}")
class BookDetailLightReadFragment @JvmOverloads constructor(bookId: String?, val mFrom: BookDetailFrom, val mData: BookDetailConstructData = BookDetailConstructData(), private val mScrollToFirstReviewItem: Boolean = false) : CalvaZaFragment(false), BookDetailGiftAction, BookDetailPayAction, BookDetailReadBookAction, BookDetailSecretBookAction, BookDetailShareAction, BookDetailShelfAction, OfflineDownloadWatcher, OfflineWatcher, MemberShipPresenter.MemberShipViewInf, RatingReviewPopupAction, ReviewAddWatcher {

    /*

        *************** Book detail action implementation *******************

     */

    override var mBookId = ""
    /**
     * Starts as a placeholder with an empty id, so isBookInfoValidate returns false and the
     * guarded actions do nothing until a real book has been loaded.
     */
    override var mBook: Book = Book().apply {
        this.bookId = ""
    }
    /**
     * Replaced by loadBookInfo with what the service stored for this book; getBookExtraFromDB
     * falls back to an empty-id BookExtra.
     */
    override var mBookExtra = BookExtra()
    override var mCpName = ""
    /**
     * Both getters expose the constructor arguments to the detail-action interfaces.
     */
    override val constructData get() = mData
    override val bookDetailFrom get() = mFrom

    /**
     * The same service instance both logs the view in init and loads the book in loadBookInfo and
     * getBookDataFromDB.
     */
    override val mBookService: BookService = of(BookService::class.java)

    /**
     * The getter uses resources!!, so reading it while the fragment is detached throws;
     * assignments are ignored.
     */
    override var resourcesFetcher: Resources
        get() = this.resources!!
        set(value) {}

    /**
     * None of the three cover bitmaps is assigned in this class; they are only held for the action
     * interfaces.
     */
    override var mCover: Bitmap? = null

    override var mSmallCover: Bitmap? = null

    override var mCoverForMiniProgram: Bitmap? = null

    override var mIsShareToFriend = false

    /**
     * Starts at -1 and is not changed in this class.
     */
    override var mShareFlag = -1

    override var mPacketId = ""

    override var mPacketType = 1

    override var mShareTitle = ""

    /**
     * Not read or written here apart from this initial false.
     */
    override var mNeedHandleBuyWin: Boolean = false

    override val mShelfService: ShelfService = of(ShelfService::class.java)

    /**
     * Written by refreshBookInShelfState through setBookInMyShelf and read by renderBookInfo to
     * set the shelf button.
     */
    private var mIsBookInMyShelf: Boolean = false

    override val isBookInMyShelf: Boolean get() = mIsBookInMyShelf

    override fun setBookInMyShelf(inMyShelf: Boolean) {
        mIsBookInMyShelf = inMyShelf
    }

    override var mGiftService: GiftService = of(GiftService::class.java)

    /**
     * onPause resets isPaidInPage to false on every pause.
     */
    override val mGiftEvent = GiftEvent()

    /**
     * bookDownloadProgress updates this item view and the drawable below only when both are
     * non-null and mSheetDialog is showing.
     */
    override var mOfflineDownLoadItemView: QMUIBottomSheetItemView? = null

    override var mOfflineDownloadDrawable: DrawableWithProgressMask? = null

    /**
     * Dismissed in onDestroy if one is still held.
     */
    override var mShareRedPacketDialog: BuyRedPacketDialogFragment? = null

    override var mCouponPacket = CouponPacket()

    override var mSheetDialog: QMUIBottomSheet? = null

    override val mPayService = of(PayService::class.java)

    override var memberShipDialog: MemberShipReceiveFragment? = null

    /**
     * Kept so that a later toggleMemberShipLoading(false, …) can dismiss the dialog that was
     * shown.
     */
    private var mTipDialog: QMUITipDialog? = null

    /*

        *************** member ship action implementation *******************

     */

    override val mMemberShipPresenter: MemberShipPresenter by lazy { MemberShipPresenter(this) }

    /**
     * Built lazily with this fragment as its view, so it only exists once something first asks for
     * it.
     */
    override val memberShipCouponSharePresenter: MemberShipCouponSharePresenter by lazy {
        MemberShipCouponSharePresenter(this)
    }

    /*

        *************** Book detail review action implementation *******************

     */

    override val mBookDetailView: BookDetailLightReadView by lazy {
        // The lazy view needs context!!, so its first access must happen while attached;
        // onCreateView is the first place here that touches it.
        BookDetailLightReadView(context!!)
    }

    override val mRatingReviewListPopup: RatingReviewListPopup by lazy {
        // Built lazily from the interface's initRatingReviewPopup with a null second argument.
        initRatingReviewPopup(context!!, null)
    }

    /**
     * Returns the same lazily built view that onCreateView returns.
     */
    override fun getRootView(): View = mBookDetailView


    /**
     * Lets the action interfaces reach this concrete fragment.
     */
    override val bookDetailFragment: BookDetailLightReadFragment get() = this

    /**
     * The current list is handed to loadMoreBookLightRead so the service can continue from it.
     */
    var mBookLightReadList = BookLightReadList()

    /**
     * Set only by initBookInfo after a valid book arrives; until then refreshData skips the
     * review, shelf and paid refreshes.
     */
    var mIsBookLoad = false

    var mIsBookChange = false

    var mReadingCount = 0

    /**
     * refreshData reloads the light-read list once while this is true and then clears it.
     */
    private var lectureItemClicked = false

    /**
     * onResume logs a stay duration for this item when its idx is below 11, it has review data and
     * enterReviewStamp is positive.
     */
    private var mBookLightReadClicked: BookLightRead? = null

    /**
     * Passed to showRatingPopup when a review written from this page is saved locally.
     */
    var mMixReviews: MutableList<ReviewWithExtra> = ArrayList()

    private var enterReviewStamp: Long = 0

    /**
     * Set in each onResume; onPause logs whole seconds since then, e.g. 125,400 ms becomes 125 and
     * then 125.0.
     */
    private var enterStamp: Long = 0

    /**
     * Set in onCreateView and logged in onDestroy as whole seconds for the entire stay.
     */
    private var enterStampTotal: Long = 0

    /**
     * Read by renderReadingInfo for the header; may still be null when the header is first drawn.
     */
    internal var bookRelated: BookRelated? = null

    // Forwards the clicks of the detail view to this fragment
    internal val mBookDetailCallback = BookDetailLightReadCallback(this)

    companion object {

        // Also used as the referInfos marker: rateBook passes it to the review page, and the
        // review-added callbacks react only to reviews carrying it.
        val TAG = BookDetailLightReadFragment::class.java.simpleName

        // False for null, for a null or blank id, and therefore for the empty-id placeholders
        // built in this class.
        fun isBookInfoValidate(book: Book?): Boolean {
            return book != null && !book.bookId.isNullOrBlank()
        }

        // Within a CalvaZaFragmentActivity this pushes a new detail fragment, unless the current
        // fragment already shows the same book; otherwise, including when fragment is null, it
        // starts a new activity from an intent built with the same values.
        fun handleSchemeJump(context: Context,
                             fragment: CalvaZaFragment?,
                             bookId: String,
                             cpName: String,
                             promoteId: String,
                             schemeSource: String,
                             type: TransitionType,
                             from: BookDetailFrom,
                             tips: String) {
            if (fragment != null && fragment.activity is CalvaZaFragmentActivity) {
                // Returning here keeps a second copy of the same book's page off the stack.
                if (fragment is BookDetailLightReadFragment && fragment.mBookId == bookId) {
                    return
                }
                // The promoteId is stored on the source before construction, because the
                // constructor logs mFrom.source.completeSource() at once.
                from.source.setSource(promoteId)
                val detailFragment = BookDetailLightReadFragment(bookId, from, BookDetailConstructData(promoteId).apply {
                    schemeTips = tips
                })
                detailFragment.transitionType = type
                // The cp name and scheme source are set before startFragment, so they are in place
                // when initDataSource logs the entrance.
                detailFragment.setCpName(cpName)
                detailFragment.setSchemeSource(schemeSource)
                fragment.startFragment(detailFragment)
            } else {
                // Without a usable fragment, every argument travels in the intent instead.
                context.startActivity(CalvaZaFragmentActivity.createIntentForBookDetailFromScheme(context, bookId, cpName, promoteId, schemeSource, from, tips))
            }
        }

        // Derives the entry source and delegates to the overload above.
        fun handleSchemeJump(context: Context,
                             fragment: CalvaZaFragment?,
                             bookId: String,
                             cpName: String,
                             promoteId: String,
                             schemeSource: String,
                             isFromWXScan: Boolean,
                             type: TransitionType,
                             tips: String) {

            // A WeChat scan wins; otherwise a non-empty cpName gives CP, e.g. isFromWXScan false
            // with cpName "" gives SCHEME.
            val from = if (isFromWXScan) BookDetailFrom.WXScan else if (cpName.isNotEmpty()) BookDetailFrom.CP else BookDetailFrom.SCHEME
            from.source.setSource(promoteId)
            handleSchemeJump(context, fragment, bookId, cpName, promoteId, schemeSource, type, from, tips)
        }
    }

    /**
     * Runs at construction, before any view exists, so the visit is counted even when the page
     * never loads.
     */
    init {
        mBookId = bookId ?: ""
        // A blank id is only reported; the fragment is still built and its later loads fail
        // validation.
        if (mBookId.isBlank()) {
            val log = "bookId is Null : $mBookId ; From = $mFrom"
            WRCrashReport.reportToRDM(log)
        } else {
            OsslogCollect.logBookDetail(mBookId)
            // Pages opened with a promoteId are logged a second time together with that id.
            if (mData.promoteId.isNotEmpty()) {
                OsslogCollect.logBookDetail(mBookId, mData.promoteId)
            }
        }
        OsslogCollect.logNewBookDetail(mFrom.source, mBookId, OssSourceAction.NewBookSourceAction.BookDetail_Open)
        val source = mFrom.source.completeSource()
        // The reported source is the completed source when non-empty, else "Reader" for reader
        // entries, else the empty string. Errors become an empty stream, and the subscription runs
        // on a background scheduler outside bindObservable.
        mBookService.logViewBookDetails(mBookId, if (source.isNotEmpty()) source else if (mFrom.source == OssSourceFrom.Reader) "Reader" else source).subscribeOn(WRSchedulers.background()).onErrorResumeNext {
            Observable.empty()
        }.subscribe()
    }

    /**
     * Null is stored as an empty string.
     */
    fun setCpName(cpName: String?) {
        this.mCpName = cpName ?: ""
    }

    private var schemeSource = ""
    /**
     * Read only in initDataSource, so it has to be set before the fragment starts loading.
     */
    fun setSchemeSource(schemeSource: String) {
        this.schemeSource = schemeSource
    }

    /**
     * Updates the review's like state locally at once, sends the change in a background callable,
     * and redraws just the item at position. A null likes list is first replaced by a new list
     * stored back on the review.
     */
    fun like(review: Review, position: Int) {
        var likes: MutableList<User>? = review.likes
        if (likes == null) {
            likes = ArrayList()
            review.likes = likes
        }
        val isLike = review.isLike
        val service = WRService.of(UserService::class.java)
        // currentLoginAccount!! requires a logged-in account; the author is looked up in the local
        // user store only.
        val author = service.getUserByUserVid(AccountManager.instance.currentLoginAccount!!.vid)
        if (isLike) {
            review.isLike = false
            // The count is clamped, so unliking with likesCount 0 leaves it at 0 rather than -1.
            review.likesCount = Math.max(review.likesCount - 1, 0)
            bindObservable(Observable.fromCallable {
                of(SingleReviewService::class.java).likeReview(review, false)
                null
            }) {}
            likes.remove(author)
        } else {
            review.isLike = true
            review.likesCount = review.likesCount + 1
            // author!! throws if the current user was not found in the local store.
            likes.add(author!!)
            bindObservable(Observable.fromCallable {
                of(SingleReviewService::class.java).likeReview(review, true)
                null
            }) {}
        }
        mBookDetailView.mAdapter.notifyItemChanged(position)
    }

    /**
     * The guard checks mBook, but the reading list opens for the id of the book argument.
     */
    fun gotoReadingToday(book: Book) {
        if (!isBookInfoValidate(mBook)) {
            return
        }
        startFragment(ReadingListFragment.create(book.bookId, BaseReadingListFragment.PageType.todayPage))
        OsslogCollect.logReport(OsslogDefine.SameTimeReading.BOOK_DETAIL_LIST_SHOWED)
    }

    /**
     * The !! relies on BookHelper.isFreeGift having accepted the book; for any other book nothing
     * happens.
     */
    fun gotoFreeGift(book: Book?) {
        if (BookHelper.isFreeGift(book)) {
            startFragment(BookBuyGiftFragment.createFragmentWithBook(book!!, BookGiftFrom.BOOK_DETAIL_FREE_GIFT))
            OsslogCollect.logReport(OsslogDefine.FreeGift.BOOK_DETAIL_ENTRANCE_CLICK)
        }
    }

    /**
     * Passing TAG marks the resulting review so networkReviewAdd and localReviewAdd refresh this
     * page's rating.
     */
    fun rateBook(star: Int) {
        OsslogCollect.logReport(OsslogDefine.Rate.book_detail_rate_click)
        startFragment(WriteRecommendWebViewFragment(TAG, mBookId, star))
    }

    fun onLectureClick(from: BookLectureFrom) {
        startFragment(BookLectureFragment(LectureConstructorData(mBookId, from)))
    }

    /**
     * A successful share reloads the reading stats that feed the header.
     */
    override fun afterShareSuccess() {
        refreshBookRelated()
    }

    /**
     * A null or empty author, or one equal to the placeholder string on the next line, only writes
     * a debug log. Article books open the author's profile; other books open an author search,
     * which is logged as a certified-author click when authorVids is non-null.
     */
    fun onAuthorClick() {
        if (!isBookInfoValidate(mBook)) {
            return
        }
        val author = mBook.author
        if (author != null && author != "" && author != "暂无") {
            if (BookHelper.isArticleBook(mBook)) {
                // The author is taken from the local store first and loaded from the network only
                // when missing.
                val user = WRService.of(UserService::class.java).getUserByUserVid(mBook.authorvid.toString())
                if (user != null) {
                    gotoProfileFragment(user)
                } else {
                    bindObservable(WRService.of(UserService::class.java).loadUser(mBook.authorvid.toString()), {
                        gotoProfileFragment(it)
                    }, {
                        Log.e(TAG, "onAuthorClick", it)
                    })
                }
            } else {
                if (mBook.authorVids != null) {
                    OsslogCollect.logReport(OsslogDefine.CertifiedAuthor.BOOK_DETAIL_CLICK_CERTIFIED_AUTHOR)
                }
                startFragment(SearchFragment.createSearchFragmentForAuthor(author, mBook.authorVids, "", SearchFrom.SEARCH_FROM_BOOK_DETAIL, mBook.bookId))
            }
            OsslogCollect.logReport(OsslogDefine.BookDetail.VIEW_AUTHOR)
            return
        }
        WRLog.log(Log.DEBUG, TAG, "onAuthorClick without author ")
    }

    /**
     * Shared by onAuthorClick for both the cached and the network-loaded author.
     */
    fun gotoProfileFragment(user: User) {
        startFragment(ProfileFragment(user, ProfileFragment.From.BOOK_DETAIL))
    }

    /**
     * Opens the chapter list with false as its second argument, whereas onIntroClick passes true.
     */
    fun onChapterClick(fromCatalog: Boolean) {
        if (!isBookInfoValidate(mBook)) {
            return
        }
        startFragment(BookChapterListFragment(mBookId, false, fromCatalog))
        OsslogCollect.logReport(OsslogDefine.BookDetail.VIEW_CATALOG)
    }

    /**
     * Requires both a ranklist and a non-empty categoryId; otherwise nothing opens.
     */
    fun gotoRankList() {
        val ranklist = mBookExtra.ranklist
        if (ranklist != null) {
            val categoryId = ranklist.categoryId ?: return
            if (categoryId.isNotEmpty()) {
                startFragment(RankListFragment(categoryId, mBookId, ranklist.storeSubType))
            }
        }
    }

    /**
     * Opens the same chapter list as onChapterClick but passes true and writes no log.
     */
    private fun onIntroClick() {
        if (!isBookInfoValidate(mBook)) {
            return
        }
        startFragment(BookChapterListFragment(mBookId, true))
    }

    /**
     * On success the whole book info is rendered again; failures are only logged.
     */
    fun onBookSubscribe() {
        if (!isBookInfoValidate(mBook)) {
            return
        }
        val service = of(BookService::class.java)
        bindObservable(service.subscribe(mBook.bookId, mBook.title, mBook.author), {
            renderBookInfo()
        }, {
            Log.e(TAG, "onBookSubscribe", it)
        })
    }

    /**
     * Opens the friends page of the reading list, whereas gotoReadingToday opens the today page.
     */
    fun gotoBookReadingList() {
        OsslogCollect.logReport(OsslogDefine.Discuss.ToReading_BookDetail)
        startFragment(ReadingListFragment.create(mBookId, BaseReadingListFragment.PageType.friendsPage))
    }

    /**
     * Showing first calls itself with false to dismiss any previous tip dialog, so at most one
     * dialog is tracked. res must be a string resource id.
     */
    override fun toggleMemberShipLoading(show: Boolean, res: Int) {
        if (show) {
            toggleMemberShipLoading(false, 0)
            val dialog = QMUITipDialog.Builder(context).dV(1).N(resources.getString(res)).tD()
            dialog.show()
            mTipDialog = dialog
        } else {
            mTipDialog?.dismiss()
        }
    }

    /**
     * Configures the lazily built view and shows loading with whatever mBook holds at this point,
     * which is normally the empty placeholder.
     */
    override fun onCreateView(): View? {
        mBookDetailView.setCanScrollToFirstItem(mScrollToFirstReviewItem)
        mBookDetailView.setCallback(mBookDetailCallback)
        mBookDetailView.showLoading(mBook)
        enterStampTotal = System.currentTimeMillis()
        return mBookDetailView
    }


    /**
     * Always returns true.
     */
    fun listenWxCallBack(): Boolean {
        return true
    }

    /**
     * Only the success flag is forwarded; the message is ignored.
     */
    fun wxShareFinish(isSuccess: Boolean, message: String?) {
        onWxShareFinish(isSuccess)
    }

    /**
     * Logs the entrance with schemeSource first, then subscribes each load in turn; each one
     * renders its own part of the view when it emits.
     */
    override fun initDataSource() {
        mFrom.logEntrance(mBookId, schemeSource)
        initBookInfo()
        refreshLightRead()
        refreshBookRelated()
        refreshBestMarkInfo()
        refreshBookInShelfState()
        refreshBookRating()
    }

    /**
     * Runs when the page is shown again: once the book has loaded it redraws reviews and rechecks
     * shelf state, and for buy-unit books also the paid state. The return value is always 0.
     */
    override fun refreshData(): Int {
        if (mIsBookLoad) {
            OsslogCollect.logClickStream("1005")
            mBookDetailView.notifyReviewChanged()
            refreshBookInShelfState()
            if (BookHelper.isBuyUnitBook(mBook)) {
                refreshBookPaidState()
            }
        }
        if (lectureItemClicked) {
            refreshLightRead()
            lectureItemClicked = false
        }
        return 0
    }

    override fun render(key: Int) {

    }

    fun renderReadingInfo() {
        mBookDetailView.renderHeaderView(mBook, mBookExtra, bookRelated)
    }

    /**
     * Sold-out books get their own layout and no shelf button update; every valid book also gets
     * the header with the reading stats.
     */
    override fun renderBookInfo() {
        if (!isBookInfoValidate(mBook)) {
            return
        }
        if (BookHelper.isSoldOut(mBook)) {
            mBookDetailView.renderSoldOut(mBook, mBookExtra)
        } else {
            mBookDetailView.renderNormal(mBook, mBookExtra)
        }
        renderReadingInfo()
        if (!BookHelper.isSoldOut(mBook)) {
            mBookDetailView.refreshShelfButtonState(isBookInMyShelf)
        }
    }

    /**
     * Only reviews whose referInfos equals TAG, such as ones written after rateBook, force a
     * rating reload.
     */
    override fun networkReviewAdd(oldReviewId: String, review: Review, referInfos: String?) {
        if (TAG == referInfos) {
            refreshBookRating(true)
        }
    }

    /**
     * For a review from this page it also hides the keyboard and shows the rating popup with
     * mMixReviews as they currently stand.
     */
    override fun localReviewAdd(review: Review, referInfos: String?) {
        if (TAG == referInfos) {
            hideKeyBoard()
            refreshBookRating(true)
            showRatingPopup(mMixReviews, mBook, mBookExtra.ratingDetail)
        }
    }

    override fun subscribe(cs: CompositeSubscription) {}

    /**
     * Request code 1 with RESULT_OK reloads the light-read list; the activity-result path below
     * also forces a rating reload.
     */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: HashMap<String, Any>?) {
        super.onFragmentResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Log.e(TAG, "likes/comments changed or lecture state changed, refresh booklightread list.")
            refreshLightRead()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Log.e(TAG, "likes/comments changed or lecture state changed, refresh booklightread list.")
            refreshLightRead()
            refreshBookRating(true)
        }
    }

    /**
     * Logs whole seconds since onCreateView, e.g. 61,900 ms is logged as 61.0.
     */
    override fun onDestroy() {
        super.onDestroy()
        mShareRedPacketDialog?.dismiss()
        OsslogCollect.logReport(OsslogDefine.BookLightRead.BOOKLIGHTREAD_DURATION_TOTAL, ((System.currentTimeMillis() - enterStampTotal) / 1000).toDouble())
    }

    /**
     * Only status 1 for this book is applied, and only once a valid book is loaded; stage is then
     * stored as the book's offlineStatus.
     */
    override fun bookOfflineStatusChange(bookId: String, status: Int, stage: Int) {
        if (mBookId == bookId && status == 1) {
            if (isBookInfoValidate(mBook)) {
                mBook.offlineStatus = stage
            }
        }
    }

    /**
     * Ignores events until a valid book is loaded, progress outside 0..100, events for other
     * books, and statuses from which a new offline may start.
     */
    override fun bookDownloadProgress(bookId: String?, type: Int, progress: Int) {
        if (!isBookInfoValidate(mBook)) {
            return
        }
        if (progress < 0 || progress > 100) {
            return
        }
        // Offline mode is on while the status is not one a new offline may start from (the live
        // OfflineService.isCanOffline).
        if (of(OfflineService::class.java).isCanOffline(mBook.offlineStatus) || !(mBookId == bookId)) {
            return
        }

        if (mOfflineDownLoadItemView != null && mOfflineDownloadDrawable != null) {
            if (mSheetDialog != null) {
                val dialogIsShowing = mSheetDialog!!.isShowing
                if (dialogIsShowing) {
                    // Progress 0 switches the item to its cancel icon and label and resets the
                    // mask; the tag is kept equal to the label text.
                    if (progress == 0) {
                        mOfflineDownloadDrawable?.setDrawable(com.qmuiteam.qmui.c.g.v(context, R.drawable.icon_more_operation_offline_cancel))
                        mOfflineDownloadDrawable?.setPercent(0f)
                        mOfflineDownLoadItemView?.textView?.text = resources.getString(R.string.turn_on_book_offline_reading_cancel)
                        mOfflineDownLoadItemView?.tag = resources.getString(R.string.turn_on_book_offline_reading_cancel)
                    } else {
                        // Progress becomes a fraction for the mask, e.g. 45 gives 0.45f.
                        mOfflineDownloadDrawable?.setPercent(progress.toFloat() / 100)
                    }
                }
            }
        }
    }

    /**
     * Restarts the stay timer for the next onPause log.
     */
    override fun onResume() {
        super.onResume()
        enterStamp = System.currentTimeMillis()
        if (mBookLightReadClicked != null) {
            if (mBookLightReadClicked!!.reviewData != null && mBookLightReadClicked!!.idx < 11 && enterReviewStamp > 0) {
                OsslogCollect.logBooklightRead(OsslogDefine.BookLightRead.BOOKLIGHTREAD_TOP_10_DURATION, mBookLightReadClicked!!.idx, (System.currentTimeMillis() - enterReviewStamp) / 1000)
            }
        }
    }

    /**
     * Logs whole seconds since the last onResume.
     */
    override fun onPause() {
        super.onPause()
        mGiftEvent.isPaidInPage = false
        OsslogCollect.logReport(OsslogDefine.BookLightRead.BOOKLIGHTREAD_STAY_DURATION, ((System.currentTimeMillis() - enterStamp) / 1000).toDouble())
    }

    /**
     * Fetches the book from the network; a non-null result replaces mBook and re-reads the extras.
     * It emits whether mBook is now valid, so a null response still emits the previous state.
     */
    fun loadBookInfo(): Observable<Boolean> = mBookService.getNetworkBookInfoWithExtra(mBookId, "").map {
        if (it != null) {
            // The service has just stored the response's extras; read them back with the book.
            mBook = it
            mBookExtra = getBookExtraFromDB()
        }
        isBookInfoValidate(mBook)
    }

    /**
     * The success callback ignores the emitted value and checks mBook itself: a valid book marks
     * the page loaded and renders it, while anything else, including an error, shows the error
     * view.
     */
    private fun initBookInfo() {
        bindObservable(RenderObservable(getBookDataFromDB(), loadBookInfo()).fetch(), {
            if (isBookInfoValidate(mBook)) {
                mIsBookLoad = true
                renderBookInfo()
            } else {
                mBookDetailView.renderErrorView(mBook)
            }
        }, {
            mBookDetailView.renderErrorView(mBook)
        })
    }

    /**
     * Changes only the in-memory book.
     */
    override fun updateSecretStatus(isSecret: Boolean) {
        mBook.isSecret = isSecret
    }

    private fun getBookLightReadListFromDB(): Observable<BookLightReadList> = of(BookDetailService::class.java).getBookLightReadListFromDB(mBookId)

    private fun loadBookLightRead(): Observable<Boolean> = of(BookDetailService::class.java).syncBookLightReads(mBookId)

    /**
     * Books for which isOuterBookWithOutReview is true are skipped. Otherwise the stored list is
     * read, the network sync runs, and the view is told to redraw its reviews; errors are only
     * logged.
     */
    fun refreshLightRead() {
        if (BookHelper.isOuterBookWithOutReview(mBook)) {
            return
        }
        bindObservable(RenderObservable(getBookLightReadListFromDB(), loadBookLightRead()).fetch(), {
            mBookDetailView.notifyReviewChanged()
        }, { e ->
            Log.e(TAG, "refreshLightRead", e)
        })
    }

    /**
     * A missing book becomes an empty-id placeholder paired with the stored extras; the read
     * happens on subscription, not when this method is called.
     */
    private fun getBookDataFromDB(): Observable<Pair<Book, BookExtra>> {
        return Observable.fromCallable {
            val book = mBookService.getBook(mBookId) ?: Book().apply { bookId = "" }
            book to getBookExtraFromDB()
        }
    }

    /**
     * Falls back to an empty-id BookExtra when nothing is stored.
     */
    fun getBookExtraFromDB(): BookExtra {
        return mBookService.getBookExtra(mBookId) ?: BookExtra().apply { bookId = "" }
    }

    private fun getBookRelatedFromDB(): Observable<BookRelated> {
        return Observable.fromCallable { of(ReadingStatService::class.java).getReadingRelatesFromDB(mBookId) }
    }

    /**
     * The shelf lookup runs inside the callable. The button is updated under the same not-sold-out
     * rule as renderBookInfo.
     */
    override fun refreshBookInShelfState() {
        bindObservable(Observable.fromCallable { mShelfService.isBookInMyShelf(mBookId) }) {
            setBookInMyShelf(it)
            if (!BookHelper.isSoldOut(mBook)) {
                mBookDetailView.refreshShelfButtonState(isBookInMyShelf)
            }
        }
    }

    private fun loadBookRelated(): Observable<Boolean> = of(ReadingStatService::class.java).syncBookReadingStat(mBookId, 4)

    /**
     * Outer books are skipped; BookRelatedSubscriber handles both the stored and the synced stats.
     */
    fun refreshBookRelated() {
        if (BookHelper.isOuterBook(mBookId)) {
            return
        }
        bindObservable(RenderObservable(getBookRelatedFromDB(), loadBookRelated()).fetch(), BookRelatedSubscriber(this))
    }

    /**
     * Outer books are skipped, as in every other refresh that depends on the book id.
     */
    fun refreshBestMarkInfo() {
        if (BookHelper.isOuterBook(mBookId)) {
            return
        }
        // The best-mark info is stored into the book extra by the service; re-read it on success.
        bindObservable(of(BestMarkContentService::class.java).getBestMarkInfo(mBookId).map(BestMarkExtraMapper(this)), SetBestMarkExtraAction(this))
    }

    /**
     * The forced path fetches the combined rating and review list directly. The default path syncs
     * friends' ratings, then the top reviews, turns an error into false so the chain still fetches
     * the rating reviews, and then replaces the mixed list.
     */
    private fun refreshBookRating(isForceRefresh: Boolean = false) {
        if (BookHelper.isOuterBook(mBookId)) {
            return
        }
        if (isForceRefresh) {
            // After a rating or review change an open rating popup is redrawn with the new list.
            bindObservable(of(BookDetailService::class.java).getBookRatingReviewList(mBookId), MixReviewsRefresher(this))
        } else {
            bindObservable(of(BookReviewListService::class.java).syncFriendsRatingBookReviewList(mBookId)
                    .flatMap(SyncTopReviewsFunc(this))
                    .onErrorReturn { false }
                    .flatMap(FetchRatingReviewsFunc(this)), MixReviewsReplacer(this))
        }
    }

    /**
     * The current list and listType go to the service and to both handlers, so they know which
     * list the page came from.
     */
    fun loadMoreLightRead(listType: Int) {
        bindObservable(of(BookDetailService::class.java).loadMoreBookLightRead(mBookLightReadList, listType),
                LoadMoreSuccessHandler(this, listType), LoadMoreErrorHandler(listType))
    }

    /**
     * Wraps the Kotlin lambda in an Action1 so that the base class's bindObservable manages the
     * subscription.
     */
    override fun <T> bindObservable(observable: Observable<T>, onNext: (T) -> Unit): Subscription {
        return bindObservable(observable, Action1<T> { onNext.invoke(it) })
    }

    /**
     * Same as above, with a second wrapper for the error lambda.
     */
    override fun <T> bindObservable(observable: Observable<T>, onNext: (T) -> Unit, onError: (Throwable) -> Unit): Subscription {
        return bindObservable(observable, Action1<T> { onNext.invoke(it) }, Action1<Throwable> { onError.invoke(it) })
    }

    /**
     * Delegates unchanged to the base class.
     */
    override fun <T> bindObservable(observable: Observable<T>, subscriber: Subscriber<T>): Subscription {
        return super.bindObservable(observable, subscriber)
    }

    /**
     * Adapts the Kotlin lambda to a Runnable for the base class's delayed main-thread post.
     */
    override fun runOnMainThread(r: () -> Unit, delay: Long) {
        runOnMainThread(Runnable { r() }, delay)
    }

}
