package com.tencent.calvaza.mpList.fragment

import android.content.Context
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.kotlin.alignParent4
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheetListItemModel
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth
import com.tencent.mm.opensdk.diffdev.OAuthErrCode
import com.tencent.mm.opensdk.diffdev.OAuthListener
import com.tencent.qbar.QRUtil
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.CalvazaFragmentInjectImpl
import com.tencent.calvaza.buscollect.BusLog
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.fragment.wereadfragment.CalvazaFragmentInjectInterface
import com.tencent.calvaza.login.fragment.QRAuthDialogFragment
import com.tencent.calvaza.loginservice.domain.LoginInfo
import com.tencent.calvaza.loginservice.domain.TicketResult
import com.tencent.calvaza.loginservice.model.LoginService
import com.tencent.calvaza.mpList.domain.MPListData
import com.tencent.calvaza.mpList.view.MPArticleListAdapter
import com.tencent.calvaza.mpList.view.MpListAuthEmptyView
import com.tencent.calvaza.mpoffline.MPOffline
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.officialarticle.fragment.MpCollectListFragment
import com.tencent.calvaza.officialarticle.fragment.MpFloatingListFragment
import com.tencent.calvaza.officialarticleservice.model.OfficialArticleService
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.singlereviewservice.model.SingleReviewService
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.topstatusbar.itemview.TopStatusItemType
import com.tencent.calvaza.topstatusbar.watch.TopStatusActionWatcher
import com.tencent.calvaza.ui.base.MatchParentLinearLayoutManager
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.bottombar.BottomBar
import com.tencent.calvaza.ui.bottombar.BottomBarButton
import com.tencent.calvaza.ui.emptyView.EmptyPresenter
import com.tencent.calvaza.ui.emptyView.EmptyView
import com.tencent.calvaza.ui.topbar.TopBarLayout
import com.tencent.calvaza.ui.topbar.TopBarShadowHelper
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.action.PhysicalButtonsTurnPageAction
import moai.core.watcher.Watchers
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers

@StabilityInferred(parameters = 0)
open class BaseMPListFragment : CalvaZaFragment(), EmptyPresenter, OAuthListener, PhysicalButtonsTurnPageAction {
    private var mCachedList = HashSet<String>()
    private var isKickOut = false
    protected var mpAuthGranted: Boolean? = null

    protected val mRecyclerView: RecyclerView by bindView(com.tencent.calvaza.eink.R.id.article_listView)
    protected val mEmptyView: EmptyView  by bindView(com.tencent.calvaza.eink.R.id.empty_view)
    protected val mTopbar: TopBarLayout  by bindView(com.tencent.calvaza.eink.R.id.topbar)
    protected val mBottomBar: BottomBar  by bindView(com.tencent.calvaza.eink.R.id.bottom_bar)

    protected val mAuthEmptyView by lazy {
        MpListAuthEmptyView(context)
    }

    protected val mAdapter: MPArticleListAdapter by lazy { MPArticleListAdapter() }

    protected open val mpListViewModel: MpListViewModel by lazy {
        ViewModelProvider(this).get(MpListViewModel::class.java)
    }

    private val oauth: IDiffDevOAuth by lazy { DiffDevOAuthFactory.getDiffDevOAuth() }

    override val imp: CalvazaFragmentInjectInterface by lazy {
        object : CalvazaFragmentInjectImpl() {
            override fun kickOut() {
                isKickOut = true
            }
        }
    }

    protected var mData: MutableList<MPListData> = arrayListOf()

    private fun initBottomBar() {
        val buttonBack = BottomBarButton.generateBackButton(context) {
            popBackStack()
        }
        mBottomBar.addButton(buttonBack, BottomBar.BottomBarButtonPosition.Left)
        mBottomBar.addPagingButtonToScrollView(mRecyclerView)
    }

    protected fun initAuthObserver() {
        mpListViewModel.mpGrantedLiveData.observe(
                viewLifecycleOwner,
                { granted: Boolean ->
                    if (mpAuthGranted != granted) {
                        mAdapter.setShowAuth(!granted)
                        mAdapter.notifyDataSetChanged()
                        if (!granted) {
                            if (this is MpCollectListFragment) {
                                BusLog.MPArticleList.Article_Collection.exposureAuthorization()
                            } else if (this is MpFloatingListFragment) {
                                BusLog.MPArticleList.Article_Floating.exposureAuthorization()
                            }
                            mAdapter.setOnAuthClick {
                                KVLog.EInkLauncher.Mp_Authorization_Block_Touch.report()
                                if (this is MpCollectListFragment) {
                                    BusLog.MPArticleList.Article_Collection.clickAuthorization()
                                } else if (this is MpFloatingListFragment) {
                                    BusLog.MPArticleList.Article_Floating.clickAuthorization()
                                }
                                // The dialog's next and error events are ignored. Only completion
                                // resets the grant state so it is reloaded.
                                QRAuthDialogFragment().show(requireActivity())
                                        .subscribe(
                                                {

                                                },
                                                {

                                                },
                                                {
                                                    mpListViewModel.resetMpGranted()
                                                }
                                        )
                            }
                        }
                    }
                }
        )
    }

