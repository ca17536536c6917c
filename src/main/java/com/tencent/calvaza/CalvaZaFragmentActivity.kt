/*
 * Hosts many of the app's screens in one activity. A caller builds an Intent with one of the
 * companion's createIntentFor builders, which stores a destination code under ARG_GOTO_FRAGMENT
 * along with that screen's extras. onCreate then calls initializeFragment, which reads the code
 * back, sends the user to login when no account is logged in and login is needed, builds the
 * matching fragment and commits it as the first back-stack entry. The builders and that when block
 * are tied together only by the shared constants, so each code and key must match on both sides.
 * The lifecycle overrides do extra work: full screen, wake time, crash-record and storage checks
 * on resume, reader page-size setup on attach, and a vivo-only reflective window check after
 * resume.
 */
package com.tencent.calvaza

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import com.alibaba.fastjson.JSON
import com.qmuiteam.qmui.arch.annotation.LatestVisitRecord
import com.qmuiteam.qmui.util.QMUIDeviceHelper
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUILangHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.tencent.fullscreendialog.FullScreenAction
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.bookshelf.fragment.ShelfFragment
import com.tencent.calvaza.chat.fragment.ChatFragment
import com.tencent.calvaza.crashreport.CrashInfo
import com.tencent.calvaza.crashreport.CrashInfoUtil
import com.tencent.calvaza.crashreport.WRCrashReport
import com.tencent.calvaza.daydream.FakeScreenFragment
import com.tencent.calvaza.discover.fragment.DiscoverFragment
import com.tencent.calvaza.ds.fragment.WHPlayerFragment
import com.tencent.calvaza.ds.player.WHPlayerTipsData
import com.tencent.calvaza.fragment.base.BaseFragmentActivity
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.home.fragment.HomeFragment
import com.tencent.calvaza.home.storyFeed.fragment.StoryDetailMpFragment
import com.tencent.calvaza.kvDomain.customize.ScreenADInfo
import com.tencent.calvaza.kvDomain.generate.KVDeviceRelatedStorage
import com.tencent.calvaza.login.fragment.LoginFragment
import com.tencent.calvaza.login.fragment.WifiGuideFragment
import com.tencent.calvaza.me.main.fragment.MeFragment
import com.tencent.calvaza.book.detail.fragment.BookDetailFrom
import com.tencent.calvaza.comic.ComicDetailFragment
import com.tencent.calvaza.lecture.fragment.BookLectureFragment
import com.tencent.calvaza.lecture.fragment.BookLectureFrom
import com.tencent.calvaza.lecture.fragment.LectureConstructorData
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.profile.fragment.ProfileFragment
import com.tencent.calvaza.store.fragment.CategoryBookListWithMenuFragment
import com.tencent.calvaza.user.model.UserService
import com.tencent.calvaza.membership.fragment.MemberCardFragment
import com.tencent.calvaza.membership.fragment.MemberShipCollageFragment
import com.tencent.calvaza.exchange.fragment.InviteFriendFragment
import com.tencent.calvaza.exchange.fragment.ReadTimeExchangeFragment
import com.tencent.calvaza.model.customize.RatingDetail
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.modulecontext.ProcessManager
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.note.fragment.BookNotesFragment
import com.tencent.calvaza.pay.fragment.ChapterBuyFragment
import com.tencent.calvaza.performance.LaunchPerformance
import com.tencent.calvaza.preferences.DeviceInfoDeviceStorage
import com.tencent.weread.qr.R
import com.tencent.calvaza.reader.container.pageview.coverpage.ReviewPopupListType
import com.tencent.calvaza.reader.recommend.RecommendListFragment
import com.tencent.calvaza.reader.underline.HotUnderlineListFragment
import com.tencent.calvaza.review.detail.ReviewFragmentEntrance
import com.tencent.calvaza.review.detail.fragment.BaseReviewRichDetailFragment
import com.tencent.calvaza.review.detail.fragment.ReviewDetailConstructorData
import com.tencent.calvaza.review.detail.fragment.ReviewDetailFragment
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.mp.fragment.MPReviewDetailConstructorData
import com.tencent.calvaza.review.write.fragment.WriteReviewFragment
import com.tencent.calvaza.singlereviewservice.model.SingleReviewService
import com.tencent.calvaza.storage.ReaderSQLiteStorage
import com.tencent.calvaza.store.fragment.BookStoreFragment
import com.tencent.calvaza.storeSearch.fragment.SearchFragment
import com.tencent.calvaza.storesearchservice.domain.SearchFrom
import com.tencent.calvaza.systemsetting.system.time.TimeSettingFragment
import com.tencent.calvaza.systemsetting.wifisetting.WifiSettingFragment
import com.tencent.calvaza.topstatusbar.itemview.TopStatusContainer
import com.tencent.calvaza.ui.webview.WebViewExplorer
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.monitor.storage.DeviceStorageMonitor
import moai.core.utilities.structure.Size

/**
 * Single-fragment host: the screen is one QMUI fragment chosen from the launching Intent, placed
 * in R.id.fragment_id inside a TopStatusContainer. The class is open, so subclasses inherit this
 * routing and the lifecycle side work below.
 */
@LatestVisitRecord
@StabilityInferred(parameters = 0)
open class CalvaZaFragmentActivity : BaseFragmentActivity, FullScreenAction {
    /**
     * Set by setContentView to the wrapper it builds. It stays null until the first setContentView
     * call, so any reader that runs earlier gets null.
     */
    var topStatusContainer: TopStatusContainer? = null

    @JvmOverloads
    public constructor() : super()

    /**
     * Container id that initializeFragment reads back as contextViewId when it adds the first
     * fragment.
     */
    override fun getContextViewId(): Int {
        return R.id.fragment_id
    }

    /**
     * Wraps whatever view the base class passes in a TopStatusContainer and installs the wrapper
     * instead, so the fragment container ends up inside it.
     */
    override fun setContentView(view: View?) {
        val container = TopStatusContainer(view, this).apply {
            // On the eink launcher the top status bar is shown only for the fake-screen and
            // MP-detail codes; on other devices it is always shown. Example: code 39
            // (ARG_GOTO_MP_DETAIL) shows it. Code 4 (review detail), or no code at all (read as
            // 0), never calls showTopStatus.
            if (ModuleContext.isEinkLauncher()) {
                val needTopStatus = when (intent.getIntExtra(ARG_GOTO_FRAGMENT, 0)) {
                    ARG_GOTO_FAKE_SCREEN, ARG_GOTO_MP_DETAIL -> true
                    else -> false
                }
                if (needTopStatus) {
                    showTopStatus(false, true)
                }
            } else {
                showTopStatus(false, true)
            }
        }
        // Stored before the wrapper goes to the base class, which then installs the wrapper rather
        // than the original view.
        topStatusContainer = container
        super.setContentView(container)
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        // Passes null instead of savedInstanceState, so the base FragmentActivity restores no
        // saved fragments. After a re-creation the screen is rebuilt from the Intent by
        // initializeFragment rather than from saved fragment state.
        super.onCreate(null)
        // Makes the status bar translucent before any fragment is added.
        QMUIStatusBarHelper.translucent(this)
        // pre init webview
        WRWebViewPool.preInit(this)
        // Must come after super.onCreate, since it uses supportFragmentManager to commit the first
        // fragment.
        initializeFragment()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Fires on every focus change, whether gained or lost, but only in the main process; other
        // processes hosting this activity skip the launch measurement.
        if (ProcessManager.isMainProcess()) {
            LaunchPerformance.onActivityBackgroundVisible()
        }
    }

