/*
 * Shows the group-buy ("collage") state of one membership card and lets the user start or restart
 * a collage. initDataSource quietly refreshes member info, then syncs the collage card list to set
 * mHasCollaging, then loadCardData picks a path. With no collageId it syncs all member cards and
 * reads the local card for productId; with a collageId it loads that collage card. Each result
 * reaches toggleState, which puts one cached view per State into the scroll container and rewires
 * its callbacks. Starting a collage runs openCollage, then an optional confirm dialog, then a
 * dialog fragment whose success stores the new collageId and reloads it.
 */
package com.tencent.calvaza.membership.fragment

import android.content.Context
import android.content.res.Resources
import android.util.Log
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.arch.QMUIFragment
import com.qmuiteam.qmui.d.p
import com.qmuiteam.qmui.widget.QMUIObservableScrollView
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.tencent.calvaza.CalvaZaFragment
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.membership.utils.CollageRedDotHelper
import com.tencent.calvaza.membership.view.MemberShipCollageStateCanView
import com.tencent.calvaza.membership.view.MemberShipCollageStateCollagingView
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.network.WRService
import com.tencent.calvaza.pay.model.PayService
import com.tencent.calvaza.profile.fragment.ProfileFragment
import com.tencent.calvaza.ui.EmptyView
import com.tencent.calvaza.ui.topbar.TopBar
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.bindView
import com.tencent.calvaza.ui.kotlin.EmptyPresenter
import com.tencent.calvaza.ui.webview.WebViewExplorer
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRSchedulers
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import rx.Observable
import rx.subscriptions.CompositeSubscription
import com.tencent.calvaza.fragment.base.TransitionType

/**
 * productId can be empty when opened by collageId, because loadCollageCardInfo overwrites it from
 * the loaded card; an empty or null collageId selects the member-card path in loadCardData.
 */