    private fun loginWithCode(authCode: String) {
        LoginService.login(authCode).doOnNext { loginInfo ->
            LoginService.saveLoginInfo(loginInfo)
        }.flatMap { loginInfo ->
            LoginService.onUserLogin(loginInfo)
        }.subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<LoginInfo>() {
                    override fun onCompleted() {}
                    override fun onError(err: Throwable) {
                        WRLog.log(Log.DEBUG, TAG, "qr scan login fail:$err")
                        // After kickOut() sets isKickOut, login failures are logged but not
                        // handled.
                        if (!isKickOut) {
                            LoginService.handleLoginFail(err)
                        }
                    }

                    override fun onNext(loginInfo: LoginInfo) {
                        // After a kick-out, a successful login does not reload the grant state.
                        if (!isKickOut) {
                            mpListViewModel.loadMpGranted()
                        }
                    }
                })
    }

    protected open fun initRecycleView() {
        mRecyclerView.layoutManager = MatchParentLinearLayoutManager(context)
        mRecyclerView.adapter = mAdapter
    }

    override fun onAuthFinish(errCode: OAuthErrCode, authCode: String?) {
        WRLog.log(Log.DEBUG, TAG, "onAuthFinish oAuthErrCode:$errCode,authCode:$authCode")
        // Starts as the generic failure text. OK, timeout and cancel clear it, so only the network
        // error and the else branch show a toast.
        var toastMsg: CharSequence? = context.resources.getString(com.tencent.calvaza.qr.R.string.login_req_fail)
        when (errCode) {
            OAuthErrCode.WechatAuth_Err_OK -> {
                toastMsg = null
                // A success code with a null authCode does nothing further.
                if (authCode != null) {
                    loginWithCode(authCode)
                }
            }
            OAuthErrCode.WechatAuth_Err_NetworkErr -> {
                toastMsg = getString(com.tencent.calvaza.qr.R.string.login_fail_network)
                showRetryButton()
            }
            OAuthErrCode.WechatAuth_Err_Timeout -> {
                toastMsg = null
                showRefreshButton()
            }
            OAuthErrCode.WechatAuth_Err_Cancel -> {
                toastMsg = null
                showRetryButton()
            }
            else -> {
                showRetryButton()
            }
        }
        // An empty message shows no toast, as null does.
        if (toastMsg != null && toastMsg.isNotEmpty()) {
            Toasts.l(toastMsg)
        }
    }

    private fun offlineArticle(reviewId: String) {
        // The id is recorded before the request starts, so a render during the load does not queue
        // it again.
        mCachedList.add(reviewId)
        WRKotlinService.of(SingleReviewService::class.java)
                .loadReviewByReviewId(reviewId)
                .compose(bindToLifecycle())
                .subscribeOn(WRSchedulers.background())
                .subscribe(
                        { extra ->
                            if (extra.mpInfo.url != null) {
                                MPOffline.offlineArticle(extra.mpInfo.url!!)
                            }
                        },
                        {
                            WRLog.log(Log.INFO, TAG, "loadReviewByReviewId failed $reviewId -> ${it.message}")
                            // Dropping the id on failure lets a later render try it again.
                            mCachedList.remove(reviewId)
                        }
                )
    }

    private fun offlineMpList() {
        if (mData.isNullOrEmpty()) {
            return
        }
        var offlineNum = 0
        // takeWhile checks the count before each item, and only items with a non-blank reviewId
        // raise it. With the limit of 20 and 5 blank ids among the first 25 items, the walk stops
        // after item 25.
        mData.asSequence()
                .takeWhile {
                    offlineNum < getOfflineArticleCount()
                }
                .forEach {
                    val reviewId = it.reviewId
                    if (!reviewId.isNullOrBlank()) {
                        offlineNum++
                        if (!mCachedList.contains(reviewId)) {
                            offlineArticle(reviewId)
                        }
                    }
                }
    }

    override fun onQrcodeScanned() {

    }

    /**
     * Upper bound on how many leading list items offlineMpList caches. Subclasses may override it.
     */
    protected open fun getOfflineArticleCount(): Int {
        return 20
    }

    protected fun toMPReviewDetailFragment(reviewId: String) {
        val intent = CalvaZaFragmentActivity.createIntentForMpContent(context, reviewId)
        context.startActivity(intent)

        // Opening an article also caches it for offline reading. This path does not consult
        // mCachedList.
        offlineArticle(reviewId)
    }

    private fun qrCodeAuthAndLogin() {
        mAuthEmptyView.showLoading()
        LoginService.wxTicket()
                .subscribeOn(WRSchedulers.background())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<TicketResult>() {
                    override fun onCompleted() {}
                    override fun onError(e: Throwable) {
                        WRLog.log(Log.DEBUG, TAG, "wxTicket onError:$e")
                        toastFailAndRetry()
                    }

                    override fun onNext(ticketResult: TicketResult) {
                        // Without a signature, auth is never called and only the retry button is
                        // shown.
                        if (ticketResult.signature.isNullOrEmpty()) {
                            WRLog.log(Log.ERROR, TAG, "get qrCode fail:$ticketResult")
                            toastFailAndRetry()
                            return
                        }
                        // The result arrives through this fragment's OAuthListener callbacks,
                        // onAuthGotQrcode and then onAuthFinish.
                        val authRet = oauth.auth(
                                "YOUR_WECHAT_APP_ID",
                                "snsapi_userinfo,snsapi_friend,snsapi_favorites",
                                LoginService.genNonceStr(),
                                ticketResult.timeStamp,
                                ticketResult.signature,
                                this@BaseMPListFragment
                        )
                        WRLog.log(Log.DEBUG, TAG, "authRet:$authRet")
                    }
                })
    }

    override fun onCreateView(): View {
        // Inflated without a parent. The cast lets the root be passed to initExtraView as a
        // ConstraintLayout.
        val view = LayoutInflater.from(activity).inflate(com.tencent.calvaza.eink.R.layout.article_list_fragment, null) as QMUIConstraintLayout
        // Binding must happen before the init calls below, because the bindView properties read
        // from this view.
        WRKotlinKnife.bind(this, view)
        initTopBar()
        initRecycleView()
        initBottomBar()
        TopBarShadowHelper.init(mTopbar, mRecyclerView)
        initExtraView(view)
        // The fragment stays in the loading state until render or an error view replaces it.
        showLoading()
        return view
    }

    protected open fun initExtraView(baseView: ConstraintLayout) {
        // The auth view stays hidden until showEmpty finds the grant explicitly false.
        mAuthEmptyView?.visibility = View.GONE
        val authLayoutParam = ConstraintLayout.LayoutParams(wrapContent, wrapContent)
        authLayoutParam.alignParent4()
        baseView.addView(mAuthEmptyView, authLayoutParam)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Listeners are removed before detaching, so no auth callback reaches the destroyed
        // fragment.
        oauth.removeAllListeners()
        oauth.detach()
    }

    protected open fun initTopBar() {

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Key handling is tried first, and the event goes to super only when it is not consumed.
        return handleKeyDown(keyCode) || super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return handleKeyUp(mBottomBar, keyCode) || super.onKeyUp(keyCode, event)
    }

    /**
     * The setter ignores assignments. The value always comes from the fragment's resources.
     */
    override var resourcesFetcher: Resources
        get() = resources
        set(value) {}

    /**
     * Assignments are ignored, and mEmptyView is always returned.
     */
    override var emptyView: EmptyView?
        get() = mEmptyView
        set(value) {}

    override fun reload() {
        // Without a network, this shows the error view and triggers the Wi-Fi item instead of
        // loading.
        if (NetworkUtil.isNetworkConnected()) {
            initDataSource()
            mpListViewModel.resetLoadError()
        } else {
            showErrorView()
            Watchers.of(TopStatusActionWatcher::class.java).clickItem(TopStatusItemType.WifiItem)
        }
    }

    protected fun render(data: List<MPListData>) {
        // Copies into a list this class owns, so delete can remove items without touching the
        // caller's list. Offline caching reads this copy before the adapter is refreshed.
        mData = data.toMutableList()
        offlineMpList()
        mAdapter.setData(mData)
        mAdapter.notifyDataSetChanged()
        if (mData.isNotEmpty()) {
            hideEmptyView()
            mRecyclerView.visibility = View.VISIBLE
            mAuthEmptyView.visibility = View.GONE
        } else {
            showEmpty()
        }
    }

    override fun showEmpty() {
        // The QR auth view appears only when the grant is known to be false. A null (unknown)
        // grant falls through to the ordinary empty view.
        if (canShowQRCode()) {
            val mpGranted = mpListViewModel.mpGrantedLiveData.value
            if (mpGranted != null && !mpGranted) {
                mRecyclerView.visibility = View.GONE
                hideEmptyView()
                mAuthEmptyView.visibility = View.VISIBLE
                qrCodeAuthAndLogin()
                return
            }
        }
        mRecyclerView.visibility = View.VISIBLE
        mAuthEmptyView.visibility = View.GONE
        super.showEmpty()
    }

    protected open fun canShowQRCode(): Boolean = true

    override fun showErrorView() {
        // With data already shown, errors keep the existing list instead of replacing it.
        if (mData.isNullOrEmpty()) {
            mRecyclerView.visibility = View.GONE
            super.showErrorView()
        }
    }

    private fun showRefreshButton() {
        mAuthEmptyView.showRetryButton(
                com.tencent.calvaza.qr.R.string.login_qr_code_expire,
                com.tencent.calvaza.ui.R.string.login_qr_code_click_refresh
        ) {
            qrCodeAuthAndLogin()
        }
    }

    private fun showRetryButton() {
        // The network toast is extra. The retry button is shown either way.
        if (!NetworkUtil.isNetworkConnected()) {
            Toasts.s(com.tencent.calvaza.qr.R.string.network_invalid)
        }
        mAuthEmptyView.showRetryButton(
                com.tencent.calvaza.ui.R.string.login_get_qrcode_fail,
                com.tencent.calvaza.ui.R.string.login_qr_code_click_refresh
        ) {
            qrCodeAuthAndLogin()
        }
    }

    private fun toastFailAndRetry() {
        showRetryButton()
    }

    override fun onAuthGotQrcode(qrcodeImgPath: String?, bytes: ByteArray?) {
        // A non-empty file path wins over the byte array. If decoding fails from either source,
        // the result is null and the retry path runs.
        val bmp = if (!qrcodeImgPath.isNullOrEmpty()) {
            BitmapFactory.decodeFile(qrcodeImgPath)
        } else if (bytes != null) {
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } else null
        if (bmp == null) {
            WRLog.log(Log.DEBUG, TAG, "onAuthGotQrcode bmp null")
            toastFailAndRetry()
            return
        }
        // The trimmed bitmap is displayed, not the decoded one.
        val trimmedBmp = QRUtil.removeBitmapSpace(bmp)
        mAuthEmptyView.imageView.setImageBitmap(trimmedBmp)
        mAuthEmptyView.showQrCodeImageView()
    }

    protected fun delOfficialArticle(mpListData: MPListData, action: () -> Unit) {
        val service = WRKotlinService.of(OfficialArticleService::class.java)
        // Null fields are sent as empty strings.
        bindObservable(service.delOfficialArticle(
                mpListData.bookId ?: "",
                mpListData.reviewId ?: "",
                mpListData.url ?: "",
                mpListData.key ?: ""
        ),
                {
                    // A false result removes nothing and shows no message.
                    if (it) {
                        // Removal matches by equals. action runs after removal and before the
                        // adapter is refreshed.
                        mData.remove(mpListData)
                        action()
                        mAdapter.setData(mData)
                        Toasts.s("已删除")
                        mAdapter.notifyDataSetChanged()
                        // Deleting the last item switches to the empty state, which may show the
                        // QR auth view.
                        if (mData.isNullOrEmpty()) {//更新UI为空页面
                            showEmpty()
                        }
                    }
                },
                {
                    WRLog.log(Log.ERROR, TAG, "deleteOfficialArticle onError", it)
                    // The generic delete-failure text is replaced by a network tip when offline.
                    var tips: Int = com.tencent.calvaza.eink.R.string.official_article_list_delete_item_fail
                    if (!NetworkUtil.isNetworkConnected()) {
                        tips = com.tencent.qbar.R.string.network_err_tips
                    }
                    Toasts.s(tips)
                }

        )
    }

    /**
     * The item's tag is this class's simple name.
     */
    class ActionSheetDelete(context: Context) : QMUIBottomSheetListItemModel(context.getString(com.tencent.calvaza.eink.R.string.delete_with_space), BaseMPListFragment.ActionSheetDelete::class.java.simpleName)
}
