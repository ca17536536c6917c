/*
 * A gift screen that either shares a free or promotional book or lets the user buy one or more
 * copies to give away. It is built from a Book or a book id. onCreateView binds the views and
 * wires the top bar, buy and share sections, and initDataSource starts loading the book info,
 * balance and default message. render then picks sold-out, share mode or buy mode, in buy mode
 * sometimes after a chapter-list sync. mPageType, bookCount and balance are shared state:
 * toggleShareOrBuyMode, toggleBuyOrDepositButton and getTotalPrice read them to decide which
 * buttons and tips show.
 */
package com.tencent.calvaza.gift.fragment

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.common.base.Strings
import com.qmuiteam.qmui.a.c_2
import com.qmuiteam.qmui.c.g
import com.qmuiteam.qmui.c.r
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.widget.QMUIObservableScrollView
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.book.ChapterService
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.feature.FeatureShareToWXTarget
import com.tencent.calvaza.feature.winwin.FeatureWinWinMaxReceive
import com.tencent.calvaza.gift.GiftPresenter
import com.tencent.calvaza.gift.model.BookGiftFrom
import com.tencent.calvaza.gift.model.GiftService
import com.tencent.calvaza.gift.model.ShareTo
import com.tencent.calvaza.gift.view.BookGiftBookInfoView
import com.tencent.calvaza.gift.view.EditTextWithDoneAction
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.PresentStatus
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.pay.fragment.BaseBuyFragment
import com.tencent.calvaza.pay.fragment.DepositFragment
import com.tencent.calvaza.pay.model.PayService
import com.tencent.calvaza.pay.util.BalanceSyncer
import com.tencent.calvaza.ui.BookCoverView
import com.tencent.calvaza.ui.Drawables
import com.tencent.calvaza.ui.EmptyView
import com.tencent.calvaza.ui.LengthInputFilter
import com.tencent.calvaza.ui.topbar.TopBar
import com.tencent.calvaza.ui.WRButton
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.bindView
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRSchedulers
import com.tencent.calvaza.util.WRUIUtil
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.util.imgloader.EmptyTarget
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import com.tencent.calvaza.util.pushopen.SysPushOpenGuide
import com.tencent.calvaza.scheduler.simpleSubscribe
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic
import moai.core.utilities.Maths
import moai.core.utilities.string.StringExtention
import moai.feature.Features
import moai.fragment.base.LifeDetection
import moai.rx.ObservableResult
import rx.Observable
import rx.subscriptions.CompositeSubscription
import com.tencent.calvaza.fragment.base.TransitionType

/**
 * 赠送 + 购买 + ...合为一个Fragment
 *
 * @param book 被赠送的书籍
 */