class MemberShipCollageFragment(
        var productId: String,
        var collageId: String?,
        private var needBuyAfterShow: Boolean): CalvaZaFragment(false), EmptyPresenter {
    private val topBar: TopBar by bindView(this, R.id.topbar)
    private val stateContainer: QMUIObservableScrollView by bindView(this, R.id.membership_collage_state_container)
    private val mEmptyView: EmptyView by bindView(this, R.id.membership_collage_emptyView)

    /**
     * True when the synced collage list has data and also when that sync fails; it is passed to
     * the overtime view's render and stops the rebuild exposure log while true.
     */
    private var mHasCollaging = false
    private var mCollageCard: MemberShipCard? = null
    /**
     * Holds at most one view per State, keyed by ordinal. Views are created lazily by
     * createStateView and reused, so toggleState must reassign every callback each time it shows a
     * cached view.
     */
    private val cachedStateViews = SparseArray<View>(State.values().size)
    /**
     * Set only after a collage is opened successfully; onExit reads it to flag MemberCardFragment
     * for a refresh.
     */
    private var mNeedRefreshMemberCard: Boolean = false
    /**
     * Stays true until loadCardData takes the collageId path; subscribe does not reload while it
     * is true.
     */
    private var firstSyncCollage = true

    /**
     * The ordinal doubles as the cache key in cachedStateViews. STATE_SUCCESS and STATE_OVERTIME
     * share a view class with STATE_COLLAGING.
     */
    enum class State {
        STATE_CAN,
        //邀请中
        STATE_COLLAGING,
        //成团
        STATE_SUCCESS,
        //过期
        STATE_OVERTIME
    }

    /**
     * Lets EmptyPresenter read this fragment's resources; assignments are ignored.
     */
    override var resourcesFetcher: Resources
        get() = resources
        set(value) {
            //no op
        }

    /**
     * Exposes the bound empty view to EmptyPresenter; assignments are ignored.
     */
    override var emptyView: EmptyView?
        get() = mEmptyView
        set(value) {
            //no op
        }

    /**
     * Reruns the whole chain from initDataSource, not just the last failed request.
     */
    override fun reload() {
        initDataSource()
    }

    override fun onInitStatusBarMode() {
        p.D(activity)
    }

    /**
     * The layout is inflated with no parent, and WRKotlinKnife.bind must run before topBar or
     * mEmptyView is touched. The loading state stays up until a load path hides it or shows an
     * error.
     */
    override fun onCreateView(): View {
        val view = LayoutInflater.from(context).inflate(R.layout.membership_collage_fragment, null)
        view.setBackgroundColor(ContextCompat.getColor(context, R.color.memberCard_fragment_bg))
        WRKotlinKnife.bind(this, view)
        topBar.setBackgroundColor(ContextCompat.getColor(topBar.context, R.color.memberCard_fragment_bg))
        topBar.setTitleColor(ContextCompat.getColor(topBar.context, R.color.memberCard_titleColor))
        topBar.setTintColor(ContextCompat.getColor(topBar.context, R.color.memberCard_titleColor))
        topBar.addLeftBackImageButton().setOnClickListener {
            popBackStack()
        }
        topBar.setTitle(resources.getString(R.string.memberCard_collage_title))
        mEmptyView.setTitleColor(ContextCompat.getColor(mEmptyView.context, R.color.config_color_gray_9))
        mEmptyView.setDetailColor(ContextCompat.getColor(mEmptyView.context, R.color.config_color_gray_6))
        mEmptyView.setButtonColor(ContextCompat.getColor(mEmptyView.context, R.color.config_color_reader_black_00))
        showLoading()
        return view
    }

    /**
     * Its result is not awaited, so the card loads below run in parallel with it.
     */
    override fun initDataSource() {
        // refresh member info in background, errors are ignored
        WRKotlinService.of(PayService::class.java).loadMemberInfoAndSummary()
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext { Observable.empty() }.subscribe()

        // A null response, or one with null or empty data, gives false. An error gives true, and
        // the card load still goes ahead in both cases.
        bindObservable(WRService.of(MemberCardService::class.java).syncCollageCardInfos(),
                { list ->
                    mHasCollaging = list != null && !list.data.isNullOrEmpty()
                    loadCardData()
                }, { throwable ->
            WRLog.log(Log.ERROR, TAG, "Error syncCollageCardInfos: $throwable")
            mHasCollaging = true
            loadCardData()
        })
    }

    /**
     * firstSyncCollage is cleared only on the collageId path, which is what later lets subscribe
     * reload a card.
     */
    private fun loadCardData() {
        if (collageId.isNullOrEmpty()) {
            syncMemberCardInfo()
        } else {
            firstSyncCollage = false
            loadCollageCardInfo()
        }
    }

    /**
     * Has three outcomes: a card that canBuyCollage shows STATE_CAN; a null result shows the error
     * view; any other card only logs, and the current view stays as it is.
     */
    private fun loadMemberCardInfo() {
        WRService.of(MemberCardService::class.java).getLocalMemberCardInfo(productId)
                .subscribeOn(WRSchedulers.background())
                .observeOn(WRSchedulers.context(this))
                .subscribe({ result ->
                    mCollageCard = result
                    if (mCollageCard != null && mCollageCard!!.canBuyCollage()) {
                        toggleState(State.STATE_CAN)
                        hideEmptyView()
                    } else if (result == null) {
                        WRLog.log(Log.ERROR, TAG, "loadMemberCardInfo: result==null")
                        showErrorView()
                    } else {
                        WRLog.log(Log.ERROR, TAG, "loadMemberCardInfo: cannot collage: $result")
                    }
                }, { e ->
                    WRLog.log(Log.ERROR, TAG, "Error loadMemberCardInfo: $e")
                    showErrorView()
                })

    }
    /**
     * productId is replaced by the card's own value. The checks run in order, so a card that is
     * both expired and in progress shows STATE_OVERTIME. A card with none of the three flags falls
     * back to STATE_CAN.
     */
    private fun loadCollageCardInfo() {
        WRService.of(MemberCardService::class.java).syncCollageCardInfo(collageId)
                .subscribeOn(WRSchedulers.background())
                .observeOn(WRSchedulers.context(this))
                .subscribe({ result ->
                    mCollageCard = result
                    productId = mCollageCard!!.productId
                    when {
                        mCollageCard?.isCollageExpired == true -> toggleState(State.STATE_OVERTIME)
                        mCollageCard?.isCollageing == true -> toggleState(State.STATE_COLLAGING)
                        mCollageCard?.isCollageSuccess == true -> toggleState(State.STATE_SUCCESS)
                        else -> toggleState(State.STATE_CAN)
                    }
                    hideEmptyView()
                }, { e ->
                    WRLog.log(Log.ERROR, TAG, "Error loadCollageCardInfo: $e")
                    showErrorView()
                })
    }

    /**
     * It only refreshes the stored cards; the card for productId is then read from local storage
     * by loadMemberCardInfo.
     */
    private fun syncMemberCardInfo() {
        WRService.of(MemberCardService::class.java).syncMemberCardInfos()
                .subscribeOn(WRSchedulers.background())
                .observeOn(WRSchedulers.context(this))
                .subscribe({
                    loadMemberCardInfo()
                }, { e ->
                    WRLog.log(Log.ERROR, TAG, "Error syncMemberCardInfo: $e")
                    showErrorView()
                })
    }

    /**
     * All views are removed first, so only one state view is ever attached. Each cast relies on
     * createStateView's mapping from State to view class.
     */
    private fun toggleState(state: State) {
        stateContainer.removeAllViews()
        var view = cachedStateViews[state.ordinal]
        if (view == null) {
            view = createStateView(state)
        }
        when(state) {
            State.STATE_CAN -> {
                (view as MemberShipCollageStateCanView).apply {
                    onInviteButtonClick = {
                        openCollage(true)
                        OsslogCollect.logReport(OsslogDefine.MemberShip.Group_Build_Clk)
                    }
                    onProtocolClick = {
                        gotoCollageProtocol()
                    }
                    render(mCollageCard)
                }
                OsslogCollect.logReport(OsslogDefine.MemberShip.Group_Build_Exp)
            }
            State.STATE_COLLAGING -> {
                (view as MemberShipCollageStateCollagingView).apply {
                    onInviteButtonClick = {
                    }
                    // Reloads the card so the view can move on from the collaging state, and
                    // clears mHasCollaging for the next overtime render.
                    onTimeExpired = {
                        loadCollageCardInfo()
                        mHasCollaging = false
                    }
                    onProfileClick = {user ->
                        gotoProfile(user)
                    }
                    render(state, mCollageCard)
                }
                OsslogCollect.logReport(OsslogDefine.MemberShip.Group_Invite_Exp)
            }
            // No invite callback is set here, so a cached view keeps whatever earlier state
            // assigned one.
            State.STATE_SUCCESS -> {
                (view as MemberShipCollageStateCollagingView).apply {
                    onProfileClick = {user ->
                        gotoProfile(user)
                    }
                    render(state, mCollageCard)
                }
            }
            State.STATE_OVERTIME -> {
                (view as MemberShipCollageStateCollagingView).apply {
                    onInviteButtonClick = {
                        openCollage(true)
                        OsslogCollect.logReport(OsslogDefine.MemberShip.Group_Rebuild_Clk)
                    }
                    onProfileClick = {user ->
                        gotoProfile(user)
                    }
                    render(state, mCollageCard, mHasCollaging)
                }
                if (!mHasCollaging) {
                    OsslogCollect.logReport(OsslogDefine.MemberShip.Group_Rebuild_Exp)
                }
            }
        }
        // -1 and -2 are ViewGroup.LayoutParams MATCH_PARENT width and WRAP_CONTENT height.
        stateContainer.addView(view, -1, -2)
    }

    /**
     * Members whose summary reports auto-pay get an extra confirmation dialog first; others go
     * straight to the dialog fragment.
     */
    private fun openCollage(needAddRed: Boolean) {
        if (AccountManager.getInstance().getMemberCardSummary().isMemberCardAutoPay()) {
            confirmToCollage(needAddRed)
        } else {
            doOpenCollage(needAddRed)
        }
    }

    /**
     * Does nothing when mCollageCard is null. desc gets a label only for 1, 3 or 12 months; for
     * example, months = 3 formats the second label with 3. Any other count keeps its initial
     * value.
     */
    private fun confirmToCollage(needAddRed: Boolean) {
        var desc = ""
        mCollageCard?.let {
            when (it.months) {
                1 -> desc = "月卡"
                3 -> desc = "季卡"
                12 -> desc = "年卡"
            }
            QMUIDialog.f(activity).apply {
                J(String.format(resources.getString(R.string.memberCard_collage_confirm), desc, it.months))
                // Cancel only dismisses; the confirm action opens the collage before dismissing.
                addAction(R.string.cancel, QMUIDialogAction.a { dialog, _ ->
                    dialog.dismiss()
                })
                addAction(R.string.memberCard_buy_confirm_button, QMUIDialogAction.a { dialog, _ ->
                    doOpenCollage(needAddRed)
                    dialog.dismiss()
                })
                show()
            }
        }
    }

    /**
     * Requires mCollageCard to be non-null. The dialog fragment reports a result through the
     * returned observable.
     */
    private fun doOpenCollage(needAddRed: Boolean) {
        val dialog = MemberShipCollageConfirmDialogFragment(mCollageCard!!, needAddRed)
        dialog.show(baseFragmentActivity)
                .subscribe({ result ->
                    if (result.isSuccess) {
                        // collageId must be set before loadCollageCardInfo, which reads the field,
                        // and before the red-dot state is saved under it.
                        collageId = result.collageId
                        mNeedRefreshMemberCard = true
                        loadCollageCardInfo()
                        CollageRedDotHelper.getHelper().saveNewCollagingRedState(collageId, false)
                    } else if (result.isNeedRefreshPayPrice) {
                        // A price change resyncs the member cards, which then reloads the card for
                        // productId.
                        syncMemberCardInfo()
                    } else if (result.isNeedDeposit) {
                    }
                })
    }

    private fun gotoCollageProtocol() {
        startFragment(WebViewExplorer(COLLAGE_PROTOCOL_URL, null))
    }

    private fun gotoProfile(user: User) {
        startFragment(ProfileFragment(user, ProfileFragment.From.OTHERS))
    }

    /**
     * The three non-CAN states use the same view class but each gets its own cached instance.
     */
    private fun createStateView(state: State): View {
        return when(state) {
            State.STATE_CAN -> {
                MemberShipCollageStateCanView(context)
            }
            State.STATE_COLLAGING -> {
                MemberShipCollageStateCollagingView(context)
            }
            State.STATE_SUCCESS -> {
                MemberShipCollageStateCollagingView(context)
            }
            State.STATE_OVERTIME -> {
                MemberShipCollageStateCollagingView(context)
            }
        }.also {
            cachedStateViews.put(state.ordinal, it)
        }
    }

    /**
     * Tells MemberCardFragment to refresh when a collage was opened here, and clears the red dot
     * for any collageId this page had.
     */
    override fun onExit() {
        super.onExit()
        if (mNeedRefreshMemberCard) {
            MemberCardFragment.mNeedRefreshCollageInfo = true
        }
        if (!collageId.isNullOrEmpty()) {
            CollageRedDotHelper.getHelper().removeRedDot(collageId)
        }
    }

    /**
     * Reloads the card only after the collageId path has run and a card with state 1 is loaded.
     */
    override fun subscribe(subscription: CompositeSubscription?) {
        if (!firstSyncCollage &&
                !collageId.isNullOrEmpty() &&
                mCollageCard != null &&
                mCollageCard?.state == 1) {
            loadCollageCardInfo()
        }
    }

    companion object {
        var TAG = "MemberShipCollageFragment"
        private var COLLAGE_PROTOCOL_URL = "https://reader.example/page/eula/collage/infinite"

        @JvmStatic
        fun handlePush(fragment: CalvaZaFragment, collageId: String) {
            val activity = fragment.activity
            if (activity is CalvaZaFragmentActivity) {
                if (fragment !is MemberShipCollageFragment) {
                    // An empty productId is enough here, because loading the collage card fills it
                    // in.
                    fragment.startFragment(MemberShipCollageFragment("", collageId, false))
                }
            } else {
                // Outside a CalvaZaFragmentActivity, a new activity is opened; the intent carries
                // only collageId.
                fragment.startActivity(CalvaZaFragmentActivity.createIntentForCollageCard(activity, collageId, false))
            }
        }

        /** Also for pages on the other fragment base (fragment.wereadfragment, held by the scheme handlers). */
        fun handleSchemeJump(context: Context, fragment: QMUIFragment?, productId: String, collageId: String, needBuyAfterShow: Boolean, type: TransitionType) {
            // An existing instance of this fragment has its fields updated and reloads the collage
            // card directly, skipping initDataSource. Any other fragment in a
            // CalvaZaFragmentActivity pushes a new instance with the given transition. A null
            // fragment or a different activity starts an activity that carries only collageId and
            // needBuyAfterShow, not productId.
            when {
                fragment != null && fragment.activity is CalvaZaFragmentActivity -> {
                    if (fragment is MemberShipCollageFragment) {
                        fragment.apply {
                            this.collageId = collageId
                            this.productId = productId
                            this.needBuyAfterShow = needBuyAfterShow
                            this.loadCollageCardInfo()
                        }
                    } else {
                        val collageFragment = MemberShipCollageFragment(productId, collageId, needBuyAfterShow)
                        collageFragment.transitionType = type
                        fragment.startFragment(collageFragment)
                    }
                }
                else -> {
                    context.startActivity(CalvaZaFragmentActivity.createIntentForCollageCard(context, collageId, needBuyAfterShow))
                }
            }
        }
    }
}