    /**
     * Chooses the first fragment from the Intent extras and commits it. It reads ARG_GOTO_FRAGMENT
     * (0 when absent, which lands in the else branch), applies the login redirect, builds the
     * fragment in one when block, then adds it with a back-stack entry.
     */
    private fun initializeFragment() {
        // Returns early when a root fragment is already in place, so a second one is never stacked
        // on top.
        if (isFirstFragmentAdded()) {
            return
        }
        val intent = intent
        var destFragment = intent.getIntExtra(ARG_GOTO_FRAGMENT, 0)
        // Defaults to true. createIntentForNoDecodeWebView writes false, which lets its webview
        // open without a logged-in account.
        val needLogin = intent.getBooleanExtra(ARG_NEED_LOGIN, true)
        // Logs the requested code and current vid before any redirect, so the log shows what the
        // caller asked for.
        WRLog.log(Log.INFO, TAG, "dest:" + destFragment + " Account:" + AccountManager.instance.currentLoginAccountVid)
        // Login redirect: with no logged-in account, any destination other than login that still
        // needs login is reported and rewritten to ARG_GOTO_LOGIN. Example: code 27 (book notes)
        // with no account and no ARG_NEED_LOGIN becomes code 6 and shows the login branch. An
        // intent from createIntentForNoDecodeWebView keeps code 8.
        if (!AccountManager.hasLoginAccount()) {
            if (destFragment != ARG_GOTO_LOGIN && needLogin) {
                WRCrashReport.reportToRDM("no login state but enter fragment with dest:" + destFragment)
                destFragment = ARG_GOTO_LOGIN
            }
        }

        // One branch per destination code. Each branch reads its own extras with its own defaults,
        // so a missing string id usually becomes an empty string and a missing Serializable falls
        // back to a fixed enum value.
        @Suppress("NestedBlockDepth")
        // Either fragment base may open here (the Java CalvaZaFragment or the Kotlin one of
        // fragment.wereadfragment); both are QMUI fragments, which is all the transaction needs.
        val mainFragment: com.qmuiteam.qmui.arch.QMUIFragment = when (destFragment) {
            // Fake screen: rebuilds a fresh ScreenADInfo from the cover and scheme written by
            // createIntentForFakeScreen, plus an optional asset file name (null when absent).
            // ARG_FROM_SCHEME holds a String here but a Boolean in the webview branch, and each
            // branch uses the matching getter.
            ARG_GOTO_FAKE_SCREEN -> {
                FakeScreenFragment(ScreenADInfo().apply {
                    cover = intent.getStringExtra(ARG_COVER_URL) ?: ""
                    schema = intent.getStringExtra(ARG_FROM_SCHEME) ?: ""
                }, intent.getStringExtra(ARG_FROM_ASSET_FILE))
            }
            // Official article: the URL shares the key ARG_WEBVIEW_URL with the webview
            // destination. The back flag defaults to false.
            ARG_GOTO_OFFICIAL_ARTICLE -> {
                com.tencent.calvaza.officialarticle.fragment.OfficialArticleDetailFragment(
                        intent.getStringExtra(ARG_WEBVIEW_URL) ?: "",
                        intent.getBooleanExtra(ARG_OFFICIAL_ARTICLE_BACK_TO_WECHAT, false))
            }
            // Webview: decode defaults to true, so only an intent that writes false
            // (createIntentForNoDecodeWebView) passes decode=false. The scheme and block-override
            // flags default to false.
            ARG_GOTO_WEBVIEW_EXPLORER -> {
                val url: String = intent.getStringExtra(ARG_WEBVIEW_URL) ?: ""
                val title: String? = intent.getStringExtra(ARG_WEBVIEW_TITLE)
                val decode: Boolean = intent.getBooleanExtra(ARG_WEBVIEW_DECODE, true)
                val fromScheme: Boolean = intent.getBooleanExtra(ARG_FROM_SCHEME, false)
                val fromBlockOverrideUrl: Boolean =
                    intent.getBooleanExtra(ARG_FROM_BLOCK_OVERRIDE_URL, false)
                WebViewExplorer(url, title, decode, fromScheme, fromBlockOverrideUrl)
            }

            // Three search modes, checked in order. A value under ARG_SEARCH_BOOK_ID picks the
            // author's-more-books search (passed as authorVid). Otherwise a non-empty keyword
            // picks the external-keyword search. Otherwise the plain search opens. Example:
            // createIntentForSearchFragment with a null keyword reaches the plain search.
            ARG_GOTO_SEARCH -> {
                val authorVid: String? = intent.getStringExtra(ARG_SEARCH_BOOK_ID)
                val keyword: String = intent.getStringExtra(ARG_KEYWORD) ?: ""
                if (authorVid != null) {
                    SearchFragment.createSearchFragmentForAuthorMoreBook(
                        intent.getStringExtra(ARG_SEARCH_AUTHOR) ?: "",
                        intent.getStringExtra(ARG_SEARCH_AUTHOR_VID) ?: "",
                        authorVid,
                        SearchFrom.SEARCH_FROM_FINISH_READING_PAGE
                    )
                } else if (!QMUILangHelper.isNullOrEmpty(keyword)) { // Search keyword from dictionary
                    SearchFragment.createSearchFragmentForExternal(
                        keyword, SearchFrom.SEARCH_FROM_QUERY_DICTIONARY
                    )
                } else {
                    SearchFragment.createSearchFragment(SearchFrom.SEARCH_FROM_BOOK_DETAIL)
                }
            }
            // Author search passes the author, author vid and book id as read, each possibly null,
            // with the reading-author source.
            ARG_GOTO_SEARCH_AUTHOR -> {
                SearchFragment.createSearchFragmentForAuthor(
                    intent.getStringExtra(ARG_SEARCH_AUTHOR),
                    intent.getStringExtra(ARG_SEARCH_AUTHOR_VID),
                    "",
                    SearchFrom.SEARCH_FROM_READING_AUTHOR,
                    intent.getStringExtra(ARG_SEARCH_BOOK_ID)
                )
            }
            // Feedback is the chat screen with a fixed vid and the second flag false.
            // ARG_GOTO_CHAT instead chats with the vid under ARG_USER_VID.
            ARG_GOTO_FEED_BACK -> ChatFragment("v_10000", false)
            ARG_GOTO_CHAT -> {
                val userVid: String = intent.getStringExtra(ARG_USER_VID) ?: ""
                ChatFragment(userVid)
            }
            ARG_GOTO_ME -> MeFragment()
            // The gift page of a book, and a gift's detail page (their schemes, with no page to
            // push them on).
            ARG_GOTO_BOOK_GIFT -> com.tencent.calvaza.gift.fragment.BookBuyGiftFragment(
                    intent.getStringExtra(ARG_BOOK_ID) ?: "",
                    (intent.getSerializableExtra(ARG_BOOK_GIFT_FROM) as? com.tencent.calvaza.gift.model.BookGiftFrom)
                            ?: com.tencent.calvaza.gift.model.BookGiftFrom.BOOK_GIFT_SCHEME)
            // The gift page above falls back to BOOK_GIFT_SCHEME when ARG_BOOK_GIFT_FROM is absent
            // or not a BookGiftFrom. The gift detail page gets only the gift id.
            ARG_GOTO_BOOK_GIFT_DETAIL -> com.tencent.calvaza.gift.fragment.BookGiftDetailFragment(intent.getStringExtra(ARG_GIFT_ID) ?: "")
            ARG_GOTO_MY_NOTIFICATION -> com.tencent.calvaza.notification.fragment.MyNotificationsFragment()
            // As FMScheme does when an account is logged in: the FM page opens on the last column
            // read; a user's FM page shows that user (only its vid when not stored yet).
            ARG_GOTO_FM -> com.tencent.calvaza.fm.fragment.FMFragment()
            // The friend picker of createIntentForSelectFriend: once a friend is confirmed, the
            // activity finishes with RESULT_OK and the friend's vid under RESULT_USER_VID.
            ARG_GOTO_SELECT_FRIEND -> com.tencent.calvaza.user.friend.fragment.WRSelectFriendFragment(
                    object : com.tencent.calvaza.user.friend.fragment.SelectUserFragment.SelectCallback {
                        // Runs when a user is picked: puts the vid in a result Intent and
                        // finishes, so the caller's onActivityResult sees RESULT_OK. This code
                        // sets no result on any other path.
                        override fun onSelect(user: User, fragment: com.tencent.calvaza.user.friend.fragment.SelectUserFragment) {
                            setResult(Activity.RESULT_OK, Intent().putExtra(
                                    com.tencent.calvaza.user.friend.fragment.WRSelectFriendFragment.RESULT_USER_VID, user.userVid))
                            finish()
                        }
                    }, true, true)
            // FM user page: a user not found by UserService is replaced by a new User. The vid is
            // set on both paths, so the fragment always receives it.
            ARG_GOTO_FM_USER -> {
                val userVid: String = intent.getStringExtra(ARG_USER_VID) ?: ""
                val user = WRKotlinService.of(UserService::class.java).getUserByUserVid(userVid) ?: User()
                user.setUserVid(userVid)
                com.tencent.calvaza.fm.fragment.FMUserFragment(user)
            }
            // The friends tab of a book's reading / listening lists, for hosts that are not this activity.
            ARG_GOTO_READING_FRIEND -> com.tencent.calvaza.book.reading.fragment.ReadingListFragment.create(
                intent.getStringExtra(ARG_BOOK_ID) ?: "",
                com.tencent.calvaza.book.reading.fragment.BaseReadingListFragment.PageType.friendsPage)
            // The three friend-list destinations share ARG_BOOK_ID and open on the friends page.
            // Only the simple reading list also takes a From, which falls back to OTHER when
            // absent or of another type.
            ARG_GOTO_FRIEND_LISTENING -> com.tencent.calvaza.book.reading.fragment.SimpleListeningListFragment.create(
                intent.getStringExtra(ARG_BOOK_ID) ?: "",
                com.tencent.calvaza.book.reading.fragment.BaseReadingListFragment.PageType.friendsPage)
            ARG_GOTO_SIMPLE_READING_FRIEND -> com.tencent.calvaza.book.reading.fragment.SimpleReadingListFragment.create(
                intent.getStringExtra(ARG_BOOK_ID) ?: "",
                com.tencent.calvaza.book.reading.fragment.BaseReadingListFragment.PageType.friendsPage,
                (intent.getSerializableExtra(ARG_READING_FROM) as? com.tencent.calvaza.book.reading.fragment.SimpleReadingListFragment.From)
                    ?: com.tencent.calvaza.book.reading.fragment.SimpleReadingListFragment.From.OTHER)
            // Chapter purchase: ARG_CHAPTER_UIDS is an int array here (empty when absent), and
            // price and book type default to 0. The TTS and player branches read the same key as a
            // single Int.
            ARG_GOTO_BOOK_SELECT_CHAPTERS -> {
                val bookId: String = intent.getStringExtra(ARG_BOOK_ID) ?: ""
                val chapterUids: IntArray = intent.getIntArrayExtra(ARG_CHAPTER_UIDS) ?: IntArray(0)
                val chapterPrice: Float = intent.getFloatExtra(ARG_CHAPTER_PRICE, 0F)
                val bookType: Int = intent.getIntExtra(ARG_BOOK_TYPE, 0)
                ChapterBuyFragment(bookId, chapterUids, chapterPrice, bookType)
            }
            // The guideWifi flag is read from device storage under prefix plus prefKey, and the
            // stored JSON is parsed as Boolean. The preference's default is used when parsing
            // yields null. Example: a stored true gives LoginFragment; nothing stored falls back
            // to the default value.
            ARG_GOTO_LOGIN -> {
                // On the eink launcher, the wifi guide comes first until it has been shown
                if (ModuleContext.isEinkLauncher() && !(DeviceInfoDeviceStorage.guideWifi.let { guideWifi ->
                        JSON.parseObject(KVDeviceRelatedStorage(guideWifi.prefix + guideWifi.prefKey).value, Boolean::class.java)
                            ?: guideWifi.defaultValue
                    } as Boolean)) {
                    WifiGuideFragment()
                } else {
                    LoginFragment().apply {
                        // Hands the Parcelable Intent from createIntentForLogin(context,
                        // gotoAfterLogin) to the login fragment. It is null when the one-argument
                        // builder was used.
                        gotoAfterLogin = intent.getParcelableExtra(ARG_GOTO_INTENT)
                    }
                }
            }
            // Home: the Int is mapped by HomeType.getType. A missing extra reads 0 here, while
            // createIntentForHomeFragment defaults its argument to 1.
            ARG_GOTO_HOME_FRAGMENT -> {
                val homeType = intent.getIntExtra(ARG_HOME_TYPE, 0)
                HomeFragment.HomeType.getType(homeType).let { HomeFragment(it) }
            }
            // Every review extra is read up front so the local helper below can capture them.
            ARG_GOTO_REVIEW_DETAIL -> {
                val reviewId: String = (intent.getStringExtra(ARG_REVIEW_ID) ?: "")
                val reviewType: Int = intent.getIntExtra(ARG_REVIEW_TYPE, 0)
                val reviewCommentId: String? = intent.getStringExtra(ARG_COMMENT_ID)
                val toastDelete: Boolean = intent.getBooleanExtra(ARG_TOAST_DELETE, false)
                val pushAction: Int = intent.getIntExtra(ARG_REVIEW_PUSH_ACTION, 0)
                val shouldAddLike: Boolean = intent.getBooleanExtra(ARG_REVIEW_ADD_LIKE, false)
                val isFromWeekly: Boolean = intent.getBooleanExtra(ARG_REVIEW_IS_FROM_WEEKLY, false)
                val reviewBelongBookId: String? = intent.getStringExtra(ARG_REVIEW_BELONG_BOOK_ID)
                val isBookAuthor: Boolean = intent.getBooleanExtra(ARG_REVIEW_IS_BOOK_AUTHOR, false)
                // Local extension that builds the review fragment. A positive review type builds
                // the Review locally (ReviewWithExtra with id, type, book id and author flag) and
                // opens the rich detail directly, set to scroll to the comment id if one was
                // given. Otherwise it goes through the scheme entry, whose callback starts the
                // resolved review fragment from the fragment it returns.
                fun CalvaZaFragmentActivity.getReviewDetailFragment(): CalvaZaFragment {
                    if (reviewType > 0) {
                        val review: Review = ReviewWithExtra()
                        review.reviewId = reviewId
                        review.type = reviewType
                        review.belongBookId = reviewBelongBookId
                        review.isBookAuthor = isBookAuthor
                        return ReviewDetailConstructorData(review).apply {
                            scrollToComment = reviewCommentId ?: ""
                        }.run {
                            ReviewFragmentEntrance.getReviewRichDetailFragment(this)
                        }
                    }
                    // Push action 1 passes only the id, and once the rich fragment arrives it
                    // queues the comment id on it. Action 2 passes the id, comment id and
                    // delete-toast flag. Any other value, including the default 0, passes the id
                    // and comment id.
                    return when (pushAction) {
                        1 -> {
                            ReviewFragmentEntrance.getReviewRichDetailFragmentFromScheme(reviewId) { fragment: CalvaZaFragment, reviewFragment: CalvaZaFragment ->
                                if (reviewFragment is BaseReviewRichDetailFragment) {
                                    reviewCommentId?.let {
                                        reviewFragment.prepareCommentTask(it)
                                    }
                                    gotoReviewDetailFragment(fragment, reviewFragment, shouldAddLike, isFromWeekly)
                                } else if (reviewFragment is ReviewDetailFragment) {
                                    gotoReviewDetailFragment(fragment, reviewFragment, shouldAddLike, isFromWeekly)
                                }
                            }
                        }
                        2 -> {
                            ReviewFragmentEntrance.getReviewRichDetailFragmentFromScheme(reviewId, reviewCommentId, toastDelete) { fragment: CalvaZaFragment, reviewFragment: CalvaZaFragment ->
                                if (reviewFragment is BaseReviewRichDetailFragment) {
                                    gotoReviewDetailFragment(fragment, reviewFragment, shouldAddLike, isFromWeekly)
                                } else if (reviewFragment is ReviewDetailFragment) {
                                    gotoReviewDetailFragment(fragment, reviewFragment, shouldAddLike, isFromWeekly)
                                }
                            }
                        }
                        else -> ReviewFragmentEntrance.getReviewRichDetailFragmentFromScheme(reviewId, reviewCommentId) { fragment: CalvaZaFragment, reviewFragment: CalvaZaFragment ->
                            if (reviewFragment is BaseReviewRichDetailFragment) {
                                gotoReviewDetailFragment(fragment, reviewFragment, shouldAddLike, isFromWeekly)
                            } else if (reviewFragment is ReviewDetailFragment) {
                                gotoReviewDetailFragment(fragment, reviewFragment, shouldAddLike, isFromWeekly)
                            }
                        }
                    }
                }

                // The like and weekly flags are applied in two places: here on the fragment that
                // the transaction adds, and in the callbacks on the fragment they start. Only the
                // two review fragment types take them; any other fragment is added unchanged.
                getReviewDetailFragment().apply {
                    if (this is BaseReviewRichDetailFragment) {
                        this.shouldAddLike = shouldAddLike
                        fromWeekly = isFromWeekly
                    } else if (this is ReviewDetailFragment) {
                        this.shouldAddLike = shouldAddLike
                        fromWeekly = isFromWeekly
                    }
                }
            }
            ARG_GOTO_BOOK_SHELF -> ShelfFragment()
            ARG_GOTO_BOOK_INVENTORY_EDIT -> {
                // An inventory id opens that stored inventory for editing; without one a new
                // inventory is started, with the given books, title and description.
                val inventoryId: String? = intent.getStringExtra(ARG_BOOK_INVENTORY_ID)
                // A null id skips the lookup. An id not found by BookInventoryService also yields
                // null, and both cases start a new inventory.
                val inventory = inventoryId?.let {
                    WRKotlinService.of(com.tencent.calvaza.bookinventoryservice.model.BookInventoryService::class.java).getBookInventory(it)
                }
                val fragment = if (inventory != null) com.tencent.calvaza.bookinventory.fragment.BookInventoryEditFragment(inventory)
                        else com.tencent.calvaza.bookinventory.fragment.BookInventoryEditFragment()
                // Books, title and description are applied to either kind of fragment, each only
                // when its extra is present.
                fragment.apply {
                    intent.getStringArrayListExtra(ARG_BOOK_IDS)?.forEach { addBook(it) }
                    intent.getStringExtra(ARG_INVENTORY_TITLE)?.let { setTitle(it) }
                    intent.getStringExtra(ARG_INVENTORY_DESC)?.let { setDescription(it) }
                }
            }
            // Same list fragment as the friends tab, opened on the today page instead.
            ARG_GOTO_READING_TODAY -> com.tencent.calvaza.book.reading.fragment.ReadingListFragment.create(
                intent.getStringExtra(ARG_BOOK_ID) ?: "",
                com.tencent.calvaza.book.reading.fragment.BaseReadingListFragment.PageType.todayPage)
            // Store type defaults to -1 when the extra is absent; createIntentForRankList always
            // writes one.
            ARG_GOTO_RANK_LIST -> com.tencent.calvaza.store.fragment.RankListFragment(
                    intent.getStringExtra(ARG_RANK_CATEGORY_ID) ?: "",
                    intent.getStringExtra(ARG_BOOK_ID) ?: "",
                    intent.getIntExtra(ARG_RANK_STORE_TYPE, -1))
            ARG_GOTO_INTEREST_BOOK -> com.tencent.calvaza.book.fragment.InterestBookFragment(intent.getStringExtra(ARG_BOOK_ID) ?: "")
            ARG_GOTO_BOOK_INVENTORY_DETAIL -> com.tencent.calvaza.bookinventory.fragment.BookInventoryDetailFragment(
                    intent.getStringExtra(ARG_BOOK_INVENTORY_ID) ?: "")
            // The starting rating defaults to 0 when absent; the request id and book id fall back
            // to empty strings.
            ARG_GOTO_ADD_RECOMMEND -> com.tencent.calvaza.review.write.fragment.WriteRecommendWebViewFragment(
                    intent.getStringExtra(ARG_REVIEW_ADD_REQUEST_ID) ?: "",
                    intent.getStringExtra(ARG_BOOK_ID) ?: "",
                    intent.getIntExtra(ARG_WRITE_RECOMMEND_RATING, 0))
            ARG_GOTO_OFFICIAL_BOOK_DETAIL -> com.tencent.calvaza.bookDetail.fragment.MpBookDetailFragment.newInstance(
                    intent.getStringExtra(ARG_BOOK_ID) ?: "")
            // A book's discussion (review) pages, opened on the tab the intent names.
            ARG_GOTO_BOOK_DISCUSSION -> com.tencent.calvaza.review.book.bookdiscussion.fragment.BookDiscussionFragment(
                    intent.getStringExtra(ARG_BOOK_ID) ?: "",
                    (intent.getSerializableExtra(ARG_BOOK_DISCUSS_PAGE) as? com.tencent.calvaza.review.book.bookdiscussion.fragment.BookDiscussionFragment.BookDiscussionPage)
                            ?: com.tencent.calvaza.review.book.bookdiscussion.fragment.BookDiscussionFragment.BookDiscussionPage.WonderfulReview)
                    .apply { prepareFuture() }
            ARG_GOTO_TOPIC_REVIEW -> com.tencent.calvaza.review.topic.fragment.TopicReviewListFragment(
                    intent.getStringExtra(ARG_TOPIC) ?: "")
            ARG_GOTO_MY_ACCOUNT -> com.tencent.calvaza.account.fragment.MyAccountFragment()
            ARG_GOTO_BOOK_STORE -> BookStoreFragment()
            // The referenced review is looked up by ARG_REVIEW_ID from SingleReviewService before
            // the fragment is built. The id is passed as read and may be null.
            ARG_GOTO_QUOTE_ARTICLE_REVIEW -> {
                val refReviewId = intent.getStringExtra(ARG_REVIEW_ID)
                val requestId: String = intent.getStringExtra(ARG_REVIEW_ADD_REQUEST_ID) ?: ""
                val refReview = WRKotlinService.of(SingleReviewService::class.java).getReviewWithoutRelated(refReviewId)
                WriteReviewFragment(requestId, refReview!!)
            }
            ARG_GOTO_BOOK_NOTES -> {
                val bookId: String = intent.getStringExtra(ARG_BOOK_ID) ?: ""
                BookNotesFragment(bookId)
            }
            // Recommend list: the list type defaults to the ordinal of ReviewPopupListType.ALL.
            // The rating-detail string is parsed with fastjson, and any exception thrown while
            // parsing becomes a null detail.
            ARG_GOTO_RECOMMEND_LIST -> {
                val bookId: String = intent.getStringExtra(ARG_BOOK_ID) ?: ""
                val jumpReviewType = intent.getIntExtra(ARG_RATING_TYPE, ReviewPopupListType.ALL.ordinal)
                val ratingDetailJsonString = intent.getStringExtra(ARG_RATING_DETAIL)
                val ratingDetail = runCatching {
                    JSON.parseObject(ratingDetailJsonString, RatingDetail::class.java)
                }.getOrNull()
                RecommendListFragment(bookId, jumpReviewType, ratingDetail)
            }
            ARG_GOTO_TIME_SETTING -> {
                TimeSettingFragment()
            }
            ARG_GOTO_WIFI_SETTING -> {
                WifiSettingFragment()
            }
            // MP detail wraps the review id with a fixed second argument. On the eink launcher,
            // this code also turns on the top status bar in setContentView.
            ARG_GOTO_MP_DETAIL -> {
                val reviewId = intent.getStringExtra(ARG_REVIEW_ID) ?: ""
                val data = MPReviewDetailConstructorData(reviewId, 16)
                StoryDetailMpFragment(data)
            }
            // The best-mark id defaults to -1, the same as createIntentForHotUnderlineList's
            // default.
            ARG_GOTO_UNDERLINE_LIST -> {
                val bookId: String = intent.getStringExtra(ARG_BOOK_ID) ?: ""
                val bestMarkContentId: Int = intent.getIntExtra(ARG_BEST_MARK_CONTENT_ID, -1)
                HotUnderlineListFragment(bookId, bestMarkContentId)
            }
            ARG_GOTO_DISCOVER -> DiscoverFragment()
            ARG_GOTO_BOOK_STORE_CATEGORY -> CategoryBookListWithMenuFragment(intent.getStringExtra(ARG_CATEGORY_ID) ?: "")
            ARG_GOTO_FRIEND_PROFILE -> {
                val userVid: String = intent.getStringExtra(ARG_USER_VID) ?: ""
                // As in ProfileFragment.handleSchemeJump: a user not stored yet is opened with only
                // its vid; the promote id names the scheme source when there is one.
                val user = WRKotlinService.of(UserService::class.java).getUserByUserVid(userVid) ?: User()
                user.setUserVid(userVid)
                // A null promote id keeps SCHEME as it is; a present one is set on it as the item
                // name.
                val promoteId = intent.getStringExtra(ARG_PROMOTE_ID)
                ProfileFragment(user, if (promoteId != null) ProfileFragment.From.SCHEME.setItemName(promoteId) else ProfileFragment.From.SCHEME)
            }
            // From defaults to SCHEME when ARG_BOOK_DETAIL_FROM is absent or not a BookDetailFrom.
            ARG_GOTO_COMIC_DETAIL -> {
                val bookId: String = intent.getStringExtra(ARG_BOOK_ID) ?: ""
                val from = (intent.getSerializableExtra(ARG_BOOK_DETAIL_FROM) as? BookDetailFrom) ?: BookDetailFrom.SCHEME
                // The promote id is written into the shared source before the fragment reads it.
                intent.getStringExtra(ARG_PROMOTE_ID)?.let { from.source.setSource(it) }
                ComicDetailFragment(bookId, from)
            }
            // ARG_LECTURE_TTS selects the mode: the TTS path reads a start position and pages, and
            // the other path reads play and gift options. ARG_LECTURE_TTS_FLAG can also turn on
            // TTS in the second path. Example: createIntentForLectureGift with ttsFlag 1 takes the
            // else path but ends with isTTS true.
            ARG_GOTO_LECTURE -> {
                val bookId: String = intent.getStringExtra(ARG_BOOK_ID) ?: ""
                val from = (intent.getSerializableExtra(ARG_LECTURE_FROM) as? BookLectureFrom) ?: BookLectureFrom.Scheme
                // The TTS screen carries a start position; Int.MIN_VALUE and -1 mean "not specified".
                val data = if (intent.getBooleanExtra(ARG_LECTURE_TTS, false)) {
                    LectureConstructorData(bookId, from,
                            intent.getIntExtra(ARG_CHAPTER_UIDS, Int.MIN_VALUE),
                            intent.getIntExtra(ARG_CHAR_POS, -1),
                            intent.getIntExtra(ARG_LECTURE_PAGE, -1),
                            intent.getIntExtra(ARG_TIPS_PAGE, -1)).apply {
                        isTTS = true
                    }
                } else {
                    LectureConstructorData(bookId, from).apply {
                        shouldPlayReviewId = intent.getStringExtra(ARG_REVIEW_ID) ?: ""
                        // Set only by createIntentForLectureGift (scheme links); absent extras
                        // keep the defaults.
                        userVid = intent.getStringExtra(ARG_USER_VID) ?: ""
                        isMp = intent.getBooleanExtra(ARG_LECTURE_MP, false)
                        isLectureGift = intent.getBooleanExtra(ARG_LECTURE_GIFT, false)
                        isTTS = intent.getIntExtra(ARG_LECTURE_TTS_FLAG, 0) == 1
                    }
                }
                BookLectureFragment(data)
            }
            // Defaults when the extras are absent: buy options expanded, coupon not expanded.
            ARG_GOTO_MEMBER_CARD -> MemberCardFragment(
                intent.getBooleanExtra(ARG_MEMBER_CARD_EXPAND_BUY_OPTIONS, true),
                intent.getBooleanExtra(ARG_MEMBER_CARD_EXPAND_COUPON, false))
            ARG_GOTO_READ_TIME_EXCHANGE -> ReadTimeExchangeFragment()
            ARG_GOTO_INVITE_FRIEND -> InviteFriendFragment()
            // The group-buy screen knows its card by collageId; the product comes with the card.
            ARG_GOTO_COLLAGE_CARD -> MemberShipCollageFragment("",
                intent.getStringExtra(ARG_COLLAGE_ID),
                intent.getBooleanExtra(ARG_COLLAGE_NEED_BUY, false))
            // createIntentForWHPlayer writes chapter and char position only when they are
            // non-null. This branch reads them back with -1, and any negative value becomes null.
            // Example: no chapter extra gives -1 and then null; chapter 12 stays 12.
            ARG_GOTO_WH_PLAYER -> {
                val bookId = intent.getStringExtra(ARG_BOOK_ID) ?: ""
                val initChapterUid: Int? = intent.getIntExtra(ARG_CHAPTER_UIDS, -1).run { if (this < 0) null else this }
                val initCharPos: Int? = intent.getIntExtra(ARG_CHAR_POS, -1).run { if (this < 0) null else this }
                // Null unless the intent carries ARG_FROM_CHAPTER_UID.
                val data: WHPlayerTipsData? = readPlayerTipsData(intent)

                WHPlayerFragment(bookId,
                    initChapterUid, initCharPos, data)
            }
            else -> {
                // Any unknown code, including 0 when ARG_GOTO_FRAGMENT is absent, lands here. A
                // logged-in account whose openid differs from the empty string gets the book
                // store. Otherwise the same wifi-guide check as the login branch applies, then a
                // login screen with no follow-up intent.
                val currentLoginAccount = AccountManager.instance.currentLoginAccount
                if (currentLoginAccount != null && currentLoginAccount.openid != "") {
                    BookStoreFragment()
                } else if (ModuleContext.isEinkLauncher() && !(DeviceInfoDeviceStorage.guideWifi.let { guideWifi ->
                        JSON.parseObject(KVDeviceRelatedStorage(guideWifi.prefix + guideWifi.prefKey).value, Boolean::class.java)
                            ?: guideWifi.defaultValue
                    } as Boolean)) {
                    WifiGuideFragment()
                } else {
                    LoginFragment()
                }
            }
        }.apply {
            // Adds the fragment to the container, using its class simple name as both tag and
            // back-stack name. commit() schedules the transaction, so it runs after this method
            // returns.
            supportFragmentManager.beginTransaction()
                .add(this@CalvaZaFragmentActivity.contextViewId, this, javaClass.simpleName)
                .addToBackStack(javaClass.simpleName)
                .commit()
        }
    }