class BookBuyGiftFragment(book: Book?, from: BookGiftFrom) : BaseBuyFragment(false),
        GiftPresenter {
    /**
     * May be null when built from an id that is not in the local database; render then fetches it
     * before drawing anything.
     */
    override var mBook: Book? = book
    /**
     * Kept in step with mBook: each place that loads book info overwrites both fields together.
     */
    override var mBookId: String? = book?.bookId

    /**
     * 礼物id
     */
    override var mGiftId: String? = null

    // 来源
    override var mSendGiftFrom: BookGiftFrom = from

    /**
     * Shown only while bookCount is at least 2, so the count cannot be lowered below 1 from the
     * screen.
     */
    var removeBtn: ImageView? = null
    var mRootView: ViewGroup? = null
    var mBookCoverView: BookCoverView? = null
    var mBookInfoView: BookGiftBookInfoView? = null
    var mBookBuyGiftHeader: FrameLayout? = null
    private var mGiftBookWrapper : LinearLayout? = null
    private var mGiftBookAddContainer : LinearLayout? = null
    private var giftBookNameTextView: TextView? = null
    var giftBookAuthorTextView: TextView? = null
    private var mTotalCountTextView: TextView? = null
    private var mGiftBuyTips: TextView? = null
    private var eventTipsTextView: TextView? = null
    private var depositButton: Button? = null
    /**
     * Snapshot of the account balance taken in onCreateView, later replaced by refreshBalanceView
     * or a successful deposit; isBalanceEnough compares it with getTotalPrice.
     */
    var balance: Double = 0.toDouble()
    var buyAndSendButton: Button? = null
    var giftMsgEditText: EditTextWithDoneAction? = null
    /**
     * Resolved through bindView, and first touched in onCreateShare, which runs after
     * WRKotlinKnife.bind has attached this fragment to the inflated root.
     */
    private val shareToWXFriendsBtn: WRButton by bindView(R.id.gift_share_wx_friends)
    private val shareToWXTimeLineBtn: WRButton by bindView(R.id.gift_promotion_share_wx_timeline)
    private var emptyView: EmptyView? = null
    private var mTipsContainer: LinearLayout? = null
    private var mGiftBottomBar: QMUILinearLayout? = null
    var mTopBar: TopBar? = null
    private var mScrollView: QMUIObservableScrollView? = null
    private var giftMsgUserName: TextView? = null
    private var serializeBookBottomTipsTextView: TextView? = null

    /**
     * Number of copies to buy; starts at 1 and is changed only by the add and remove buttons.
     */
    var bookCount = 1
    /**
     * Set by wxShareFinish; mShareFailed holds the inverse of the last reported success.
     */
    private var mShareEnd = false
    private var mShareFailed = false
    /**
     * Recorded by sendClick so that wxShareFinish can report a friends or a timeline success.
     */
    private var isShareToFriend = false
    /**
     * One-shot guard: refreshBookInfo requests book info at most once per fragment instance.
     */
    private var isBookInfoUpdated: Boolean = false
    /**
     * Set before the chapter-list request starts; later calls of downloadChapterListAndRenderBuy
     * go straight to rendering.
     */
    private var isChapterListSynced: Boolean = false
    /**
     * Starts in buy mode and is replaced only through toggleShareOrBuyMode; onCreateShare reads it
     * to decide whether the friends button appears.
     */
    var mPageType: BuyGiftPageType = BuyGiftPageType.PAGE_TYPE_BUY
    /**
     * Filled by loadMsgAndGift; used as the message hint when share mode is entered and as the
     * fallback text in getGiftMsg.
     */
    override var mDefaultMsg: String = ""
    /**
     * When non-null with available above zero, buy mode shows the pending-gift tip instead of the
     * promotion tips.
     */
    var availableGift: PresentStatus? = null
    /**
     * Takes the keyboard height in pixels from layoutListener. With 0 the root goes back to the
     * usable screen height; otherwise the root grows by that height and the scroll view scrolls by
     * it, e.g. a 1800 px usable height and a 700 px keyboard give a 2500 px root and a 700 px
     * scroll.
     */
    override var priceChangeHandler: (Float) -> Unit = { keyboardHeight ->
        if (keyboardHeight == 0f) {
            mRootView?.layoutParams?.height = UIUtil.DeviceInfo.getDeviceUsefulScreenHeight()
        } else {
            mRootView?.layoutParams?.height = UIUtil.DeviceInfo.getDeviceUsefulScreenHeight() + keyboardHeight.toInt()
            mScrollView?.smoothScrollBy(0, keyboardHeight.toInt())
        }
    }
    /**
     * The Boolean is ignored; the bitmap is drawn by the book info view from the header, so both
     * views must already be bound by onCreateView.
     */
    override var getShareBitmap: (Boolean) -> Bitmap? = { _ ->
        mBookInfoView!!.getShareBitMap(mBookBuyGiftHeader!!)
    }

    /**
     * Reads the book from the local database only; no network call is made here, so mBook can stay
     * null until render loads it.
     */
    constructor(bookId: String, from: BookGiftFrom): this(null, from) {
        mBook = WRKotlinService.of(BookService::class.java).getBookInfoFromDB(bookId)
        mBookId = bookId
        mSendGiftFrom = from
    }

    /**
     * Runs as part of the primary constructor, so when the id constructor is used this log line is
     * written before that constructor's body runs.
     */
    init {
        WRLog.log(Log.DEBUG, TAG, "BookBuyGiftFragment send gift from:" + mSendGiftFrom)
    }

    override fun onCreateView(): View {
        val view = LayoutInflater.from(activity).inflate(R.layout.book_buy_gift_fragment, null, false) as ViewGroup
        WRKotlinKnife.bind(this, view)
        // Must be assigned before initTopbar and the onCreate helpers, because they all look up
        // their views through mRootView.
        mRootView = view
        mBookCoverView = view.findViewById<View>(R.id.gift_book_cover) as BookCoverView
        // Read before onCreateBuy so that the first button toggle compares against a real balance.
        balance = AccountManager.getInstance().balance
        mGiftBookWrapper = view.findViewById<View>(R.id.gift_book_wrapper) as LinearLayout
        mGiftBookAddContainer = view.findViewById<View>(R.id.gift_book_add_container) as LinearLayout
        mBookInfoView = view.findViewById<View>(R.id.gift_header) as BookGiftBookInfoView
        mBookBuyGiftHeader = view.findViewById<View>(R.id.book_buy_gift_header) as FrameLayout
        serializeBookBottomTipsTextView = view.findViewById<View>(R.id.gift_book_buy_serialize_bottom_tips) as TextView
        mGiftBuyTips = view.findViewById<View>(R.id.gift_book_buy_tips) as TextView
        eventTipsTextView = view.findViewById<View>(R.id.gift_book_buy_event_tips) as TextView
        mTipsContainer = view.findViewById<View>(R.id.tips_container) as LinearLayout
        mGiftBottomBar = view.findViewById<View>(R.id.gift_bottom_bar) as QMUILinearLayout
        initTopbar()
        onCreateBookDetail()
        onCreateBuy()
        onCreateShare()
        // The empty view and the scroll view are looked up only after the section helpers, so
        // those helpers must not depend on either of them.
        emptyView = view.findViewById<View>(R.id.gift_loading_view) as EmptyView
        mScrollView = view.findViewById<View>(R.id.gift_scrollview) as QMUIObservableScrollView
        // Any scroll ends message editing, so the edit box does not keep focus while the content
        // moves.
        mScrollView?.addOnScrollChangedListener { _, _, _, _, _ ->
            giftMsgEditText?.onEditComplete()
        }

        return view
    }

    private fun onCreateBookDetail() {
        refreshCover()
        giftBookNameTextView = mRootView?.findViewById<View>(R.id.gift_book_name) as TextView
        giftBookAuthorTextView = mRootView?.findViewById<View>(R.id.gift_book_author) as TextView
    }

    /**
     * Loads the large cover for mBook. The ready, error and empty callbacks each pass their
     * drawable to the cover view, and the default cover drawable is set as both the empty and the
     * error placeholder.
     */
    fun refreshCover() {
        WRImgLoader.getInstance().getCover(requireActivity(), mBook?.cover, Covers.Size.Large)
                .into(object : EmptyTarget() {

                    override fun onResourceReady(resource: Drawable?) {
                        super.onResourceReady(resource)
                        mBookCoverView?.setBookCover(resource)
                    }

                    override fun onError(drawable: Drawable?) {
                        super.onError(drawable)
                        mBookCoverView?.setBookCover(drawable)
                    }

                    override fun onEmpty(drawable: Drawable?) {
                        super.onEmpty(drawable)
                        mBookCoverView?.setBookCover(drawable)
                    }
                }.setEmptyPlaceHolder(Drawables.cover()).setErrorPlaceHolder(Drawables.cover()))
    }

    /**
     * Wires the deposit button, the copy-count stepper, the message box and the buy-and-send
     * button, all found through mRootView.
     */
    private fun onCreateBuy() {
        depositButton = mRootView?.findViewById<View>(R.id.gift_book_deposit) as Button

        depositButton?.text = WRUIUtil.depositString(activity)
        depositButton?.setOnClickListener {
            showDepositDialog()
        }

        mTotalCountTextView = mRootView?.findViewById<View>(R.id.gift_book_count) as TextView
        // Shows the starting count of 1 before any click.
        setGiftCount(bookCount)

        giftMsgEditText = mRootView?.findViewById<View>(R.id.gift_msg_edittext) as EditTextWithDoneAction
        giftMsgUserName = mRootView?.findViewById<View>(R.id.gift_msg_user) as TextView
        giftMsgUserName?.let {
            // Falls back to an empty name when no account is logged in.
            val userName = AccountManager.getInstance().currentLoginAccount?.userName ?: ""
            it.text = userName
        }
        val maxLength = 100
        val lengthInputFilter = LengthInputFilter(200)
        // When the filter cuts input, a toast names the limit using maxLength.
        lengthInputFilter.setOnInputStringCutListener {
            Toasts.s(getString(R.string.gift_edit_exceed_max_message, maxLength))
        }
        giftMsgEditText?.filters = arrayOf<InputFilter>(lengthInputFilter)
        giftMsgEditText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val content: String = s.toString()
                var isUserSendDefaultMsg = false
                if (giftMsgEditText?.hint != null) {
                    isUserSendDefaultMsg = content == giftMsgEditText?.hint
                }
                if (isUserSendDefaultMsg) {
                    return
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        // Done ends editing; returning false leaves the event unconsumed, so the default IME
        // handling still runs.
        giftMsgEditText?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    giftMsgEditText?.onEditComplete()
                }
                return false
            }
        })

        removeBtn = mRootView?.findViewById<View>(R.id.gift_book_remove) as ImageView
        // Each click adds one copy. At 2 the remove button appears, refreshBalanceView re-checks
        // buy against deposit with the new total, and renderBuyBook reapplies buy mode, e.g. 2
        // copies at 3.5 each cost 7.0, so a balance of 5 switches to the deposit button.
        mRootView?.findViewById<View>(R.id.gift_book_add)?.setOnClickListener {
            bookCount++
            setGiftCount(bookCount)
            if (bookCount == 2) {
                removeBtn?.isEnabled = true
                removeBtn?.visibility = View.VISIBLE
            }
            refreshBalanceView(balance)
            renderBuyBook(null)
        }
        // Mirrors the add handler; reaching 1 hides the remove button, so the count never drops to
        // 0 through it.
        removeBtn?.setOnClickListener {
            bookCount--
            setGiftCount(bookCount)
            if (bookCount == 1) {
                removeBtn?.isEnabled = false
                removeBtn?.visibility = View.GONE
            }
            refreshBalanceView(balance)
            renderBuyBook(null)
        }

        buyAndSendButton = mRootView?.findViewById<View>(R.id.gift_book_buy_and_send) as Button
        // Buying and sending goes through the same flow as a timeline share.
        buyAndSendButton?.setOnClickListener {
            sendClick(ShareTo.TIMELINE)
        }
    }

    /**
     * Builds the share for the given target through getShareObservable. For each emitted value
     * wxShareFinish(true) runs first and sharePresent second, so the share flags are set before
     * the present is sent. Errors are only logged.
     */
    fun sendClick(shareTo: ShareTo) {
        isShareToFriend = shareTo == ShareTo.FRIENDS
            getShareObservable(shareTo).doOnNext {
                wxShareFinish(true, null)
            }.flatMap {
                Observable.just(it)
            }
            .subscribe({
                sharePresent(shareTo, it)
            }) {
                WRLog.log(Log.ERROR, TAG, "sendClick failed: " + it)
            }
    }

    /**
     * Records the share outcome. The buy-win report is chosen by isShareToFriend and depends only
     * on canSendBuyWinGift, while the push-permission guide is checked only after a successful
     * share of a win-win gift.
     */
    fun wxShareFinish(isSuccess: Boolean, errMsg: String?) {
        WRLog.timeLine(Log.DEBUG, TAG, "shareToWx end success:" + isSuccess)
        mShareEnd = true
        mShareFailed = isSuccess.not()
        if (canSendBuyWinGift()) {
            if (isShareToFriend) {
                OsslogCollect.logReport(OsslogDefine.BuyWin.BUY_WIN_PAGE_CLICK_FRIENDS_SUCCESS)
            } else {
                OsslogCollect.logReport(OsslogDefine.BuyWin.BUY_WIN_PAGE_CLICK_TIMELINE_SUCCESS)
            }
        }
        if (isSuccess) {
            if (canSendWinWinGift()) {
                SysPushOpenGuide.getGuide()
                        .checkToOpenSendWinWinGiftPush(activity)
            }
        }
    }

    /**
     * Runs from onCreateView and again on every mode toggle. It only ever makes buttons visible
     * and reassigns their listeners, so repeated calls are harmless. When both buttons show, the
     * bar carries one gradient background with large corners and the buttons lose their own;
     * otherwise each button gets its own style.
     */
    private fun onCreateShare() {
        val wx = g.v(activity, R.drawable.icon_invite_wechat)
        shareToWXFriendsBtn.setTextWithIcon(true, getString(R.string.gift_to_friends), wx, resources.getColor(R.color.config_color_white))
        if (mPageType == BuyGiftPageType.PAGE_TYPE_SHARE) {
            shareToWXFriendsBtn.visibility = View.VISIBLE
        }

        shareToWXFriendsBtn.setOnClickListener {
            sendClick(ShareTo.FRIENDS)
        }

        // Win-win gifts need the share-target feature flag as well; each of the other three cases
        // on its own is enough.
        val showTimeline = (canSendWinWinGift() && Features.get(FeatureShareToWXTarget::class.java)) ||
                canSendFreeGift() ||
                canSendBuyWinGift()||
                canSendFreeOrLimitFree()
        if(showTimeline){
            val shareTimeline = g.v(activity, R.drawable.icon_invite_moment)
            shareToWXTimeLineBtn.setTextWithIcon(true, getString(R.string.gift_to_timeline), shareTimeline, resources.getColor(R.color.config_color_white))
            shareToWXTimeLineBtn.visibility = View.VISIBLE
            shareToWXTimeLineBtn.setOnClickListener {
                sendClick(ShareTo.TIMELINE)
            }
        }

        if (shareToWXFriendsBtn.visibility == View.VISIBLE && shareToWXTimeLineBtn.visibility == View.VISIBLE) {
            mGiftBottomBar?.background = UIUtil.DrawableTools.getCommonGradientButtonBackgroundDrawable()
            mGiftBottomBar?.setRadius(resources.getDimensionPixelSize(R.dimen.btn_radius_large))
            shareToWXFriendsBtn.background = null
            shareToWXTimeLineBtn.background = null
        }else{
            mGiftBottomBar?.background = null
            mGiftBottomBar?.setRadius(0)
            shareToWXFriendsBtn.setButtonType(0, resources.getDimensionPixelSize(R.dimen.btn_radius_large))
            shareToWXTimeLineBtn.setButtonType(0, resources.getDimensionPixelSize(R.dimen.btn_radius_large))
        }
    }

    /**
     * The free-gift title is set after the win-win one, so when both apply the free title remains.
     */
    private fun initTopbar() {
        mTopBar = mRootView?.findViewById<View>(R.id.topbar) as TopBar
        val backButton = mTopBar?.addLeftBackImageButton()
        backButton?.setOnClickListener {
            popBackStack()
        }
        if (canSendWinWinGift()) {
            mTopBar?.setTitle(resources.getString(R.string.gift_winwin))
        }
        if (canSendFreeGift()) {
            mTopBar?.setTitle(resources.getString(R.string.promote_free))
        }
    }

    /**
     * Starts three independent loads; none of them waits for another.
     */
    override fun initDataSource() {
        refreshBookInfo()
        refreshAccountBalance()
        loadMsgAndGift()
    }

    override fun onResume() {
        super.onResume()
        // Added in onResume and removed in onPause with the same listener instance, so keyboard
        // tracking runs only while the screen is in the foreground.
        r.E(activity).addOnLayoutChangeListener(layoutListener)
    }

    override fun onPause() {
        super.onPause()
        r.E(activity).removeOnLayoutChangeListener(layoutListener)
    }

    /**
     * Treats the gap between the view bottom and the visible frame bottom as a keyboard when the
     * right gap equals the navigation menu height and the bottom gap is positive and equals
     * neither the status bar height nor the navigation menu height. For example, bottom 2000 and
     * visible bottom 1300 pass 700; any other layout passes 0.
     */
    private val layoutListener = View.OnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
        val rect = Rect()
        v.getWindowVisibleDisplayFrame(rect)
        val keyboardBottom = QMUIDisplayHelper.getNavMenuHeight(requireActivity()) == (right - rect.right) &&
                (bottom - rect.bottom) > 0 && (bottom - rect.bottom) != QMUIDisplayHelper.getStatusBarHeight(requireActivity()) &&
                (bottom - rect.bottom) != QMUIDisplayHelper.getNavMenuHeight(requireActivity())
        if(keyboardBottom){
            priceChangeHandler( (bottom - rect.bottom).toFloat())
        } else {
            priceChangeHandler(0f)
        }
    }

    /**
     * Enters share mode and shows the message box. The description view is filled only for
     * win-win, free or buy-win gifts, checked in that order, and the win-win text is formatted
     * with the value of the max-receive feature.
     */
    private fun renderShareFreeBook() {
        toggleShareOrBuyMode(BuyGiftPageType.PAGE_TYPE_SHARE)
        giftMsgEditText?.visibility = View.VISIBLE
        if (canSendWinWinGift() || canSendFreeGift() || canSendBuyWinGift()) {
            val winwinGiftView = mRootView?.findViewById<View>(R.id.gift_winwin_detail) as TextView
            if (canSendWinWinGift()) {
                val winGiftDescription = String.format(getString(R.string.gift_winwin_detail), Features.get(FeatureWinWinMaxReceive::class.java))
                winwinGiftView.text = winGiftDescription
            } else if(canSendFreeGift()){
                winwinGiftView.text = getString(R.string.gift_free)
            } else if (canSendBuyWinGift()) {
                winwinGiftView.text = getString(R.string.gift_buy_win_thanks)
            }
            winwinGiftView.visibility = View.VISIBLE
        }
    }

    /**
     * Reapplies the current mode, which rebuilds the buttons and tips, hides the remove button at
     * a count of 1, and asks for book info, which is fetched only the first time.
     */
    fun renderBuyBook(buyTips: String?) {
        toggleShareOrBuyMode(mPageType)
        if (bookCount == 1) {
            removeBtn?.isEnabled = false
            removeBtn?.visibility = View.GONE
        }
        refreshBookInfo()
    }

    /**
     * Requires a non-null mBookId. It replaces the book fields with the loaded result but does not
     * render again.
     */
    private fun refreshBookInfo() {
        if (!isBookInfoUpdated) {
            isBookInfoUpdated = true
            bindObservable(WRKotlinService.of(BookService::class.java).loadBookInfo(mBookId!!)) { result ->
                mBook = result.result
                mBookId = mBook?.bookId
            }
        }
    }

    /**
     * Skipped when there is no book id. Because toggleShareOrBuyMode copies mDefaultMsg into the
     * hint, the message shows as a hint only when share mode is entered after it arrives.
     */
    private fun loadMsgAndGift() {
        mBookId?.let {
            bindObservable(WRKotlinService.of(GiftService::class.java).loadGiftDefaultMsg(it), { result ->
                mDefaultMsg = result.message
            },{ error ->
                WRLog.log(Log.ERROR, TAG, "loadGiftDefaultMsg failed: " + error)
            })
        }
    }

    /**
     * On the first call it shows loading, syncs the chapter list, re-reads the book from the local
     * database, renders buy mode and then hides loading. Once the flag is set it renders at once.
     * A failed sync shows a retry view whose click shows loading again and calls this method once
     * more.
     */
    fun downloadChapterListAndRenderBuy() {
        if(isChapterListSynced){
            val buyTips = getString(R.string.gift_buy_serialize_bottom_tips)
            renderBuyBook(buyTips)
            setDetailLoading(true)
            return
        }
        isChapterListSynced = true
        setDetailLoading(false)
        if (!mBookId.isNullOrBlank()) {
            bindObservable(WRKotlinService.of(ChapterService::class.java)
                    .loadBookChapterList(mBookId!!), {
                        mBook = WRKotlinService.of(BookService::class.java).getBookInfoFromDB(mBookId!!)
                        val buyTips = getString(R.string.gift_buy_serialize_bottom_tips)
                        renderBuyBook(buyTips)
                        setDetailLoading(true)
                    }, {
                        showRetryView (View.OnClickListener {
                            setDetailLoading(false)
                            downloadChapterListAndRenderBuy()
                        })
                    })
        }
    }

    /**
     * Replaces the loading state with an error message and a try-again action that runs the given
     * listener.
     */
    fun showRetryView(onClickListener: View.OnClickListener) {
        emptyView?.show(false, getString(R.string.load_error), null, getString(R.string.tryagain), onClickListener)
    }

    /**
     * Shows the sold-out notice in place of the whole purchase block.
     */
    private fun renderSoldOut() {
        mRootView?.findViewById<View>(R.id.gift_book_soldout)?.visibility = View.VISIBLE
        mGiftBookWrapper?.visibility = View.GONE
    }
    /**
     * With a book and no gift id it shows the details. Sold-out books stop early, before the
     * title, balance and log steps. Free, promotional or win-type books use share mode; other
     * books use buy mode, and chapter-priced books sync their chapter list first. With no book yet
     * it shows loading, fetches the book and calls itself again, or offers a retry that does the
     * same.
     */
    override fun render(sendGiftFrom: Int) {
        if (mBook != null) {
            setDetailLoading(true)
            if (Strings.isNullOrEmpty(mGiftId)) {
                /**
                 * 展示买赠套餐 or 试阅 or 书籍被抢光
                 */
                if (BookHelper.isSoldOut(mBook)) {
                    // 被抢光了
                    renderSoldOut()
                    return
                } else if (isFreePromotion() || BookHelper.isFree(mBook) ||
                        BookHelper.isLimitedFree(mBook) ||
                        canSendBuyWinGift() ||
                        canSendWinWinGift() || canSendFreeGift()) {

                    renderShareFreeBook()
                    // In share mode the tips block is hidden for free and limited-free books.
                    if (mPageType == BuyGiftPageType.PAGE_TYPE_SHARE && (BookHelper.isFree(mBook) || BookHelper.isLimitedFree(mBook))) {
                        mTipsContainer?.visibility = View.GONE
                    }
                } else {
                    if(BookHelper.isBuyUnitChapters(mBook)){
                        downloadChapterListAndRenderBuy()
                    }else{
                        val buyTips = getString(R.string.gift_not_receive_tips)
                        renderBuyBook(buyTips)
                    }
                }
                mBookCoverView?.showPresellIcon(BookHelper.isPreSell(mBook), false)
                refreshBalanceView(balance)
                // Called after mode selection, so the title is laid out using the current screen
                // width budget.
                renderBookTitle(giftBookNameTextView!!, mBook?.title ?: "", getBookTitleMaxWidth())
                // Keeps any author text already shown instead of overwriting it.
                if (StringExtention.isNullOrEmpty(giftBookAuthorTextView?.text)) {
                    giftBookAuthorTextView?.text = mBook?.author
                }

                if(isFreePromotion()){
                    // Logs one click-stream code for a free promotion and another for every other
                    // case.
                    OsslogCollect.logClickStream("2008")
                }else{
                    OsslogCollect.logClickStream("2009")
                }
            }
        } else {
            setDetailLoading(false)
            // Once the fetch succeeds, the second render pass finds mBook set and takes the
            // drawing branch.
            bindObservable(WRKotlinService.of(BookService::class.java).loadBookInfo(mBookId!!), { result ->
                updateBookInfo(result)
                render(mSendGiftFrom.ordinal)
            }, { error ->
                showRetryView(View.OnClickListener {
                    render(mSendGiftFrom.ordinal)
                })
            })
        }
    }

    fun updateBookInfo(result: ObservableResult<Book>) {
        mBook = result.result
        mBookId = mBook?.bookId
    }

    /**
     * Uses the total string when every copy is still available, otherwise the available string,
     * e.g. total 5 and available 3 give the available text filled with "3".
     */
    fun getFullBookAuthorTitleWhenShare(total: Int, available: Int): String {
        if (available == total) {
            return String.format(getString(R.string.gift_total), total.toString())
        }
        return String.format(getString(R.string.gift_available), available.toString())
    }

    /**
     * Equal amounts count as enough, e.g. a balance of 9.99 against a total of 9.99 allows buying.
     */
    fun isBalanceEnough(): Boolean {
        return balance >= getTotalPrice()
    }

    /**
     * Cancel closes the dialog without action; confirming starts deposit.
     */
    fun showDepositDialog() {
        QMUIDialog.f(activity).setTitle(R.string.remind)
                .dU(R.string.pay_no_enough_balance_message)
                .addAction(R.string.cancel) { _, _ ->

                }
                .addAction(R.string.sure) { _, _ ->
                    deposit()
                }.show()
    }

    /**
     * Pauses BalanceSyncer, starts background syncs of the balance and member summary, and opens
     * the deposit dialog. Its result is handled on this fragment's scheduler: after a successful
     * deposit a larger cached balance is adopted at once, otherwise the balance is fetched again.
     */
    fun deposit() {
        BalanceSyncer.setSuspendSync(true)
        WRKotlinService.of(PayService::class.java).syncAccountBalance()
                .subscribeOn(WRSchedulers.background())
                .simpleSubscribe()
        WRKotlinService.of(PayService::class.java).loadMemberInfoAndSummary()
                .subscribeOn(WRSchedulers.background())
                .simpleSubscribe()
        DepositFragment.createDepositDialogFragment(DepositFragment.DepositSource.DepositType_Buy_Present)
                .show(baseFragmentActivity)
                .observeOn(WRSchedulers.context(this))
                .subscribe {
                    val success = it.isDepositSuccess
                    if (success) {
                        val newBalance = AccountManager.getInstance().balance
                        if (newBalance > balance) {
                            balance = newBalance
                        } else {
                            refreshAccountBalance()
                        }
                    }
                }
        OsslogCollect.logBookPresent("BookGiven_Recharge")
    }

    /**
     * 内容未加载完时，隐藏详情相关的元素并显示加载状态
     */
    private fun setDetailLoading(b: Boolean) {
        // true means the details are ready: header, tips and bottom bar show and the loading view
        // hides; false reverses this.
        if (b) {
            mBookBuyGiftHeader?.visibility = View.VISIBLE
            mTipsContainer?.visibility = View.VISIBLE
            mGiftBottomBar?.visibility = View.VISIBLE
            emptyView?.hide()
        } else {
            mBookBuyGiftHeader?.visibility = View.GONE
            mTipsContainer?.visibility = View.GONE
            mGiftBottomBar?.visibility = View.GONE
            emptyView?.show(true)
        }
    }

    /**
     * mPageType is set first because toggleBuyOrDepositButton and onCreateShare both read it.
     * Share mode hides the count stepper and event tips and applies the default message as hint.
     * Buy mode shows the stepper, shows the serial-book tip only for chapter-priced books, and
     * picks a single event tip from a priority chain.
     */
    fun toggleShareOrBuyMode(mode: BuyGiftPageType) {
        mPageType = mode
        toggleBuyOrDepositButton()
        onCreateShare()

        if (mPageType == BuyGiftPageType.PAGE_TYPE_SHARE) {
            mGiftBookAddContainer?.visibility = View.GONE
            eventTipsTextView?.visibility = View.GONE
            mTipsContainer?.visibility = View.VISIBLE
            giftMsgEditText?.hint = mDefaultMsg

            OsslogCollect.logReport(OsslogDefine.Gift.Enter_Dedication)
        } else {
            mGiftBookAddContainer?.visibility = View.VISIBLE
            serializeBookBottomTipsTextView?.visibility =
                    if (BookHelper.isBuyUnitChapters(mBook)) View.VISIBLE else View.GONE

            eventTipsTextView?.visibility = View.VISIBLE
            if (availableGift != null && availableGift!!.available > 0) {
                val eventTips = getString(R.string.gift_buy_event_gifts_still_available)
                val linkString = getString(R.string.gift_buy_event_gifts_still_available_go_send)
                val spannable = SpannableString(eventTips + linkString)
                // Colors the first four characters after eventTips blue and eventTips itself gray,
                // e.g. an eventTips of length 10 gives a blue span over 10 to 14.
                spannable.setSpan(ForegroundColorSpan(resources.getColor(R.color.config_color_blue)),
                        eventTips.length, eventTips.length + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannable.setSpan(ForegroundColorSpan(resources.getColor(R.color.config_color_gray_5)), 0, eventTips.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                eventTipsTextView?.movementMethod = c_2.getInstance()
                eventTipsTextView?.text = spannable

                // Opens the detail page of the gift still to be sent.
                eventTipsTextView?.setOnClickListener(ToggleGiftDetailClickListener(this))
            } else if(!BookHelper.isPaid(mBook) && BookHelper.isBookSupportBuyWin(mBook ) &&
                    (mSendGiftFrom == BookGiftFrom.BOOK_DETAIL_BUY_SEND_WIN ||
                            mSendGiftFrom == BookGiftFrom.READING_BUY_SEND_WIN)){
                // Reached only when no gift is pending; the buy-win tip also needs an unpaid book
                // that supports buy-win, opened from one of the two buy-send-win sources.
                eventTipsTextView?.setText(R.string.gift_buy_event_buywin)
            } else if(!BookHelper.isPaid(mBook) && BookHelper.isWinWinGift(mBook) && canSendWinWinGift()){
                eventTipsTextView?.setText(R.string.gift_buy_event_winwin)
            } else if(!BookHelper.isPaid(mBook) && BookHelper.isLimitedFree(mBook)){
                eventTipsTextView?.setText(R.string.gift_buy_event_limitFree)
            } else if(!BookHelper.isPaid(mBook)){
                // Any unpaid book that matched no promotion gets the normal tip; paid books fall
                // through to hiding the tip.
                eventTipsTextView?.setText(R.string.gift_buy_event_normal)
            } else {
                eventTipsTextView?.visibility = View.GONE
            }

            WRLog.log(Log.INFO, TAG, "event tips text is " + eventTipsTextView?.text)
        }
    }

    /**
     * Share mode hides both buttons; buy mode shows exactly one of them, buy when the balance
     * covers the total and deposit otherwise.
     */
    fun toggleBuyOrDepositButton() {
        if (mPageType == BuyGiftPageType.PAGE_TYPE_SHARE) {
            buyAndSendButton?.visibility = View.GONE
            depositButton?.visibility = View.GONE
        } else {
            buyAndSendButton?.visibility = if (isBalanceEnough()) View.VISIBLE else View.GONE
            depositButton?.visibility = if (isBalanceEnough()) View.GONE else View.VISIBLE
        }
    }

    /**
     * 计算总价
     */
    private fun getTotalPrice(): Double {
        // Limited-free books cost 0. Chapter-priced books multiply the count by the price of all
        // chapters; other books multiply it by the unit price, with Maths.round2 applied as
        // written, e.g. 3 copies at 2.5 give 7.5.
        return when {
            BookHelper.isLimitedFree(mBook) -> 0.0
            BookHelper.isBuyUnitChapters(mBook) ->
                Maths.round2(bookCount.toDouble() * WRKotlinService.of(PayService::class.java).getAllChapterPrice(mBookId ?: ""))
            else -> Maths.round2(bookCount.toDouble() * Maths.round2(mBook?.price ?: 0f))
        }
    }

    fun setGiftCount(count: Int) {
        mTotalCountTextView?.text = count.toString()
    }

    override fun subscribeObserver(subscription: CompositeSubscription) {
    }

    override fun unsubscribeObserver() {
    }

    /**
     * Stores the balance and re-evaluates the buttons; the stepper handlers pass the unchanged
     * balance only to trigger that re-evaluation.
     */
    override fun refreshBalanceView(balance: Double) {
        this.balance = balance
        toggleBuyOrDepositButton()
    }

    override fun onRefreshBalanceFail(throwable: Throwable) {

    }

    /**
     * When the title overflows maxWidth but the overflow measures under half of maxWidth, it is
     * split at two thirds of its characters into two lines; otherwise the TextView gets the plain
     * title. For example, 30 characters with 24 fitting and a 100 px rest against 600 px splits
     * into 20 and 10 characters.
     */
    private fun renderBookTitle(titleTextView: TextView, title: String?, maxWidth: Int) {
        if (Strings.isNullOrEmpty(title)) {
            return
        }
        val chars = title!!.toCharArray()
        val length = chars.size
        val textPaint = titleTextView.paint
        val count = textPaint.breakText(chars, 0, length, maxWidth.toFloat(), null)
        if (count < length) {
            val rest = length - count
            val cnt = textPaint.measureText(chars, count, rest)
            if (cnt < maxWidth * 1.0f / 2) {
                val firstSonLength = length * 2 / 3
                val firstString = String(chars, 0, firstSonLength)
                val secondString = String(chars, firstSonLength, length - firstSonLength)
                titleTextView.text = firstString + "\n" + secondString

                return
            }
        }
        titleTextView.text = title
    }

    private fun getBookTitleMaxWidth(): Int {
        // Screen width minus the horizontal header margin on both sides, e.g. 1080 minus 2 times
        // 48 gives 984.
        return (UIUtil.DeviceInfo.getDeviceScreenWidth() - (resources.getDimensionPixelSize(R.dimen.book_detail_header_btn_margin_horizontal) * 2))
    }

    /**
     * Always reports this fragment; assignments are ignored.
     */
    override var mLifeDetection: LifeDetection
        get() = this
        set(value) {

        }

    /**
     * Returns the root view, so it may be read only after onCreateView; assignments are ignored.
     */
    override var mWebViewContainerForShare: ViewGroup
        get() = mRootView!!
        set(value) {

        }

    /**
     * Uses the typed text, trimmed of characters up to and including space, e.g. "  hi " gives
     * "hi". An empty result falls back to the trimmed hint, and to an empty string when there is
     * no hint.
     */
    override fun getGiftMsg(): String {
        val giftMsg = giftMsgEditText?.text.toString().trim { it <= ' ' }
        if (!Strings.isNullOrEmpty(giftMsg)) {
            return giftMsg
        }
        if (giftMsgEditText?.hint == null) {
            return ""
        }
        return giftMsgEditText?.hint.toString().trim { it <= ' ' }
    }

    fun listenWxCallBack(): Boolean {
        return true
    }

    companion object {
        /**
         * Tag used by every log call in this class.
         */
        var TAG = "BookBuyGiftFragment"

        /**
         * Template with one %s slot, filled through String.format.
         */
        @JvmField
        val WINWIN_GIFT_URL = "https://books.example/wrpage/act/yhyyqds/gift/%s"

        @JvmField
        var FREE_GIFT_URL = "https://books.example/wrpage/act/gift/%s"

        /**
         * Template with three %s slots, filled in the order msg, ref and the path part before
         * them.
         */
        @JvmField
        var GIFT_URL = "https://books.example/wrpage/book/gift/%s?msg=%s&ref=%s"

        /**
         * Template with two %s slots, the first inside redirect_uri and the second inside state.
         */
        @JvmField
        var GIFT_WX_REDIRECT_URL = "https://open.weixin.qq.com/connect/oauth2/authorize?" +
                "appid=" + "YOUR_WX_APP_ID" +  "&redirect_uri=%s&response_type=code" +
                "&scope=" + "snsapi_base" + "&state=%s#wechat_redirect"

        /**
         * With no fragment, or a fragment whose activity is not a CalvaZaFragmentActivity, the
         * screen opens through an intent. Otherwise a new instance is pushed with the given
         * transition, unless the current fragment is already a BookBuyGiftFragment, in which case
         * nothing happens.
         */
        @JvmStatic
        fun handleSchemeJump(context: Context, fragment: CalvaZaFragment?,
                             type: TransitionType,
                             bookId: String, from : BookGiftFrom, promoteId: String) {
            if (fragment == null || fragment.activity as? CalvaZaFragmentActivity == null) {
                // 没有可用的 CalvaZaFragment 时通过 Intent 打开赠书页
                val intent = CalvaZaFragmentActivity.createIntentForBookGiftFragment(context, bookId, from)
                context.startActivity(intent)
            } else {
                if (fragment !is BookBuyGiftFragment) {
                    val bookGiftFragment = BookBuyGiftFragment(bookId, from)
                    bookGiftFragment.setTransitionType(type)
                    fragment.startFragment(bookGiftFragment)
                }
            }
        }

        @JvmStatic
        fun createFragmentWithBookId(bookId: String, from : BookGiftFrom): BookBuyGiftFragment {
            return BookBuyGiftFragment(bookId, from)
        }

        @JvmStatic
        fun createFragmentWithBook(book: Book, from : BookGiftFrom): BookBuyGiftFragment {
            return BookBuyGiftFragment(book, from)
        }
    }

    /**
     * SHARE hides the purchase controls and shows the message and share buttons; BUY shows the
     * copy count and the buy or deposit button.
     */
    enum class BuyGiftPageType{
        PAGE_TYPE_SHARE, PAGE_TYPE_BUY
    }
}