    /**
     * Sets the reader's page size only once. It runs only when the storage singleton exists and
     * its pageWidth is still 0, using the usable screen width and height for the current
     * orientation. Example: a width of 0 gets the screen size; a non-zero width is left as it is.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ReaderSQLiteStorage.sharedInstance()?.takeIf { it.setting.pageWidth == 0 }?.run {
            updatePageWidthHeight(resources.configuration.orientation, Size(QMUIDisplayHelper.getUsefulScreenWidth(this@CalvaZaFragmentActivity), QMUIDisplayHelper.getUsefulScreenHeight(this@CalvaZaFragmentActivity)))
        }
    }

    override fun onResume() {
        super.onResume()
        if (ModuleContext.isEinkLauncher()) {
            // On the eink launcher only, full screen is re-applied on every resume.
            changeToFullScreen(window)
        }
        if (AccountManager.hasLoginAccount()) {
            // Wake time in epoch milliseconds, recorded only when an account is logged in.
            AccountSettingManager.instance.lastWakeTime = System.currentTimeMillis()
        }
        // Loads the crash record asynchronously. When one exists, appStopByCrash is cleared and
        // the record saved back, so each resume marks the app as not stopped by a crash. Read
        // errors go to the empty handler and are dropped.
        CrashInfoUtil.getInfoAsync("CrashInfo", CrashInfo::class.java).subscribe({ info ->
            info?.run {
                appStopByCrash = false
                CrashInfoUtil.setInfo("CrashInfo", this)
            }
        }, {})
        // Checks device storage on every resume, passing this activity as context.
        DeviceStorageMonitor.checkStorage(this@CalvaZaFragmentActivity)
    }

    /**
     * Runs only on vivo devices from Android 8.1 (O_MR1) up. It reaches the window manager's
     * mGlobal by reflection and calls findViewLocked with the decor view and true. When that call
     * fails with an IllegalArgumentException cause, the decor view is logged as not attached and
     * Activity.mWindowAdded is reset to false.
     */
    @SuppressLint("SoonBlockedPrivateApi")
    override fun onPostResume() {
        super.onPostResume()
        if (QMUIDeviceHelper.isVivo() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {

            val window = window
            val windowManager = windowManager
            // Either one may be null before a window exists; the method then does nothing.
            if (window == null || windowManager == null) {
                return
            }
            WRLog.log(Log.INFO, TAG, "current Fragment $currentFragment"
                    + "decorView:" + window.decorView)
            try {
                // mGlobal and findViewLocked are private framework members, reached only by
                // reflection; the lint suppression above covers this.
                val mGlobalField = windowManager.javaClass.getDeclaredField("mGlobal")
                mGlobalField.isAccessible = true
                val mGlobal = mGlobalField.get(windowManager)
                val methods = mGlobal.javaClass.declaredMethods
                for (method in methods) {
                    if (method.name == "findViewLocked") {
                        method.isAccessible = true
                        // Called through Method.invoke, so a failure inside findViewLocked arrives
                        // wrapped, with the real exception as its cause.
                        method.invoke(mGlobal, window.decorView, true)
                        WRLog.log(Log.INFO, TAG, "findViewLocked")
                    }
                }
            } catch (e: Exception) {
                // Only an IllegalArgumentException cause takes the reset path; any other failure
                // is only logged below.
                if (e.cause is IllegalArgumentException) {
                    WRLog.log(Log.ERROR, TAG, "decor view not attach manager")
                    try {
                        val activityWindowAddField = Activity::class.java.getDeclaredField("mWindowAdded")
                        activityWindowAddField.isAccessible = true
                        val mVisibleFromClientField = Activity::class.java.getDeclaredField("mVisibleFromClient")
                        mVisibleFromClientField.isAccessible = true
                        // Cleared only while it is true. mVisibleFromClient is read for the log
                        // but never changed.
                        val mWindowAdded = activityWindowAddField.get(this) as Boolean
                        if (mWindowAdded) {
                            activityWindowAddField.set(this, false)
                        }
                        WRLog.log(Log.INFO, TAG, "mWindowAdd " + activityWindowAddField.get(this) + " mVisibleFromClient " + mVisibleFromClientField.get(this))
                    } catch (e1: Exception) {
                        WRLog.log(Log.ERROR, TAG, "get activity field error", e)
                    }

                }
                // Logged for both kinds of failure, after any reset attempt.
                WRLog.log(Log.ERROR, TAG, "get window Manager error", e)
            }
        }
    }

    /**
     * Any exception thrown while dispatching is caught, and the touch is reported as not consumed
     * (false) instead of propagating.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return try {
            super.dispatchTouchEvent(ev)
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Two overloads with identical bodies, picked by the smart-cast type in the review callbacks.
     * Each copies the like and weekly flags onto the review fragment, then starts it from the
     * calling fragment.
     */
    private fun gotoReviewDetailFragment(callFragment: CalvaZaFragment, fragment: BaseReviewRichDetailFragment, isAddLike: Boolean, isFromWeekly: Boolean) {
        fragment.shouldAddLike = isAddLike
        fragment.fromWeekly = isFromWeekly
        callFragment.startFragment(fragment)
    }

    private fun gotoReviewDetailFragment(callFragment: CalvaZaFragment, fragment: ReviewDetailFragment, isAddLike: Boolean, isFromWeekly: Boolean) {
        fragment.shouldAddLike = isAddLike
        fragment.fromWeekly = isFromWeekly
        callFragment.startFragment(fragment)
    }

    /**
     * Holds the Intent contract: destination codes, extra keys, exit animation values and the
     * builders. The builders write the same keys that initializeFragment reads, so a key changed
     * on only one side makes that branch quietly use its default.
     */
    companion object {
        /**
         * Public key of the destination code; setContentView also reads it to decide the top
         * status bar.
         */
        const val ARG_GOTO_FRAGMENT = "ARG_GO_TO_FRAGMENT"
        /**
         * Destination codes are private Ints matched by initializeFragment's when block. Each must
         * be distinct, and none may be 0, because 0 is what a missing code reads as and it selects
         * the else branch.
         */
        private const val ARG_GOTO_UNDERLINE_LIST = 38
        private const val ARG_GOTO_REVIEW_DETAIL = 4
        private const val ARG_GOTO_QUOTE_ARTICLE_REVIEW = 21
        private const val ARG_GOTO_FAKE_SCREEN = 1
        private const val ARG_GOTO_BOOK_SELECT_CHAPTERS = 3
        private const val ARG_GOTO_BOOK_STORE = 11
        private const val ARG_GOTO_BOOK_SHELF = 5
        private const val ARG_GOTO_BOOK_NOTES = 27
        private const val ARG_GOTO_SEARCH = 13
        private const val ARG_GOTO_HOME_FRAGMENT = 32
        private const val ARG_GOTO_SEARCH_AUTHOR = 29
        private const val ARG_GOTO_FEED_BACK = 10
        private const val ARG_GOTO_ME = 12
        private const val ARG_GOTO_BOOK_GIFT = 71
        private const val ARG_GOTO_BOOK_GIFT_DETAIL = 72
        /**
         * Extra keys for the gift destinations sit among the codes; they are extra names, not
         * codes.
         */
        private const val ARG_BOOK_GIFT_FROM = "ARG_BOOK_GIFT_FROM"
        private const val ARG_GIFT_ID = "ARG_GIFT_ID"
        private const val ARG_GOTO_MY_NOTIFICATION = 99
        private const val ARG_GOTO_FM = 48
        private const val ARG_GOTO_FM_USER = 49
        private const val ARG_GOTO_SELECT_FRIEND = 50
        private const val ARG_GOTO_CHAT = 18
        private const val ARG_GOTO_WEBVIEW_EXPLORER = 8
        private const val ARG_GOTO_LOGIN = 6
        private const val ARG_GOTO_RECOMMEND_LIST = 37
        private const val ARG_GOTO_DISCOVER = 36
        private const val ARG_GOTO_MP_DETAIL = 39
        private const val ARG_GOTO_WIFI_SETTING = 35
        private const val ARG_GOTO_TIME_SETTING = 34
        private const val ARG_GOTO_WH_PLAYER = 40
        private const val ARG_GOTO_READING_FRIEND = 41
        private const val ARG_GOTO_FRIEND_LISTENING = 42
        private const val ARG_GOTO_SIMPLE_READING_FRIEND = 43
        private const val ARG_GOTO_MEMBER_CARD = 44
        private const val ARG_GOTO_READ_TIME_EXCHANGE = 45
        private const val ARG_GOTO_COLLAGE_CARD = 46
        private const val ARG_GOTO_INVITE_FRIEND = 47
        private const val ARG_COLLAGE_ID = "ARG_COLLAGE_ID"
        private const val ARG_COLLAGE_NEED_BUY = "ARG_COLLAGE_NEED_BUY"
        private const val ARG_MEMBER_CARD_EXPAND_BUY_OPTIONS = "ARG_MEMBER_CARD_EXPAND_BUY_OPTIONS"
        private const val ARG_MEMBER_CARD_EXPAND_COUPON = "ARG_MEMBER_CARD_EXPAND_COUPON"
        private const val ARG_GOTO_BOOK_STORE_CATEGORY = 61
        private const val ARG_GOTO_FRIEND_PROFILE = 62
        private const val ARG_GOTO_COMIC_DETAIL = 63
        private const val ARG_GOTO_LECTURE = 64
        private const val ARG_GOTO_BOOK_INVENTORY_EDIT = 81
        private const val ARG_GOTO_BOOK_INVENTORY_DETAIL = 82
        private const val ARG_GOTO_ADD_RECOMMEND = 83
        private const val ARG_GOTO_OFFICIAL_BOOK_DETAIL = 84
        private const val ARG_GOTO_READING_TODAY = 95
        private const val ARG_GOTO_RANK_LIST = 96
        private const val ARG_GOTO_INTEREST_BOOK = 97
        private const val ARG_GOTO_OFFICIAL_ARTICLE = 98
        private const val ARG_OFFICIAL_ARTICLE_BACK_TO_WECHAT = "ARG_OFFICIAL_ARTICLE_BACK_TO_WECHAT"
        private const val ARG_RANK_CATEGORY_ID = "ARG_RANK_CATEGORY_ID"
        private const val ARG_RANK_STORE_TYPE = "ARG_RANK_STORE_TYPE"
        private const val ARG_GOTO_BOOK_DISCUSSION = 85
        private const val ARG_GOTO_TOPIC_REVIEW = 86
        private const val ARG_GOTO_MY_ACCOUNT = 87
        private const val ARG_TOPIC = "ARG_TOPIC"
        private const val ARG_BOOK_INVENTORY_ID = "ARG_BOOK_INVENTORY_ID"
        private const val ARG_BOOK_IDS = "ARG_BOOK_IDS"
        private const val ARG_INVENTORY_TITLE = "ARG_INVENTORY_TITLE"
        private const val ARG_INVENTORY_DESC = "ARG_INVENTORY_DESC"
        private const val ARG_CATEGORY_ID = "ARG_CATEGORY_ID"
        private const val ARG_PROMOTE_ID = "ARG_PROMOTE_ID"
        private const val ARG_BOOK_DETAIL_FROM = "ARG_BOOK_DETAIL_FROM"
        private const val ARG_LECTURE_FROM = "ARG_LECTURE_FROM"
        private const val ARG_LECTURE_TTS = "ARG_LECTURE_TTS"
        private const val ARG_LECTURE_PAGE = "ARG_LECTURE_PAGE"
        private const val ARG_LECTURE_MP = "ARG_LECTURE_MP"
        private const val ARG_LECTURE_GIFT = "ARG_LECTURE_GIFT"
        private const val ARG_LECTURE_TTS_FLAG = "ARG_LECTURE_TTS_FLAG"
        private const val ARG_READING_FROM = "ARG_READING_FROM"

        private const val ARG_HOME_TYPE = "ARG_HOME_TYPE"

        private const val ARG_SEARCH_BOOK_ID = "ARG_SEARCH_BOOK_ID"
        private const val ARG_SEARCH_AUTHOR = "ARG_SEARCH_AUTHOR"
        private const val ARG_SEARCH_AUTHOR_VID = "ARG_SEARCH_AUTHOR_VID"
        private const val ARG_KEYWORD = "ARG_KEYWORD"

        private const val ARG_FROM = "ARG_FROM"

        private const val ARG_REVIEW_ADD_REQUEST_ID = "ARG_REVIEW_ADD_REQUEST_ID"
        private const val ARG_REVIEW_LIST_TYPE = "ARG_REVIEW_LIST_TYPE"
        private const val ARG_REVIEW_PUSH_ACTION = "ARG_REVIEW_PUSH_ACTION"

        private const val ARG_REVIEW_ID = "ARG_REVIEW_ID"
        private const val ARG_REVIEW_TYPE = "ARG_REVIEW_TYPE"
        private const val ARG_COMMENT_ID = "ARG_COMMENT_ID"
        private const val ARG_TOAST_DELETE = "ARG_TOAST_DELETE"
        private const val ARG_REVIEW_ADD_LIKE = "ARG_REVIEW_ADD_LIKE"
        private const val ARG_REVIEW_IS_FROM_WEEKLY = "ARG_REVIEW_IS_FROM_WEEKLY"
        private const val ARG_REVIEW_BELONG_BOOK_ID = "review_belong_book_Id"


        private const val ARG_BOOK_ID = "ARG_BOOK_ID"
        private const val ARG_CHAPTER_UIDS = "ARG_CHAPTER_UIDS"
        private const val ARG_CHAR_POS = "ARG_CHAR_POS"
        private const val ARG_CHAPTER_PRICE = "ARG_CHAPTER_PRICE"
        private const val ARG_BOOK_TYPE = "ARG_BOOK_TYPE"

        private const val ARG_BOOK_REVIEW_LIST_TITLE = "ARG_BOOK_REVIEW_LIST_TITLE"
        private const val ARG_BOOK_REVIEW_POS = "ARG_BOOK_REVIEW_POS"
        private const val ARG_BOOK_REVIEW_LIST_SCROLL_TO_THE_NEARLY_POS = "ARG_BOOK_REVIEW_LIST_SCROLL_TO_THE_NEARLY_POS"

        private const val ARG_BOOK_DISCUSS_PAGE = "ARG_BOOK_DISCUSS_PAGE"
        /**
         * Keys for WHPlayerTipsData, named in lower camel case. ARG_TIPS_PAGE is also the TTS page
         * key, so the player and lecture destinations share it.
         */
        private const val ARG_FROM_CHAPTER_UID = "fromChapterUid"
        private const val ARG_FROM_CHAR_POS = "fromCharPos"
        private const val ARG_NEED_TIP = "needTips"
        private const val ARG_TIPS_PAGE = "tipsPage"
        private const val ARG_FROM_REVIEW_ID = "fromReviewId"
        private const val ARG_MP_INDEX = "mpIndex"

        private const val ARG_BOOK_REVIEW_CHAPTERIDX = "ARG_BOOK_REVIEW_CHAPTERIDX"
        private const val ARG_BOOK_REVIEW_CHAPTERUID = "ARG_BOOK_REVIEW_CHAPTERUID"

        private const val ARG_WEBVIEW_URL = "ARG_WEBVIEW_URL"
        private const val ARG_WEBVIEW_TITLE = "ARG_WEBVIEW_TITLE"
        private const val ARG_WEBVIEW_DECODE = "ARG_WEBVIEW_DECODE"
        /**
         * Written as a String by createIntentForFakeScreen and as a Boolean by
         * createIntentForWebView.
         */
        private const val ARG_FROM_SCHEME = "ARG_FROM_SCHEME"
        private const val ARG_FROM_BLOCK_OVERRIDE_URL = "ARG_FROM_BLOCK_OVERRIDE_URL"

        private const val ARG_BEST_MARK_CONTENT_ID = "ARG_BEST_MARK_CONTENT_ID"

        private const val ARG_REVIEW_STYLE = "ARG_REVIEW_STYLE"

        private const val ARG_COVER_URL = "ARG_COVER_URL"
        private const val ARG_FROM_ASSET_FILE = "ARG_FROM_ASSET_FILE"

        private const val ARG_RATING_TYPE = "ARG_RATING_TYPE"

        private const val ARG_RATING_DETAIL = "ARG_RATING_DETAIL"
        private const val ARG_WRITE_RECOMMEND_RATING = "ARG_WRITE_RECOMMEND_RATING"

        private const val ARG_REVIEW_HAS_HTML_CONTENT = "ARG_REVIEW_HAS_HTML_CONTENT"

        private const val ARG_REVIEW_IS_BOOK_AUTHOR = "ARG_REVIEW_IS_BOOK_AUTHOR"

        private const val ARG_EXIT_ANIMATION = "ARG_EXIT_ANIMATION"
        /**
         * Public user vid key, read by the chat, FM user, profile and lecture branches.
         */
        const val ARG_USER_VID = "ARG_USER_VID"
        /**
         * Holds the Parcelable Intent handed to LoginFragment as gotoAfterLogin.
         */
        private const val ARG_GOTO_INTENT = "ARG_GOTO_INTENT"

        /**
         * Boolean key; when absent it reads as true, so only an explicit false skips the login
         * redirect.
         */
        private const val ARG_NEED_LOGIN = "ARG_NEED_LOGIN"


        private const val ARG_REVIEW_LIST_TYPE_DEFAULT = 0
        private const val ARG_REVIEW_LIST_TYPE_SCROLL_TO_CHAPTER_UID = 2
        private const val ARG_REVIEW_LIST_TYPE_SCROLL_TO_THE_NEARLY_POSITION = 3

        /**
         * Exit animation types that paddingIntentWithExitAnimation writes under
         * ARG_EXIT_ANIMATION.
         */
        const val EXIT_ANIMATION_DEFAULT = 0
        const val EXIT_ANIMATION_SLIDE_LEFT = 1
        const val EXIT_ANIMATION_SLIDE_RIGHT = 2
        const val EXIT_ANIMATION_SCALE = 3
        const val EXIT_ANIMATION_SLIDE_UP = 4

        /**
         * assetFile may be null; the fake-screen branch then reads null back for it.
         */
        fun createIntentForFakeScreen(context: Context, adInfo: ScreenADInfo, assetFile: String? = null): Intent {
            return Intent(context, CalvaZaFragmentActivity::class.java).apply {
                putExtra(ARG_GOTO_FRAGMENT, ARG_GOTO_FAKE_SCREEN)
                putExtra(ARG_COVER_URL, adInfo.cover)
                putExtra(ARG_FROM_SCHEME, adInfo.schema)
                putExtra(ARG_FROM_ASSET_FILE, assetFile)
            }
        }

        @JvmStatic
        fun createIntentForBookStore(context: Context?): Intent {
            return Intent(context, CalvaZaFragmentActivity::class.java).apply {
                putExtra(ARG_GOTO_FRAGMENT, ARG_GOTO_BOOK_STORE)
            }
        }

        @JvmStatic
        fun createIntentForBookNotes(context: Context?, bookId: String?): Intent {
            return Intent(context, CalvaZaFragmentActivity::class.java).apply {
                putExtra(ARG_GOTO_FRAGMENT, ARG_GOTO_BOOK_NOTES)
                putExtra(ARG_BOOK_ID, bookId)
            }
        }

        /**
         * The keyword may be null. With no ARG_SEARCH_BOOK_ID, the search branch then opens the
         * plain search.
         */
        @JvmStatic
        fun createIntentForSearchFragment(context: Context?, keyword: String?): Intent {
            return Intent(context, CalvaZaFragmentActivity::class.java).apply {
                putExtra(ARG_GOTO_FRAGMENT, ARG_GOTO_SEARCH)
                putExtra(ARG_KEYWORD, keyword)
            }
        }

        /**
         * Uses ARG_GOTO_SEARCH_AUTHOR, not ARG_GOTO_SEARCH, so the book id under
         * ARG_SEARCH_BOOK_ID goes to the author search rather than the author's-more-books search.
         */
        @JvmStatic
        fun createIntentForSearchFragmentForAuthor(context: Context?, author: String?,
                                                   authorVid: String?,
                                                   bookId: String?): Intent {
            return Intent(context, CalvaZaFragmentActivity::class.java).apply {
                putExtra(ARG_GOTO_FRAGMENT, ARG_GOTO_SEARCH_AUTHOR)
                putExtra(ARG_SEARCH_AUTHOR, author)
                putExtra(ARG_SEARCH_AUTHOR_VID, authorVid)
                putExtra(ARG_SEARCH_BOOK_ID, bookId)
            }
        }

        @JvmStatic
        fun createIntentForFeedback(context: Context?): Intent {
            return Intent(context, CalvaZaFragmentActivity::class.java).apply {
                putExtra(ARG_GOTO_FRAGMENT, ARG_GOTO_FEED_BACK)
            }
        }

        @JvmStatic
        fun createIntentForReadingFriend(context: Context?, bookId: String): Intent {
            return Intent(context, CalvaZaFragmentActivity::class.java).apply {
                putExtra(ARG_GOTO_FRAGMENT, ARG_GOTO_READING_FRIEND)
                putExtra(ARG_BOOK_ID, bookId)
            }
        }

        @JvmStatic
        fun createIntentForFriendListening(context: Context?, bookId: String): Intent {
            return Intent(context, CalvaZaFragmentActivity::class.java).apply {
                putExtra(ARG_GOTO_FRAGMENT, ARG_GOTO_FRIEND_LISTENING)
                putExtra(ARG_BOOK_ID, bookId)
            }
        }

        /**
         * The enum is stored as a Serializable; the branch falls back to OTHER when the extra is
         * not a From.
         */
        @JvmStatic
        fun createIntentForSimpleReadingFriend(context: Context?, bookId: String,
                                               from: com.tencent.calvaza.book.reading.fragment.SimpleReadingListFragment.From): Intent {
            return Intent(context, CalvaZaFragmentActivity::class.java).apply {
                putExtra(ARG_GOTO_FRAGMENT, ARG_GOTO_SIMPLE_READING_FRIEND)
                putExtra(ARG_BOOK_ID, bookId)
                putExtra(ARG_READING_FROM, from)
            }
        }

        @JvmStatic
        fun createIntentForMe(context: Context?): Intent {
            return Intent(context, CalvaZaFragmentActivity::class.java).apply {
                putExtra(ARG_GOTO_FRAGMENT, ARG_GOTO_ME)
            }
        }

        /** The gift page of a book, opened from the given entry. */
        @JvmStatic
        fun createIntentForBookGiftFragment(context: Context?, bookId: String, from: com.tencent.calvaza.gift.model.BookGiftFrom): Intent {
            return Intent(context, CalvaZaFragmentActivity::class.java).apply {
                putExtra(ARG_GOTO_FRAGMENT, ARG_GOTO_BOOK_GIFT)
                putExtra(ARG_BOOK_ID, bookId)
                putExtra(ARG_BOOK_GIFT_FROM, from)
            }
        }

        /** The detail page of a gift. */
        @JvmStatic
        fun createIntentForBookGiftDetailFragment(context: Context?, giftId: String): Intent {
            return Intent(context, CalvaZaFragmentActivity::class.java).apply {
                putExtra(ARG_GOTO_FRAGMENT, ARG_GOTO_BOOK_GIFT_DETAIL)
                putExtra(ARG_GIFT_ID, giftId)
            }
        }

        /** The current user's notification list (read items folded). */
        @JvmStatic
        fun createIntentForMyNotification(context: Context?): Intent {
            return Intent(context, CalvaZaFragmentActivity::class.java).apply {
                putExtra(ARG_GOTO_FRAGMENT, ARG_GOTO_MY_NOTIFICATION)
            }
        }

        /**
         * A friend picker started for a result: RESULT_OK with the chosen friend's vid under
         * WRSelectFriendFragment.RESULT_USER_VID.
         */
        @JvmStatic
        fun createIntentForSelectFriend(context: Context?): Intent {
            return Intent(context, CalvaZaFragmentActivity::class.java).apply {
                putExtra(ARG_GOTO_FRAGMENT, ARG_GOTO_SELECT_FRIEND)
            }
        }

        /** The FM page (FMScheme without an account); reviewId is the review the scheme names. */
        @JvmStatic
        fun createIntentForFM(context: Context?, reviewId: String?): Intent {
            return Intent(context, CalvaZaFragmentActivity::class.java).apply {
                putExtra(ARG_GOTO_FRAGMENT, ARG_GOTO_FM)
                putExtra(ARG_REVIEW_ID, reviewId)
            }
        }

        /** A user's FM page (FMScheme without an account). */
        @JvmStatic
        fun createIntentForFMUser(context: Context?, userVid: String?): Intent {
            return Intent(context, CalvaZaFragmentActivity::class.java).apply {
                putExtra(ARG_GOTO_FRAGMENT, ARG_GOTO_FM_USER)
                putExtra(ARG_USER_VID, userVid)
            }
        }

        @JvmStatic
        fun createIntentForChat(context: Context?, userVid: String?): Intent {
            return Intent(context, CalvaZaFragmentActivity::class.java).apply {
                putExtra(ARG_GOTO_FRAGMENT, ARG_GOTO_CHAT)
                putExtra(ARG_USER_VID, userVid)
            }
        }

        @JvmStatic
        fun createIntentForLogin(context: Context?): Intent {
            return Intent(context, CalvaZaFragmentActivity::class.java).apply {
                putExtra(ARG_GOTO_FRAGMENT, ARG_GOTO_LOGIN)
            }
        }

        /**
         * Builds on the plain login intent and adds the follow-up Intent as a Parcelable; null is
         * accepted and read back as null.
         */
        @JvmStatic
        fun createIntentForLogin(context: Context?, gotoAfterLogin: Intent?): Intent {
            return createIntentForLogin(context).apply {
                putExtra(ARG_GOTO_INTENT, gotoAfterLogin)
            }
        }

        @JvmStatic
        fun createIntentForHomeFragment(context: Context?, homeType: Int = 1): Intent {
            return Intent(context, CalvaZaFragmentActivity::class.java).apply {
                putExtra(ARG_GOTO_FRAGMENT, ARG_GOTO_HOME_FRAGMENT)
                putExtra(ARG_HOME_TYPE, homeType)
            }
        }

        /**
         * chapterUids is written as an int array, under the key that the TTS and player intents
         * use for a single Int.
         */
        @JvmStatic
        fun createIntentForSelectChapterPayFragment(context: Context?, bookId: String?,
                                                    chapterUids: IntArray?,
                                                    price: Float, type: Int): Intent {
            return Intent(context, CalvaZaFragmentActivity::class.java).apply {
                putExtra(ARG_GOTO_FRAGMENT, ARG_GOTO_BOOK_SELECT_CHAPTERS)
                putExtra(ARG_BOOK_ID, bookId)
                putExtra(ARG_CHAPTER_UIDS, chapterUids)
                putExtra(ARG_CHAPTER_PRICE, price)
                putExtra(ARG_BOOK_TYPE, type)
            }
        }

        /**
         * Leaves decode, need-login and block-override unset, so the branch uses true, true and
         * false for them.
         */
        @JvmStatic
        fun createIntentForWebView(context: Context?, url: String?, title: String?,
                                   fromScheme: Boolean): Intent {
            return Intent(context, CalvaZaFragmentActivity::class.java).apply {
                putExtra(ARG_GOTO_FRAGMENT, ARG_GOTO_WEBVIEW_EXPLORER)
                putExtra(ARG_WEBVIEW_URL, url)
                putExtra(ARG_WEBVIEW_TITLE, title)
                putExtra(ARG_FROM_SCHEME, fromScheme)
            }
        }

        fun createIntentForNoDecodeWebView(context: Context?, url: String?, title: String?, blockOverrideUrl: Boolean = false): Intent {
            return createIntentForWebView(context, url, title, false).apply {
                putExtra(ARG_NEED_LOGIN, false)
                putExtra(ARG_WEBVIEW_DECODE, false)
                putExtra(ARG_FROM_BLOCK_OVERRIDE_URL, blockOverrideUrl)
            }
        }

        /**
         * RatingDetail is passed as a fastjson string. A null detail is written as an empty
         * string, which the branch parses inside runCatching.
         */
        fun createIntentForRecommendList(context: Context, bookId: String, jumpReviewType: Int, ratingDetail: RatingDetail?): Intent {
            return Intent(context, CalvaZaFragmentActivity::class.java).apply {
                putExtra(ARG_GOTO_FRAGMENT, ARG_GOTO_RECOMMEND_LIST)
                putExtra(ARG_BOOK_ID, bookId)
                putExtra(ARG_RATING_DETAIL, if(ratingDetail == null) "" else JSON.toJSONString(ratingDetail))
                putExtra(ARG_RATING_TYPE, jumpReviewType)
            }
        }

        /**
         * The article of an official account at articleUrl (OfficialArticleDetailFragment);
         * backToWechat goes to the fragment's constructor.
         */
        @JvmStatic
        fun createIntentForOfficialArticle(context: Context?, articleUrl: String?, backToWechat: Boolean): Intent {
            return Intent(context, CalvaZaFragmentActivity::class.java).apply {
                putExtra(ARG_GOTO_FRAGMENT, ARG_GOTO_OFFICIAL_ARTICLE)
                putExtra(ARG_WEBVIEW_URL, articleUrl)
                putExtra(ARG_OFFICIAL_ARTICLE_BACK_TO_WECHAT, backToWechat)
            }
        }

        @JvmStatic
        fun createIntentForMpContent(context: Context, reviewId: String): Intent {
            return Intent(context, CalvaZaFragmentActivity::class.java).apply {
                putExtra(ARG_GOTO_FRAGMENT, ARG_GOTO_MP_DETAIL)
                putExtra(ARG_REVIEW_ID, reviewId)
            }
        }

        fun createIntentForTimeSetting(context: Context): Intent {
            return Intent(context, CalvaZaFragmentActivity::class.java).apply {
                putExtra(ARG_GOTO_FRAGMENT, ARG_GOTO_TIME_SETTING)
            }
        }

        fun createIntentForWifiSetting(context: Context): Intent {
            return Intent(context, CalvaZaFragmentActivity::class.java).apply {
                putExtra(ARG_GOTO_FRAGMENT, ARG_GOTO_WIFI_SETTING)
            }
        }

        /**
         * The member card screen; the two flags go to MemberCardFragment's constructor.
         */
        @JvmStatic
        fun createIntentForMemberCard(context: Context?, expandBuyOptions: Boolean, needAutoExpandCoupon: Boolean): Intent {
            return Intent(context, CalvaZaFragmentActivity::class.java).apply {
                putExtra(ARG_GOTO_FRAGMENT, ARG_GOTO_MEMBER_CARD)
                putExtra(ARG_MEMBER_CARD_EXPAND_BUY_OPTIONS, expandBuyOptions)
                putExtra(ARG_MEMBER_CARD_EXPAND_COUPON, needAutoExpandCoupon)
            }
        }

        /** The group-buy screen of [collageId]; [needBuyAfterShow] opens the buy step once shown. */
        @JvmStatic
        fun createIntentForCollageCard(context: Context?, collageId: String?, needBuyAfterShow: Boolean): Intent {
            return Intent(context, CalvaZaFragmentActivity::class.java).apply {
                putExtra(ARG_GOTO_FRAGMENT, ARG_GOTO_COLLAGE_CARD)
                putExtra(ARG_COLLAGE_ID, collageId)
                putExtra(ARG_COLLAGE_NEED_BUY, needBuyAfterShow)
            }
        }

        /** The invite-friends screen (InviteFriendFragment) in a fresh activity. */
        @JvmStatic
        fun createIntentForInviteFriend(context: Context?): Intent {
            return Intent(context, CalvaZaFragmentActivity::class.java).apply {
                putExtra(ARG_GOTO_FRAGMENT, ARG_GOTO_INVITE_FRIEND)
            }
        }

        /**
         * The home screen on its story (discover) tab: where a screen opened alone goes back to
         * when it is the last page.
         */
        @JvmStatic
        fun createIntentForHomeStory(context: Context?): Intent =
                createIntentForHomeFragment(context, HomeFragment.HomeType.Discover.ordinal)

        @JvmStatic
        fun createIntentForReadTimeExchangeFragment(context: Context?): Intent {
            return Intent(context, CalvaZaFragmentActivity::class.java).apply {
                putExtra(ARG_GOTO_FRAGMENT, ARG_GOTO_READ_TIME_EXCHANGE)
            }
        }

        /**
         * The shelf tab's own screen.
         */
        @JvmStatic
        fun createIntentForShelf(context: Context?): Intent {
            return Intent(context, CalvaZaFragmentActivity::class.java).apply {
                putExtra(ARG_GOTO_FRAGMENT, ARG_GOTO_BOOK_SHELF)
            }
        }

        @JvmStatic
        fun createIntentForBookStoreCategory(context: Context?, categoryId: String): Intent {
            return Intent(context, CalvaZaFragmentActivity::class.java).apply {
                putExtra(ARG_GOTO_FRAGMENT, ARG_GOTO_BOOK_STORE_CATEGORY)
                putExtra(ARG_CATEGORY_ID, categoryId)
            }
        }

        /**
         * A user's profile; promoteId (may be null) names the scheme source.
         */
        @JvmStatic
        fun createIntentForFriendProfile(context: Context?, userVid: String, promoteId: String?): Intent {
            return Intent(context, CalvaZaFragmentActivity::class.java).apply {
                putExtra(ARG_GOTO_FRAGMENT, ARG_GOTO_FRIEND_PROFILE)
                putExtra(ARG_USER_VID, userVid)
                putExtra(ARG_PROMOTE_ID, promoteId)
            }
        }

        /**
         * promoteId may be null. The from value is stored as a Serializable and read back with a
         * SCHEME fallback.
         */
        @JvmStatic
        fun createIntentForComicDetailFromScheme(context: Context?, bookId: String, promoteId: String?, from: BookDetailFrom): Intent {
            return Intent(context, CalvaZaFragmentActivity::class.java).apply {
                putExtra(ARG_GOTO_FRAGMENT, ARG_GOTO_COMIC_DETAIL)
                putExtra(ARG_BOOK_ID, bookId)
                putExtra(ARG_PROMOTE_ID, promoteId)
                putExtra(ARG_BOOK_DETAIL_FROM, from)
            }
        }

        /**
         * The lecture screen of a book; reviewId, when not empty, is the lecture to play.
         */
        @JvmStatic
        fun createIntentForLecture(context: Context?, bookId: String, reviewId: String?, from: BookLectureFrom): Intent {
            return Intent(context, CalvaZaFragmentActivity::class.java).apply {
                putExtra(ARG_GOTO_FRAGMENT, ARG_GOTO_LECTURE)
                putExtra(ARG_BOOK_ID, bookId)
                putExtra(ARG_REVIEW_ID, reviewId)
                putExtra(ARG_LECTURE_FROM, from)
            }
        }

        /**
         * The lecture screen opened by a scheme link from outside this activity: as
         * createIntentForLecture, with the lecturer userVid, an article's lectures when isMp, the
         * gift flow when lectureGift, and text-to-speech when ttsFlag is 1.
         */
        @JvmStatic
        fun createIntentForLectureGift(context: Context?, bookId: String, reviewId: String?, isMp: Boolean, userVid: String,
                                       from: BookLectureFrom, lectureGift: Boolean, ttsFlag: Int): Intent {
            // Reuses createIntentForLecture and adds the four extras that the non-TTS lecture path
            // reads.
            return createIntentForLecture(context, bookId, reviewId, from).apply {
                putExtra(ARG_USER_VID, userVid)
                putExtra(ARG_LECTURE_MP, isMp)
                putExtra(ARG_LECTURE_GIFT, lectureGift)
                putExtra(ARG_LECTURE_TTS_FLAG, ttsFlag)
            }
        }

        /**
         * The lecture screen in text-to-speech mode, starting at chapterUid / posInChar
         * (Int.MIN_VALUE and -1 when not specified); page and tipsPage as in LectureConstructorData.
         */
        @JvmStatic
        fun createIntentForTTS(context: Context?, bookId: String, chapterUid: Int, posInChar: Int, page: Int, tipsPage: Int, from: BookLectureFrom): Intent {
            // Writes ARG_LECTURE_TTS as true, which sends the lecture branch down its TTS path. It
            // writes no ARG_REVIEW_ID.
            return Intent(context, CalvaZaFragmentActivity::class.java).apply {
                putExtra(ARG_GOTO_FRAGMENT, ARG_GOTO_LECTURE)
                putExtra(ARG_LECTURE_TTS, true)
                putExtra(ARG_BOOK_ID, bookId)
                putExtra(ARG_CHAPTER_UIDS, chapterUid)
                putExtra(ARG_CHAR_POS, posInChar)
                putExtra(ARG_LECTURE_PAGE, page)
                putExtra(ARG_TIPS_PAGE, tipsPage)
                putExtra(ARG_LECTURE_FROM, from)
            }
        }

        /**
         * The inventory editor: inventoryId (when given) edits that stored inventory, else a new
         * one starts with bookIds, title and desc filled in.
         */
        @JvmStatic
        fun createIntentForBookInventoryEditFragment(context: Context?, bookIds: ArrayList<String>?, inventoryId: String?,
                                                     title: String?, desc: String?): Intent {
            // putStringArrayListExtra accepts null; the edit branch then adds no books.
            return Intent(context, CalvaZaFragmentActivity::class.java).apply {
                putExtra(ARG_GOTO_FRAGMENT, ARG_GOTO_BOOK_INVENTORY_EDIT)
                putStringArrayListExtra(ARG_BOOK_IDS, bookIds)
                putExtra(ARG_BOOK_INVENTORY_ID, inventoryId)
                putExtra(ARG_INVENTORY_TITLE, title)
                putExtra(ARG_INVENTORY_DESC, desc)
            }
        }

        @JvmStatic
        fun createIntentForBookInventoryDetail(context: Context?, bookInventoryId: String): Intent {
            return Intent(context, CalvaZaFragmentActivity::class.java).apply {
                putExtra(ARG_GOTO_FRAGMENT, ARG_GOTO_BOOK_INVENTORY_DETAIL)
                putExtra(ARG_BOOK_INVENTORY_ID, bookInventoryId)
            }
        }

        /**
         * Writing a recommendation (rating and text) of the book, starting at the given rating;
         * requestId tells the result to the page that asked.
         */
        @JvmStatic
        fun createIntentForAddRecommend(context: Context?, bookId: String, requestId: String, rating: Int): Intent {
            return Intent(context, CalvaZaFragmentActivity::class.java).apply {
                putExtra(ARG_GOTO_FRAGMENT, ARG_GOTO_ADD_RECOMMEND)
                putExtra(ARG_BOOK_ID, bookId)
                putExtra(ARG_REVIEW_ADD_REQUEST_ID, requestId)
                putExtra(ARG_WRITE_RECOMMEND_RATING, rating)
            }
        }

        /** A book's discussion (review) pages, on the given tab. */
        @JvmStatic
        fun createIntentForBookDiscussion(context: Context?, bookId: String,
                                          page: com.tencent.calvaza.review.book.bookdiscussion.fragment.BookDiscussionFragment.BookDiscussionPage): Intent {
            return Intent(context, CalvaZaFragmentActivity::class.java).apply {
                putExtra(ARG_GOTO_FRAGMENT, ARG_GOTO_BOOK_DISCUSSION)
                putExtra(ARG_BOOK_ID, bookId)
                putExtra(ARG_BOOK_DISCUSS_PAGE, page)
            }
        }

        /** The review list of a topic. */
        @JvmStatic
        fun createIntentForTopicReview(context: Context?, topic: String): Intent {
            return Intent(context, CalvaZaFragmentActivity::class.java).apply {
                putExtra(ARG_GOTO_FRAGMENT, ARG_GOTO_TOPIC_REVIEW)
                putExtra(ARG_TOPIC, topic)
            }
        }

        /** The account page (balance, purchase records). */
        @JvmStatic
        fun createIntentForMyAccount(context: Context?): Intent {
            return Intent(context, CalvaZaFragmentActivity::class.java).apply {
                putExtra(ARG_GOTO_FRAGMENT, ARG_GOTO_MY_ACCOUNT)
            }
        }

        /** The detail page of an official-account book. */
        @JvmStatic
        fun createIntentForOfficialBookDetail(context: Context?, bookId: String): Intent {
            return Intent(context, CalvaZaFragmentActivity::class.java).apply {
                putExtra(ARG_GOTO_FRAGMENT, ARG_GOTO_OFFICIAL_BOOK_DETAIL)
                putExtra(ARG_BOOK_ID, bookId)
            }
        }

        /** Who is reading the book today. */
        @JvmStatic
        fun createIntentForReadingToday(context: Context?, bookId: String): Intent {
            return Intent(context, CalvaZaFragmentActivity::class.java).apply {
                putExtra(ARG_GOTO_FRAGMENT, ARG_GOTO_READING_TODAY)
                putExtra(ARG_BOOK_ID, bookId)
            }
        }

        /** The store rank list of a category, scrolled to the book when it is listed. */
        @JvmStatic
        fun createIntentForRankList(context: Context?, categoryId: String, bookId: String?, storeType: Int): Intent {
            return Intent(context, CalvaZaFragmentActivity::class.java).apply {
                putExtra(ARG_GOTO_FRAGMENT, ARG_GOTO_RANK_LIST)
                putExtra(ARG_RANK_CATEGORY_ID, categoryId)
                putExtra(ARG_BOOK_ID, bookId)
                putExtra(ARG_RANK_STORE_TYPE, storeType)
            }
        }

        /** Books readers of this book also like. */
        @JvmStatic
        fun createIntentForInterestBookFragment(context: Context?, bookId: String): Intent {
            return Intent(context, CalvaZaFragmentActivity::class.java).apply {
                putExtra(ARG_GOTO_FRAGMENT, ARG_GOTO_INTEREST_BOOK)
                putExtra(ARG_BOOK_ID, bookId)
            }
        }

        /** The comic detail page, opened from inside the app (no promote id). */
        @JvmStatic
        fun createIntentForComicDetail(context: Context?, bookId: String, from: BookDetailFrom): Intent =
                createIntentForComicDetailFromScheme(context, bookId, null, from)

        @JvmStatic
        fun createIntentForDiscover(context: Context?): Intent {
            return Intent(context, CalvaZaFragmentActivity::class.java).apply {
                putExtra(ARG_GOTO_FRAGMENT, ARG_GOTO_DISCOVER)
            }
        }

        /**
         * bestMarkContentId defaults to -1, the same default the branch uses when the extra is
         * absent.
         */
        fun createIntentForHotUnderlineList(context: Context, bookId: String, bestMarkContentId: Int = -1): Intent {
            return Intent(context, CalvaZaFragmentActivity::class.java).apply {
                putExtra(ARG_GOTO_FRAGMENT, ARG_GOTO_UNDERLINE_LIST)
                putExtra(ARG_BOOK_ID, bookId)
                putExtra(ARG_BEST_MARK_CONTENT_ID, bestMarkContentId)
            }
        }

        /**
         * Changes and returns the same Intent, writing the animation type under
         * ARG_EXIT_ANIMATION; pass one of the EXIT_ANIMATION_* values.
         */
        @JvmStatic
        fun paddingIntentWithExitAnimation(intent: Intent, animationType: Int): Intent {
            return intent.apply {
                putExtra(ARG_EXIT_ANIMATION, animationType)
            }
        }

        /**
         * Writes every review-detail extra. A reviewType above 0 makes the branch build the review
         * locally; otherwise pushAction picks which scheme lookup is used.
         */
        @JvmStatic
        fun createIntentForReviewDetailFragment(context: Context?, reviewId: String?, reviewType: Int,
                                                belongBookId: String?,
                                                hasHtmlContent: Boolean,
                                                commentId: String?,
                                                toastDelete: Boolean,
                                                isAddLike: Boolean,
                                                isFromWeekly: Boolean,
                                                pushAction: Int,
                                                style: Int,
                                                isBookAuthor: Boolean): Intent {
            return Intent(context, CalvaZaFragmentActivity::class.java).apply {
                putExtra(ARG_GOTO_FRAGMENT, ARG_GOTO_REVIEW_DETAIL)
                putExtra(ARG_REVIEW_ID, reviewId)
                putExtra(ARG_REVIEW_TYPE, reviewType)
                putExtra(ARG_REVIEW_HAS_HTML_CONTENT, hasHtmlContent)
                putExtra(ARG_COMMENT_ID, commentId)
                putExtra(ARG_TOAST_DELETE, toastDelete)
                putExtra(ARG_REVIEW_PUSH_ACTION, pushAction)
                putExtra(ARG_REVIEW_ADD_LIKE, isAddLike)
                putExtra(ARG_REVIEW_IS_FROM_WEEKLY, isFromWeekly)
                putExtra(ARG_REVIEW_STYLE, style)
                putExtra(ARG_REVIEW_BELONG_BOOK_ID, belongBookId)
                putExtra(ARG_REVIEW_IS_BOOK_AUTHOR, isBookAuthor)
            }
        }

        /**
         * requestId and refReviewId may be null. The branch reads the request id with a fallback
         * and passes the review id to the lookup as read.
         */
        @JvmStatic
        fun createIntentForWriteQuoteArticleReview(
                context: Context?,
                refReviewId: String?,
                requestId: String?): Intent {
            return Intent(context, CalvaZaFragmentActivity::class.java).apply {
                putExtra(ARG_GOTO_FRAGMENT, ARG_GOTO_QUOTE_ARTICLE_REVIEW)
                putExtra(ARG_REVIEW_ADD_REQUEST_ID, requestId)
                putExtra(ARG_REVIEW_ID, refReviewId)
            }
        }

        /**
         * Starts from createIntentForLogin and overwrites its ARG_GOTO_FRAGMENT with the player
         * code, so the result carries only the player destination. Null optionals write no extra,
         * and the branch turns absent or negative positions into null.
         */
        @JvmStatic
        fun createIntentForWHPlayer(
            context: Context?,
            bookId: String,
            initChapterUid : Int? = null,
            initCharPos : Int? = null,
            data : WHPlayerTipsData? = null
        ): Intent {
            return createIntentForLogin(context).apply {
                putExtra(ARG_GOTO_FRAGMENT, ARG_GOTO_WH_PLAYER)
                putExtra(ARG_BOOK_ID, bookId)
                initChapterUid?.let {
                    putExtra(ARG_CHAPTER_UIDS, it)
                }
                initCharPos?.let {
                    putExtra(ARG_CHAR_POS, it)
                }
                // ARG_FROM_CHAPTER_UID is written whenever data is given, and readPlayerTipsData
                // uses its presence to detect data. fromReviewId and mpIndex are written only when
                // non-null.
                data?.let {
                    putExtra(ARG_FROM_CHAPTER_UID, it.fromChapterUid)
                    putExtra(ARG_FROM_CHAR_POS, it.fromCharPos)
                    putExtra(ARG_NEED_TIP, it.needTips)
                    putExtra(ARG_TIPS_PAGE, it.tipsPage)
                    it.fromReviewId?.let {
                        putExtra(ARG_FROM_REVIEW_ID, it)
                    }
                    it.mpIndex?.let {
                        putExtra(ARG_MP_INDEX, it)
                    }
                }
            }
        }

        /**
         * Reverses the data block of createIntentForWHPlayer. No ARG_FROM_CHAPTER_UID means no
         * data. Otherwise missing ints read as 0, needTips as false and fromReviewId as null, and
         * mpIndex is null unless its key exists. Example: mpIndex 3 comes back as 3; a null
         * mpIndex comes back null, not 0.
         */
        @JvmStatic
        private fun readPlayerTipsData(intent: Intent) : WHPlayerTipsData? {
            if (!intent.hasExtra(ARG_FROM_CHAPTER_UID)) {
                return null
            }

            return WHPlayerTipsData(
                intent.getIntExtra(ARG_FROM_CHAPTER_UID, 0),
                intent.getIntExtra(ARG_FROM_CHAR_POS, 0),
                intent.getBooleanExtra(ARG_NEED_TIP, false),
                intent.getIntExtra(ARG_TIPS_PAGE, 0),
                intent.getStringExtra(ARG_FROM_REVIEW_ID),
                if (intent.hasExtra(ARG_MP_INDEX)) intent.getIntExtra(ARG_MP_INDEX, 0) else null
            )
        }
    }
}
