/*
 * Shows the membership card screen and runs every purchase path that starts from it. Cached data
 * from the local database and AccountManager is rendered first. Network syncs then re-render the
 * card view and the buy-options view on the fragment's context scheduler. A purchase goes either
 * through Midas, where order.pay gets this fragment as its IAPMidasPayCallBack and
 * MidasPayCallBack ends the flow, or through the coupon purchase service; both end by re-syncing
 * the member summary. The rights-and-options view is moved between fixHeightContainer when folded
 * and floatScrollInner when expanded, and its isExpand flag guards each move. Flags such as
 * needCheckMemberSummary and needReportBuySeriesCard are set before leaving for another page and
 * are read and cleared in subscribe.
 */
package com.tencent.calvaza.membership.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.arch.QMUIFragment
import com.qmuiteam.qmui.d.f as DpHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.tencent.midas.api.IAPMidasPayCallBack
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.account.model.LoginService
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Account
import com.tencent.calvaza.model.domain.CardBenefit
import com.tencent.calvaza.network.WRService
import com.tencent.calvaza.pay.MidasManager
import com.tencent.calvaza.pay.model.PayOperation
import com.tencent.calvaza.pay.order.MemberCardOrder
import com.tencent.calvaza.ui.webview.WebViewExplorer
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog
import java.util.concurrent.Callable
import rx.Observable
import rx.functions.Action1
import rx.functions.Func1
import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.FragmentActivity
import com.qmuiteam.qmui.d.f
import com.qmuiteam.qmui.d.g
import com.qmuiteam.qmui.d.o
import com.qmuiteam.qmui.d.p
import com.qmuiteam.qmui.d.r
import com.qmuiteam.qmui.widget.QMUIObservableScrollView
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.tencent.midas.api.APMidasResponse
import com.tencent.calvaza.CalvaZaFragment
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.feature.membership.FeatureMemberShipReceiveH5Query
import com.tencent.calvaza.membership.domain.CouponItem
import com.tencent.calvaza.membership.model.CouponPacket
import com.tencent.calvaza.model.customizeDomain.HintsForRecharge
import com.tencent.calvaza.model.customize.MemberCardSummary
import com.tencent.calvaza.account.canCancelAutoPay
import com.tencent.calvaza.account.hasEverGottenMemberCard
import com.tencent.calvaza.membership.utils.CollageRedDotHelper
import com.tencent.calvaza.membership.utils.MemberCardCouponHelper
import com.tencent.calvaza.membership.view.MemberCardFloatScrollView
import com.tencent.calvaza.membership.view.MemberCardProtocolContainer
import com.tencent.calvaza.membership.view.MemberShipManagerAutoSeriesFragment
import com.tencent.calvaza.membership.view.MembershipCardView
import com.tencent.calvaza.membership.view.MembershipRightsAndBuyOptionsView
import com.tencent.calvaza.model.domain.MemberCard
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.pay.fragment.BuyMemberCardSeriesFragment
import com.tencent.calvaza.pay.fragment.MemberShipPresenter
import com.tencent.calvaza.pay.model.MemberCardOperate
import com.tencent.calvaza.pay.model.PayService
import com.tencent.calvaza.pay.util.MemberCardSyncer
import com.tencent.calvaza.reader.container.pageview.WRTwoLineButton
import com.tencent.calvaza.ui.GuestOnClickWrapper
import com.tencent.calvaza.ui.topbar.TopBar
import com.tencent.calvaza.ui.WRButton
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.bindView
import com.tencent.calvaza.ui.kotlin.LoadingMaskPresenter
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.WRSchedulers
import com.tencent.calvaza.util.WRUIUtil
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import com.tencent.calvaza.util.rxutilies.LoginCheck
import moai.feature.Features
import rx.subscriptions.CompositeSubscription
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import com.tencent.calvaza.fragment.base.TransitionType

/**
 * expandBuyOptions is only one input to needAutoExpand, which init works out. needAutoExpandCoupon
 * is copied as given. The class is also the Midas payment callback and a LoadingMaskPresenter,
 * which is why it overrides mLoadingMaskDialog and contextFetcher.
 */
class MemberCardFragment constructor(expandBuyOptions: Boolean = true, needAutoExpandCoupon: Boolean = false) :
        CalvaZaFragment(false), IAPMidasPayCallBack, LoadingMaskPresenter {

    /**
     * 消费记录按钮右上角的红点
     */
    private val historyRedDot: View by lazy {
        // Runs on the first access, from onResume. It adds the dot into topBar, so topBar must
        // already be bound by onCreateView; every later access returns the same View.
        HistoryRedDotCreator().invoke()
    }

    private class MidasLoginSuccessAction : Action1<Account> {
        override fun call(t: Account?) {
            WRLog.timeLine(3, TAG, "MidasPayNeedLogin success:" + t?.vid + "," + t?.accessToken)
        }
    }

    /**
     * Passes the fixed code -1000 to tipsBuyFailed. A dialog appears only if MemberCardOperate
     * yields a non-empty message for that code; otherwise the failure is only logged.
     */
    private class MidasLoginErrorAction constructor(private val target: MemberCardFragment) : Action1<Throwable> {
        override fun call(t: Throwable) {
            target.tipsBuyFailed(-1000)
            WRLog.timeLine(6, TAG, "Error refreshToken: $t")
        }
    }

    /**
     * The mask is hidden before anything else, so a failed coupon purchase never leaves the
     * loading dialog on screen.
     */
    private inner class BuyWithCouponErrorAction constructor(private val target: MemberCardFragment) : Action1<Throwable> {
        override fun call(throwable: Throwable) {
            target.toggleLoadingMask(false, 0)
            Toasts.s("购买失败,请稍后重试!")
            WRLog.log(Log.ERROR, TAG, "Error buyMemberCardWithCoupon: " + throwable)
        }
    }

    /**
     * The flags are tested in a fixed order: success, need-refresh, coupon-used, need-deposit.
     * Only the first true one applies, so an operation with both isNeedRefresh and isCouponUsed
     * set takes the refresh branch. The mask is hidden in every case.
     */
    private inner class BuyWithCouponSuccessAction constructor(private val target: MemberCardFragment) : Action1<PayOperation> {

        override fun call(payOperation: PayOperation) {
            target.toggleLoadingMask(false, 0)
            if (payOperation.isSuccess) {
                target.syncMemberCardSummaryAfterBuyMemberShipCard()
                target.syncMemberCardCoupons()
                target.syncBalance()
                Toasts.s("购买成功!")
            } else if (payOperation.isNeedRefresh) {
                target.syncMemberCardCoupons()
                target.syncMemberCardBuyInfos()
                Toasts.s("购买信息改变,请重新购买!")
            } else if (payOperation.isCouponUsed) {
                target.syncMemberCardCoupons()
                Toasts.s("购买信息改变,请重新购买!")
            } else if (payOperation.isNeedDeposit) {
                // Nothing is re-synced for a low balance; only the toast is shown.
                Toasts.s("账户余额不足,请充值!")
            } else {
                Toasts.s("购买失败,请稍后重试")
                WRLog.log(Log.ERROR, TAG, "Error buyMemberCardWithCoupon: " + payOperation.errorCode)
            }
        }
    }

    /**
     * Stores the order on the fragment first, so MidasPayCallBack and the retry in tipsBuyFailed
     * can reach it. Choice of path: an auto-series card with auto-renew already on asks to buy one
     * month instead. An auto-series card with auto-renew off opens the series purchase page. Any
     * other card fetches a WeChat token and then calls Midas.
     */
    private class BuyMemberShipCardAction constructor(private val target: MemberCardFragment, private val memberCardOrder: MemberCardOrder) : Action1<Unit> {
        override fun call(unit: Unit?) {
            target.memberCardOrder = memberCardOrder
            val isOpenMemberCardAutoRenew = AccountManager.getInstance().memberCardSummary.isMemberCardAutoPay
            val memberShipCard = memberCardOrder.memberCard
            val isAutoSeriesCard = memberShipCard?.isAutoSeriesCard ?: false
            // Example: auto-series card with auto-renew off gives true. That makes subscribe run
            // the post-purchase sync and report the series purchase instead of doing a plain
            // summary sync.
            target.needReportBuySeriesCard = isAutoSeriesCard && !isOpenMemberCardAutoRenew
            if (isAutoSeriesCard) {
                if (isOpenMemberCardAutoRenew) {
                    target.confirmToBuyOneMonthCard()
                } else {
                    // memberCard cannot be null here, because a null card makes isAutoSeriesCard
                    // false through the ?: default.
                    target.buySeriesMemberCard(memberCardOrder.memberCard!!)
                }
            } else {
                target.toggleLoadingMask(true, R.string.memberCard_buy_loading)
                // The mask stays up after a successful token fetch; MidasPayCallBack hides it when
                // the payment result arrives. Only a token error hides it here.
                target.bindObservable<Unit>(
                        LoginService.getWxAccessToken(),
                        {
                            MidasManager.getInstance()
                                    .buyNormalMemberCard(target.activity, target, memberCardOrder.name, memberCardOrder.productId);
                        },
                        { throwable ->
                            target.toggleLoadingMask(false, 0)
                            WRLog.log(Log.ERROR, TAG, "Error buyMemberShipCard():" + throwable)
                        })
            }
        }
    }

    /**
     * Starts the one-month purchase and then dismisses the dialog that was clicked.
     */
    private class ConfirmBuyOneMonthAction constructor(private val target: MemberCardFragment) : QMUIDialogAction.ActionListener {

        override fun onClick(dialog: QMUIDialog, index: Int) {
            target.buyOneMonthCard()
            dialog.dismiss()
        }
    }

    private inner class GotoCancelAutoSeriesErrorAction : (Throwable) -> Unit {

        override fun invoke(it: Throwable) {
            toggleLoadingMask(false, 0)
            WRLog.log(Log.ERROR, TAG, "Error gotoCancelAutoSeries: $it")
            // The message shown comes from the reader_load_chapter_fail string resource, not a
            // cancel-specific one.
            Toasts.s(R.string.reader_load_chapter_fail)
        }
    }

    /**
     * Sets needCheckMemberSummary so subscribe re-syncs the summary after the cancel page. It also
     * dismisses any auto-series sheet this fragment opened before opening the cancel page.
     */
    private inner class GotoCancelAutoSeriesAction : (Unit)-> Unit {

        override fun invoke(p1: Unit) {
            needCheckMemberSummary = true
            // Holds null when no account is logged in.
            wxOpenKey = AccountManager.getInstance().currentLoginAccount?.wxAccessToken
            toggleLoadingMask(false, 0)
            if (mangerAutoSeriesFragment != null) {
                mangerAutoSeriesFragment!!.dismiss()
            }
            startFragment(WebViewExplorer(CANCEL_SERIES_URL, null))
        }
    }

    /**
     * Called on each animation frame. It writes the animated height straight into the view's
     * layout params. Example: folding from 900 px to a 300 px rights part steps the height down
     * over the 260 ms set in foldBuyOptionsView.
     */
    private class FoldAnimationUpdateListener constructor(private val target: MemberCardFragment) : ValueAnimator.AnimatorUpdateListener {

        override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
            val curHeight = valueAnimator.animatedValue as Int
            val layoutParams = target.rightsAndBuyOptionsView.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.height = curHeight
            target.rightsAndBuyOptionsView.requestLayout()
        }
    }

    /**
     * The parent check makes the move run only while the view still sits in floatScrollInner, so
     * it is never removed from a container it has already left. Re-adding it with WRAP_CONTENT
     * drops the fixed height the animation last wrote. fixHeightContainer's own height then crops
     * it to the rights part.
     */
    private class FoldAnimationEndListener constructor(private val target: MemberCardFragment) : AnimatorListenerAdapter() {

        override fun onAnimationEnd(animation: Animator?) {
            if (target.rightsAndBuyOptionsView.getParent() == target.floatScrollInner) {
                target.floatScrollInner.removeView(target.rightsAndBuyOptionsView)
                target.rightsAndBuyOptionsView.isExpand = false
                target.fixHeightContainer.addView(target.rightsAndBuyOptionsView,
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                target.floatScrollView.visibility = View.GONE
            }
        }
    }

    /**
     * Acts on the first layout only, then removes itself. Example: topMargin 800 and
     * targetRightsTopToScrollView 200 scroll the float view to 600, so the view's top ends about
     * 200 px below the scroll view's top, ignoring padding.
     */
    private class ScrollAfterExpandListener constructor(private val target: MemberCardFragment, private val lp: LinearLayout.LayoutParams, private val targetRightsTopToScrollView: Int) : View.OnLayoutChangeListener {
        override fun onLayoutChange(view: View?, i: Int, i1: Int, i2: Int, i3: Int, i4: Int, i5: Int, i6: Int, i7: Int) {
            target.floatScrollView.removeOnLayoutChangeListener(this)
            target.floatScrollView.smoothScrollTo(0, lp.topMargin - targetRightsTopToScrollView)
        }
    }

    /**
     * The dot is sized by the tips_point_size dimension and aligned to the top-right of the
     * consume-history button in topBar. It is inset by dpToPx(17) from the top and dpToPx(2) from
     * the right.
     */
    private inner class HistoryRedDotCreator : () -> View {

        override fun invoke(): View {
            val tipsPoint = View(context)
            tipsPoint.background = ContextCompat.getDrawable(tipsPoint.context,R.drawable.tips_point)
            val tipsLayoutParam = tipsPoint.resources.getDimensionPixelSize(R.dimen.tips_point_size)
            val layoutParams = RelativeLayout.LayoutParams(tipsLayoutParam, tipsLayoutParam)
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.memberCard_consume_history)
            layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.memberCard_consume_history)
            layoutParams.topMargin = DpHelper.dpToPx(17)
            layoutParams.rightMargin = DpHelper.dpToPx(2)
            topBar.addView(tipsPoint, layoutParams)
            return tipsPoint
        }
    }

    /**
     * A null flag throws at the !! check. True re-renders from mMemberCards; false, as
     * MemberCardListFallback yields, keeps the current options. Coupons (with the coupons-shown
     * toast) and buy infos are re-synced either way.
     */
    private class RenderBuyOptionsAction constructor(private val target: MemberCardFragment) : Action1<Boolean> {

        override fun call(aBoolean: Boolean?) {
            if (aBoolean!!) {
                target.renderBuyOptions(target.mMemberCards)
            }
            target.syncMemberCardCoupons(true)
            target.syncMemberCardBuyInfos()
        }
    }

    companion object {

        private val LocalMemberCardLoader = Callable<List<MemberShipCard>> { WRService.of(MemberCardService::class.java).localMemberCard }
        /**
         * The Boolean input is ignored; the benefits are always re-read from the local store after
         * the sync step before it.
         */
        private val LocalCardBenefitsLoader = Func1<Boolean, List<CardBenefit>> { aBoolean -> WRService.of(MemberCardService::class.java).localCardBenefits }
        /**
         * 读取本地卡片出错时不渲染购买选项
         */
        private val MemberCardListFallback = Func1<Throwable, Boolean> { false }
        /**
         * 出错时仍继续后续的购买流程
         */
        private val BuyMemberShipCardFallback = Func1<Throwable, Observable<Unit>> { Observable.just(Unit) }
        /**
         * 不替换列表对象，只在原 list 内写入新数据。
         */
        private class MemberCardListFilter constructor(private val target: MemberCardFragment) : Func1<List<MemberShipCard>, Boolean> {
            /**
             * An empty list returns false and leaves mMemberCards as it was, so an empty local
             * read does not clear the options already held.
             */
            override fun call(memberShipCards: List<MemberShipCard>): Boolean {
                if (memberShipCards.isNotEmpty()) {
                    target.mMemberCards.clear()
                    target.mMemberCards.addAll(memberShipCards)
                    return true
                }
                return false
            }
        }
        /**
         * 取消时只关闭对话框
         */
        private val CancelBuyOneMonthAction = QMUIDialogAction.ActionListener { dialog, _ -> dialog.dismiss() }

        val TAG = "MemberCardFragment"

        /**
         * A companion var, so it is shared by every instance and any code can set it. subscribe
         * reads it to trigger a summary sync and then resets it.
         */
        var mNeedRefreshCollageInfo = false

        private val PROTOCOL_URL = "https://books.example/page/legal/infinite"

        const val CANCEL_SERIES_URL = "https://books.example/page/static/close_service.html"

        /**
         * MidasPayCallBack treats only this resultCode as success; every other code is a failure.
         */
        private val MIDAS_PAY_RESULT_SUCCESS: Int = 0

        /**
         * Returns an empty String, and gotoReceiveMembership then does nothing, unless both the
         * vid and the access token are non-empty. The %1s and %2s specifiers are minimum widths,
         * not argument indexes, so vid and token fill in order. The feature value is appended
         * after the formatted part.
         */
        fun receiveURL(): String {
            val vid: String = AccountManager.getInstance().currentLoginAccountVid ?: ""
            val account: Account? = AccountManager.getInstance().currentLoginAccount
            val accessToken = account?.accessToken ?: ""
            return if (vid.isNotEmpty() && accessToken.isNotEmpty()) {
                val baseUrl = String.format("https://books.example/page/newer/welcome/bonus?vid=%1s&skey=%2s&type=appReceive", vid, accessToken)
                baseUrl + Features.get(FeatureMemberShipReceiveH5Query::class.java)
            } else {
                ""
            }
        }

        /** Also for pages on the other fragment base (fragment.wereadfragment, held by the scheme handlers). */
        fun handleSchemeJump(context: Context,
                             fragment: QMUIFragment?,
                             expandBuyOptions: Boolean,
                             isInternalJump: Boolean,
                             transitionType: TransitionType) {
            if (fragment != null && fragment.activity is CalvaZaFragmentActivity) {
                // If the current page is already this fragment, nothing is pushed. Outside a
                // CalvaZaFragmentActivity, or with no fragment, a new activity is started instead.
                if (fragment !is MemberCardFragment) {
                    // transitionType is set on the new instance before it is pushed, so the push
                    // uses the caller's transition.
                    fragment.startFragment(MemberCardFragment(expandBuyOptions).apply {
                        this@apply.transitionType = transitionType
                    })
                }
            } else {
                // Both flags travel in the intent, so the new activity decides expansion and
                // internal-jump handling from them.
                context.startActivity(CalvaZaFragmentActivity.createIntentForMemberCard(context, expandBuyOptions, isInternalJump))
            }
        }

        /**
         * Inside a CalvaZaFragmentActivity the new fragment is always built with expandBuyOptions
         * false, so isAutoExpand only takes effect when a new activity is started through the
         * intent.
         */
        @JvmStatic
        fun handlePush(fragment: CalvaZaFragment, isAutoExpand: Boolean) {
            val activity = fragment.activity
            when {
                activity is CalvaZaFragmentActivity -> {
                    if (fragment !is MemberCardFragment) {
                        fragment.startFragment(MemberCardFragment(false))
                    }
                }
                else -> fragment.startActivity(CalvaZaFragmentActivity.createIntentForMemberCard(activity, isAutoExpand, false))
            }
        }
    }


    private val topBar: TopBar by bindView(R.id.topbar)

    private val scrollView: QMUIObservableScrollView by bindView(R.id.memberCard_scrollView)

    private val cardView: MembershipCardView by bindView(R.id.memberCard_cardView)

    private val rightsAndBuyOptionsView: MembershipRightsAndBuyOptionsView by bindView(R.id.memberCard_rightsAndBuyOptionsView)

    private val buyButtonContainer: View by bindView(R.id.memberCard_buttonContainer)

    private val buyButton: WRButton by bindView(R.id.memberCard_buyButton)

    private val receiveButton: WRTwoLineButton by bindView(R.id.memberCard_receiveButton)

    private val buySmallButton: TextView by bindView(R.id.memberCard_buySmallButton)

    val protocolContainer: MemberCardProtocolContainer by bindView(R.id.memberCard_protocol_container)

    val floatProtocolContainer: MemberCardProtocolContainer by bindView(R.id.memberCard_float_protocol_container)

    /**
     * Its height is pinned to rightsView's height by a layout listener in onCreateView, so the
     * folded view shows only the rights part.
     */
    val fixHeightContainer: FrameLayout by bindView(R.id.fixHeightContainer)

    /**
     * Visible only while the buy options are expanded; foldBuyOptionsView's end listener sets it
     * to GONE again.
     */
    private val floatScrollView: MemberCardFloatScrollView by bindView(R.id.memberCard_floatScrollView)

    /**
     * Holds the expanded view at index 0 with a top margin. Its translationY follows
     * floatScrollView's scroll position.
     */
    private val floatScrollInner: LinearLayout by bindView(R.id.memberCard_floatScrollInner)

    /**
     * Set before opening a page that can change membership: receive, cancel or promotion.
     * subscribe re-syncs the summary and clears it.
     */
    private var needCheckMemberSummary = false

    /**
     * True only after an auto-series card was chosen with auto-renew off. It is cleared once
     * syncMemberCardSummaryAfterBuyMemberShipCard reports the result.
     */
    var needReportBuySeriesCard = false

    val mCardBenefits = ArrayList<CardBenefit>()

    /**
     * Always refilled in place with clear and addAll, never replaced. expandBuyOptionsView does
     * nothing while it is empty, and the one-month and auto-series lookups take the first match in
     * it.
     */
    val mMemberCards = ArrayList<MemberShipCard>()

    /**
     * Once true, every later MidasPayCallBack only hides the mask and returns; nothing in this
     * class sets it back to false.
     */
    private var isMidasPaySuccess = false

    /**
     * Set just before paying, so the callbacks can call succeed or fail on it and the retry in
     * tipsBuyFailed can pay it again.
     */
    var memberCardOrder: MemberCardOrder? = null

    /**
     * The summary last passed to renderMemberInfo. manageAutoSeries does nothing while it is null.
     */
    var mMemberCardSummary: MemberCardSummary? = null

    private var wxOpenKey: String? = null

    private var sharedCouponPacket: CouponPacket? = null

    /**
     * The list the coupon-info tap shows read-only; when it is empty, no dialog opens.
     */
    var mCouponItem = ArrayList<CouponItem>()

    /**
     * Kept so GotoCancelAutoSeriesAction can dismiss the sheet before opening the cancel page.
     */
    private var mangerAutoSeriesFragment: MemberShipManagerAutoSeriesFragment? = null

    var needAutoExpand = false

    /**
     * Cleared by any result from the read-only coupon dialog.
     */
    var needAutoExpandCoupon = false

    override var mLoadingMaskDialog: QMUITipDialog? = null

    /**
     * The getter uses activity!!, so reading it while detached throws. The setter ignores any
     * value it is given.
     */
    override var contextFetcher: Context
        get() = activity!!
        set(value) {
        }

    /**
     * Example: expandBuyOptions false, isPaying() 0 and no free card to receive gives true. The
     * same case with a receivable card gives false. The exposure is logged when the fragment is
     * constructed, not when its view is shown.
     */
    init {
        needAutoExpand = expandBuyOptions || (AccountManager.getInstance().memberCardSummary.isPaying() == 0
                && !AccountManager.getInstance().memberCardSummary.canReceiveMemberCard())
        this.needAutoExpandCoupon = needAutoExpandCoupon
        OsslogCollect.logReport(OsslogDefine.MemberShip.Infinite_Profile_Exp)
    }

    /**
     * WRKotlinKnife.bind must run before any bound view is touched, because every view field below
     * comes from bindView.
     */
    override fun onCreateView(): View {
        val view = LayoutInflater.from(activity).inflate(R.layout.membercard_fragment, null)
        WRKotlinKnife.bind(this, view)

        topBar.setBackgroundColor(ContextCompat.getColor(topBar.context, R.color.memberCard_fragment_bg))
        topBar.setTitleColor(ContextCompat.getColor(topBar.context, R.color.memberCard_titleColor))
        topBar.setTintColor(ContextCompat.getColor(topBar.context, R.color.memberCard_titleColor))
        topBar.addLeftBackImageButton()
                .setOnClickListener { onBackPressed() }
        topBar.setTitle(R.string.memberCard_title)
        topBar.addRightTextButton(R.string.memberCard_consume_history, R.id.memberCard_consume_history)
                .setOnClickListener {
                    val fragment = MemberShipBuyHistoryFragment()
                    startFragment(fragment)
                    OsslogCollect.logReport(OsslogDefine.MemberShip.Infinite_Profile_Records_Clk)
                }

        cardView.onSubTitleClick = {
            gotoCancelAutoSeries()
        }

        // Runs on each layout of the container. It keeps the container as tall as the rights part,
        // so the options below it stay hidden while folded.
        fixHeightContainer.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            fixHeightContainer.updateLayoutParams {
                height = rightsAndBuyOptionsView.rightsView.height
            }
        }

        // An empty mCouponItem makes showCouponListReadOnlyDialog log and return, so the tap then
        // does nothing.
        rightsAndBuyOptionsView.optionsView.setOnCouponsInfoClick { showCouponListReadOnlyDialog(mCouponItem) }

        rightsAndBuyOptionsView.optionsView.setOnItemBuyClick(BuyOptionItemClickHandler(this))

        // A timed option ran out, so the options are reloaded from the network.
        rightsAndBuyOptionsView.optionsView.setOnTimeExpired {
            syncMemberCardBuyInfos()
        }
        // Folds with animation (not the float-area path) before opening the series purchase page.
        // A tap on a rights item opens the store pages that item stands for.
        rightsAndBuyOptionsView.rightsView.setOnItemClick(CategoryTabSelectHandler(this))

        // Example with a rights height of 300: t=100 gives translationY -100, t=299 gives -299,
        // t=300 gives 0 and t=400 gives -100. Below the threshold, changes under 1 px are skipped.
        floatScrollView.addOnScrollChangedListener { _, t ->
            if (t < rightsAndBuyOptionsView.rightsView.height) {
                val translationY = -t.toFloat()
                if (abs(translationY - floatScrollInner.translationY) > 1) {
                    floatScrollInner.translationY = -t.toFloat()
                }
            } else if (floatScrollInner.translationY != rightsAndBuyOptionsView.rightsView.height.toFloat() - t) {
                floatScrollInner.translationY = rightsAndBuyOptionsView.rightsView.height.toFloat() - t
            }
        }
        // Passes clickInFloatArea true. While expanded, this only scrolls the float view back to
        // the top and does not fold.
        floatScrollInner.setOnClickListener { foldBuyOptionsView(true) }
        OsslogCollect.logReport(OsslogDefine.MemberShip.Infinite_Profile_Help_Exp)
        // Both protocol containers share the same handlers, so whichever one is visible enables or
        // disables the buy entries.
        protocolContainer.setOnCheckedChanged {
            onProtocolCheckedChange(it)
        }
        protocolContainer.setOnClickProtocol {
            onProtocolClick()
        }

        floatProtocolContainer.setOnCheckedChanged {
            onProtocolCheckedChange(it)
        }
        floatProtocolContainer.setOnClickProtocol {
            onProtocolClick()
        }
        // Called last, after all views are bound and wired, because it renders straight into them.
        initMemberCardSummary()
        return view
    }

    /**
     * Reads the list held by MemberCardCouponHelper rather than a field of this fragment.
     */
    private fun getAllCoupons(): List<CouponItem> {
        return MemberCardCouponHelper.helper.coupons
    }

    /** The same list as getAllCoupons(), for the actions that read it as a property. */
    @get:JvmName("allCouponsValue")
    val allCoupons: List<CouponItem>
        get() = getAllCoupons()

    /**
     * maxBy returns the first coupon with the largest money value and null when the product has no
     * coupons. Example: values 5, 10, 10 give the first coupon worth 10.
     */
    fun getBestCouponByProduct(productId: String): CouponItem? {
        val bestCoupon = MemberCardCouponHelper.helper.getCouponsByProductId(productId).maxBy { it.money }
        return bestCoupon
    }

    /**
     * One flag drives all four buy entry points; an unchecked protocol disables every one of them.
     */
    fun onProtocolCheckedChange(checked: Boolean) {
        buyButton.isEnabled = checked
        receiveButton.isEnabled = checked
        buySmallButton.isEnabled = checked
        rightsAndBuyOptionsView.optionsView.buyEnabled = checked
    }

    fun onProtocolClick() {
        startFragment(WebViewExplorer(PROTOCOL_URL, null))
        OsslogCollect.logReport(OsslogDefine.MemberShip.Infinite_Profile_Help_Clk)
    }

    /**
     * The first call creates the dot through the lazy property; the helper then decides whether it
     * is visible.
     */
    public override fun onResume() {
        super.onResume()
        historyRedDot.visibility = if (CollageRedDotHelper.getHelper().hasCollageRedDot()) View.VISIBLE else View.GONE
    }

    override fun onInitStatusBarMode() {
        p.D(activity)
    }

    /**
     * syncBalance is called without a card. After the balance sync it can only open the receive
     * page, which it does when the summary allows a free card.
     */
    override fun initDataSource() {
        initMemberCardBuyInfos()
        syncBalance()
    }

    fun loadCardBenefitsInfo() {
        // The sync stores the benefits; they are then read back from the database.
        bindObservable(WRService.of(MemberCardService::class.java).syncMemCardBenefits()
                .map(LocalCardBenefitsLoader),
                CardBenefitsLoadedHandler(this),
                LoadCardBenefitsErrorHandler)
    }

    /**
     * needCheckMemberSummary is set only when a link exists, so the summary is re-synced after the
     * receive page. With no vid or token, the tap does nothing and shows no message.
     */
    fun gotoReceiveMembership() {
        val link = receiveURL()
        if (link.isNotEmpty()) {
            needCheckMemberSummary = true
            startFragment(WebViewExplorer(link, null))
        }
    }

    /**
     * The mask covers the token fetch. On failure it is hidden and a network-error toast is shown,
     * without leaving the screen.
     */
    fun gotoCancelAutoSeries() {
        toggleLoadingMask(true, R.string.loading_tips)
        bindObservable(LoginService.getWxAccessToken(),
                { _ ->
                    toggleLoadingMask(false, 0)
                    needCheckMemberSummary = true
                    startFragment(WebViewExplorer(CANCEL_SERIES_URL, null))
                },
                {
                    toggleLoadingMask(false, 0)
                    Toasts.s(R.string.network_error)
                })
    }

    /**
     * The database read and the copy into mMemberCards run on the background scheduler. Only
     * rendering runs on the context scheduler. An error in the read skips the copy and renders an
     * empty list, while mMemberCards keeps its earlier cards. The network sync then starts in
     * either case.
     */
    private fun initMemberCardBuyInfos() {
        Observable.fromCallable {
            return@fromCallable WRService.of(MemberCardService::class.java).getMemberCardsFromDB()
        }.map { memberCardList ->
            mMemberCards.clear()
            mMemberCards.addAll(memberCardList)
            return@map memberCardList
        }.subscribeOn(WRSchedulers.background())
                .observeOn(WRSchedulers.context(this))
                .onErrorReturn {
                    return@onErrorReturn emptyList()
                }
                .subscribe { memberCardList ->
                    this@MemberCardFragment.renderBuyOptions(memberCardList)
                    syncMemberCardBuyInfos()
                }
    }

    /**
     * The promotion is read from the service on each call, and the promo exposure is logged only
     * when one exists.
     */
    fun renderBuyOptions(memberCards: List<MemberShipCard>) {
        val promotion = WRService.of(MemberCardService::class.java).promotion
        rightsAndBuyOptionsView.optionsView.render(promotion, memberCards)
        if (promotion != null) {
            OsslogCollect.logReport(OsslogDefine.MemberShip.Infinite_Profile_Promo_Exp)
        }
    }

    /**
     * The toast appears only when the caller asks for it and the helper holds at least one coupon
     * after the load.
     */
    private fun syncMemberCardCoupons(showToast: Boolean = false) {
        WRService.of(MemberCardService::class.java).loadMemberCardCoupons("").onErrorResumeNext(Observable.empty())
                .subscribeOn(WRSchedulers.background())
                .observeOn(WRSchedulers.context(this))
                .doOnNext {
                    if (showToast && getAllCoupons().isNotEmpty()) {
                        Toasts.s(R.string.memberCard_coupon_shown_tips)
                    }
                }
                // The coupons are re-read from the helper; errors end the stream empty, so the
                // previous coupons stay in place.
                .subscribe(SyncMemberCardCouponsAction(this, showToast))
    }

    /**
     * Does the same rendering as renderBuyOptions, but with the synced list. A failed sync is only
     * logged, so the earlier options stay on screen.
     */
    fun syncMemberCardBuyInfos() {
        bindObservable(WRService.of(MemberCardService::class.java).syncMemberCardInfo(), {
            mMemberCards.clear()
            mMemberCards.addAll(it)
            val promotion = WRService.of(MemberCardService::class.java).promotion
            rightsAndBuyOptionsView.optionsView.render(promotion, it)
            if (promotion != null) {
                OsslogCollect.logReport(OsslogDefine.MemberShip.Infinite_Profile_Promo_Exp)
            }
        }, { WRLog.log(Log.ERROR, TAG, "syncMemberCardBuyInfos failed: $it") })
    }

    /**
     * After the balance sync, a receivable free card takes priority and opens the receive page.
     * Otherwise, when a card is given, the coupon confirmation opens. Example: a card with no
     * coupon passes usePrivateCoupon false. A sync error only shows a toast.
     */
    private fun syncBalance(toBeBought: MemberShipCard? = null, coupon: CouponItem? = null) {
        WRKotlinService.of(PayService::class.java).syncAccountBalance().subscribeOn(WRSchedulers.background()).subscribe({
            val summary = AccountManager.getInstance().memberCardSummary
            if (summary != null && summary.canReceiveMemberCard()) {
                gotoReceiveMembership()
            } else if (toBeBought != null) {
                showBuyMemberCardWithCouponConfirm(toBeBought, coupon, coupon != null)
            }
        }, {
            Toasts.s(R.string.network_error)
        })
    }

    /**
     * The cached summary is drawn first, so the card view is filled before the network answers.
     */
    private fun initMemberCardSummary() {
        renderMemberInfo(AccountManager.getInstance().memberCardSummary, AccountManager.getInstance().hintsForRecharge)
        syncMemberCardSummary()
    }

    /**
     * The synced result's coupon value is passed as the hints argument. On error, the cached
     * render stays.
     */
    private fun syncMemberCardSummary() {
        WRKotlinService.of(PayService::class.java).syncMemberCard("").subscribeOn(WRSchedulers.background()).observeOn(WRSchedulers.context(this)).subscribe({
            renderMemberInfo(it.memberShipCardSummary, it.coupon)
        }, {
            Toasts.s(R.string.network_error)
        })
    }

    /**
     * Stores the summary for manageAutoSeries, then picks one of three layouts. A receivable free
     * card gets the receive button plus a small button that buys one month. A user who has had a
     * card gets the extend button, plus a manage button if auto-pay can be cancelled. Everyone
     * else gets the plain buy button only.
     */
    fun renderMemberInfo(memberCardSummary: MemberCardSummary, hintsForRecharge: HintsForRecharge) {
        mMemberCardSummary = memberCardSummary
        cardView.render(memberCardSummary, hintsForRecharge)

        rightsAndBuyOptionsView.rightsView.renderSummary()

        if (memberCardSummary.canReceiveMemberCard()) {
            buyButton.visibility = View.GONE
            receiveButton.visibility = View.VISIBLE
            receiveButton.apply {
                val bg = UIUtil.DrawableTools.getCommonGoldenButtonDrawable(context)
                bg.setCornerRadius(resources.getDimensionPixelSize(R.dimen.btn_radius_large).toFloat())
                background = bg
                setTextColor(ContextCompat.getColor(context, R.color.memberCard_button_text),
                        ContextCompat.getColor(context, R.color.memberCard_button_text_subtitle))
            }
            MemberShipPresenter.countDownFreeReceive()
            // The day count is read from AccountManager's summary at render time, not from the
            // memberCardSummary argument.
            receiveButton.render(String.format(resources.getString(R.string.memberCard_receive_for_days),
                    AccountManager.getInstance().memberCardSummary.totalFreeReadDay), null)
            receiveButton.setOnClickListener { gotoReceiveMembership() }
            OsslogCollect.logReport(OsslogDefine.MemberShip.Infinite_Profile_Get_Exp)
            var drawable = g.w(context, R.drawable.icon_arrow_small)

            if (drawable != null) {
                // mutate() gives this button its own drawable state, so later changes to it do not
                // reach other users of the same resource.
                drawable = drawable.mutate()
            }
            g.c(drawable, ContextCompat.getColor(context!!, R.color.memberCard_buy_text))
            buySmallButton.text = o.a(false, f.dpToPx(3), resources.getString(R.string.memberCard_buy_button2), drawable)
            // Buys the first one-month card directly without expanding the options; with no such
            // card, nothing happens.
            buySmallButton.setOnClickListener { buyOneMonthCard() }
            buySmallButton.visibility = View.VISIBLE
            OsslogCollect.logReport(OsslogDefine.MemberShip.Infinite_Profile_CanGet_Buy_Exp)

        } else if (memberCardSummary.hasEverGottenMemberCard()) {
            receiveButton.visibility = View.GONE
            buyButton.visibility = View.VISIBLE
            buyButton.text = resources.getString(R.string.memberCard_buy_button_extend)
            buyButton.setOnClickListener { expandBuyOptionsView() }
            OsslogCollect.logReport(OsslogDefine.MemberShip.Infinite_Profile_Rnw_Exp)

            // Builds the manage button only when canCancelAutoPay() allows it; otherwise the small
            // button is hidden below.
            fun manageAutoSeriesButton() {
                var drawable = g.w(context, R.drawable.icon_arrow_small)
                if (drawable != null) {
                    drawable = drawable.mutate()
                }
                g.c(drawable, ContextCompat.getColor(context!!, R.color.memberCard_buy_text))
                buySmallButton.text = o.a(false, f.dpToPx(3), resources.getString(R.string.memberCard_buy_button2_autoSeries), drawable)
                buySmallButton.setOnClickListener { manageAutoSeries() }
                buySmallButton.visibility = View.VISIBLE
                OsslogCollect.logReport(OsslogDefine.MemberShip.Infinite_Profile_Manage_Exp)
            }

            val canManageAutoSeries = memberCardSummary.canCancelAutoPay()
            if (canManageAutoSeries) {
                manageAutoSeriesButton()
            } else {
                buySmallButton.visibility = View.GONE
            }
        } else {
            receiveButton.visibility = View.GONE
            buyButton.visibility = View.VISIBLE
            buyButton.text = resources.getString(R.string.memberCard_buy_button)
            buyButton.setOnClickListener { expandBuyOptionsView() }
            OsslogCollect.logReport(OsslogDefine.MemberShip.Infinite_Profile_Buy_Exp)
            buySmallButton.visibility = View.GONE
        }
    }

    /**
     * Does nothing while folded. The float-area path only scrolls to the top and returns before
     * the visibility swap, so the view stays expanded. The animated path swaps the protocol and
     * button containers at once, while the end listener moves the view when the animation
     * finishes.
     */
    fun foldBuyOptionsView(clickInFloatArea: Boolean = false) {
        if (rightsAndBuyOptionsView.isExpand) {
            if (clickInFloatArea) {
                floatScrollView.smoothScrollTo(0, 0)
                return
            } else {
                // Animates from the current full height down to the rights height, so only the
                // rights part is left showing.
                ValueAnimator.ofInt(rightsAndBuyOptionsView.height, rightsAndBuyOptionsView.rightsView.height).setDuration(260).apply {
                    addUpdateListener(FoldAnimationUpdateListener(this@MemberCardFragment))
                    // At the end the view leaves floatScrollInner for fixHeightContainer, folded.
                    addListener(FoldAnimationEndListener(this@MemberCardFragment))
                }.start()
            }
            floatProtocolContainer.visibility = View.INVISIBLE
            protocolContainer.visibility = View.VISIBLE
            buyButtonContainer.visibility = View.VISIBLE
        }
    }

    /**
     * Does nothing while no cards are loaded or the view is already expanded. It moves the view
     * from fixHeightContainer into floatScrollInner and sets a top margin meant to keep it at its
     * current screen position.
     */
    fun expandBuyOptionsView() {
        if (mMemberCards.size > 0 && !rightsAndBuyOptionsView.isExpand) {
            fixHeightContainer.removeView(rightsAndBuyOptionsView)
            rightsAndBuyOptionsView.isExpand = true
            val defaultExtraTopPadding = f.dpToPx(100)
            val rect = Rect()
            r.a(scrollView, fixHeightContainer, rect)
            val topPosition = rect.top
            val floatParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
            // Example: rect.top 1200, scrollOffset 500 and paddingTop 40 give a top margin of 660.
            floatParams.topMargin = topPosition - scrollView.scrollOffset - floatScrollInner.paddingTop
            floatScrollView.visibility = View.VISIBLE
            // The extra child height is the top margin minus dpToPx(100). It is applied again
            // after each layout of the float scroll view.
            floatScrollView.childExtraHeight = floatParams.topMargin - defaultExtraTopPadding
            floatScrollInner.addView(rightsAndBuyOptionsView, 0, floatParams)
            rightsAndBuyOptionsView.isClickable = true
            floatScrollView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                floatScrollView.childExtraHeight = floatParams.topMargin - defaultExtraTopPadding
            }
            floatProtocolContainer.visibility = View.VISIBLE
            protocolContainer.visibility = View.INVISIBLE
            buyButtonContainer.visibility = View.INVISIBLE
            // Logs one exposure per card. Collage cards are checked first, then auto-series cards,
            // then month counts of 1, 3 and 12; a card matching none of these logs nothing.
            mMemberCards.forEach {
                if (it.canBuyCollage()) {
                    if (it.isCollageing()) {
                        OsslogCollect.logReport(OsslogDefine.MemberShip.Infinite_Profile_Group_Invite_Exp)
                    } else {
                        OsslogCollect.logReport(OsslogDefine.MemberShip.Infinite_Profile_Group_Build_Exp)
                    }
                } else if (it.isAutoSeriesCard) {
                    OsslogCollect.logReport(OsslogDefine.MemberShip.Infinite_Profile_Cont_Mon_Exp)
                } else if (it.months == 1) {
                    OsslogCollect.logReport(OsslogDefine.MemberShip.Infinite_Profile_Mon_Exp)
                } else if (it.months == 3) {
                    OsslogCollect.logReport(OsslogDefine.MemberShip.Infinite_Profile_Qua_Exp)
                } else if (it.months == 12) {
                    OsslogCollect.logReport(OsslogDefine.MemberShip.Infinite_Profile_Year_Exp)
                }
            }
        }
    }

    /**
     * Needs both a rendered summary and an auto-series card in mMemberCards; if either is missing,
     * the tap does nothing.
     */
    fun manageAutoSeries() {
        val memberCardSummary = mMemberCardSummary
        val seriesCard = mMemberCards.firstOrNull { it.isAutoSeriesCard }
        if (memberCardSummary != null && seriesCard != null) {
            OsslogCollect.logReport(OsslogDefine.MemberShip.Infinite_Profile_Close_Exp)

            val fragment = MemberShipManagerAutoSeriesFragment(memberCardSummary, seriesCard)
            fragment.show(baseFragmentActivity as FragmentActivity)
                    .observeOn(WRSchedulers.context(this))
                    // The sheet emits MemberCardOperate values; a cancel leads to the cancel page.
                    .subscribe(CancelAutoSeriesAction(this, fragment))
            mangerAutoSeriesFragment = fragment
        }
    }

    /**
     * The exposure is logged before the dialog shows, and the dialog's results are handled on the
     * context scheduler.
     */
    fun showBuyMemberCardWithCouponConfirm(toBeBought: MemberShipCard, coupon: CouponItem?, usePrivateCoupon: Boolean) {
        OsslogCollect.logReport(OsslogDefine.MemberShip.Coupon_Pop_Exp)
        MemberShipBuyConfirmDialogFragment(toBeBought, coupon, usePrivateCoupon)
                .show(baseFragmentActivity as FragmentActivity)
                .observeOn(WRSchedulers.context(this))
                // Confirm buys (with the chosen coupon or without), select opens the coupon list.
                .subscribe(BuyConfirmAction(this, toBeBought))
    }

    /**
     * The mask stays up until the success or error action hides it.
     */
    fun buyMemberCardWithCoupon(toBeBought: MemberShipCard, coupon: CouponItem?) {
        toggleLoadingMask(true, R.string.memberCard_buy_loading)
        WRService.of(MemberCardService::class.java).buyMemberCardWithCoupon(toBeBought as MemberCard, coupon)
                .subscribeOn(WRSchedulers.background())
                .observeOn(WRSchedulers.context(this))
                // Success re-syncs summary, coupons and balance; a refused purchase tells why.
                .subscribe(BuyWithCouponSuccessAction(this), BuyWithCouponErrorAction(this))
    }

    /**
     * isMemberCardAutoPay is read before the sync, so the toast reflects auto-pay as it stood at
     * purchase time. Example: a series card bought with auto-pay off gives the manual-renew toast
     * and log.
     */
    private fun syncMemberCardSummaryAfterBuyMemberShipCard() {
        val memberShipSummary = AccountManager.getInstance().memberCardSummary
        val isMemberCardAutoPay = memberShipSummary.isMemberCardAutoPay
        WRLog.log(Log.INFO, TAG, "syncMemberCardSummaryAfterBuyMemberShipCard $isMemberCardAutoPay needReportBuySeriesCard:$needReportBuySeriesCard")

        // Each path of the sync hides the mask and renders the summary from AccountManager. The
        // error path still shows the success toast, since only this follow-up sync failed.
        toggleLoadingMask(true, R.string.loading_tips)
        MemberCardSyncer.syncAfterBuyCard().subscribeOn(WRSchedulers.background())
                .observeOn(WRSchedulers.context(this))
                .subscribe({
                    toggleLoadingMask(false, 0)
                    renderMemberInfo(AccountManager.getInstance().memberCardSummary, AccountManager.getInstance().hintsForRecharge)
                    if (needReportBuySeriesCard) {
                        if (isMemberCardAutoPay) {
                            Toasts.s(R.string.memberCard_buy_autoseries_success_renew)
                            OsslogCollect.logReport(OsslogDefine.MemberShip.Infinite_Profile_Renew_Success_Auto_Renew)
                        } else {
                            Toasts.s(R.string.memberCard_buy_autoseries_success_normal)
                            OsslogCollect.logReport(OsslogDefine.MemberShip.Infinite_Profile_Renew_Success_Manual)
                        }
                        // Cleared here, so the next subscribe falls back to the plain summary sync
                        // instead of running this again.
                        needReportBuySeriesCard = false
                    } else if (isMemberCardAutoPay) {
                        WRLog.log(Log.INFO, TAG, "移除自动续费需求，目前不会走到")
                    } else {
                        Toasts.s(R.string.memberCard_buy_success_toast)
                    }

                }, {
                    toggleLoadingMask(false, R.string.loading_tips)
                    renderMemberInfo(AccountManager.getInstance().memberCardSummary, AccountManager.getInstance().hintsForRecharge)
                    Toasts.s(R.string.memberCard_buy_success_toast)
                })
    }

    /**
     * An empty list only logs and returns; no dialog opens.
     */
    fun showCouponListReadOnlyDialog(coupons: List<CouponItem>) {
        if (coupons.isEmpty()) {
            WRLog.log(Log.INFO, TAG, "call showCouponListReadOnlyDialog buy coupons is empty")
            return
        }
        MemberShipCouponListDialogFragment(MemberShipCouponListDialogFragment.DialogMode.Readonly, coupons, null)
                .show(baseFragmentActivity as FragmentActivity)
                .observeOn(WRSchedulers.context(this))
                // Any result from the dialog clears the auto-expand request; a tapped coupon
                // offers the dearest card it applies to.
                .doOnNext { needAutoExpandCoupon = false }
                .subscribe(CouponListReadOnlyAction(this))
    }

    /**
     * The dialog lists only the coupons for this card's productId, and the coupon currently in use
     * is passed along with them.
     */
    fun showCouponListSelectDialog(toBeSold: MemberShipCard, usedCoupons: CouponItem?) {
        OsslogCollect.logReport(OsslogDefine.MemberShip.Coupon_Choose_Exp)
        MemberShipCouponListDialogFragment(MemberShipCouponListDialogFragment.DialogMode.Selectable,
                MemberCardCouponHelper.helper.getCouponsByProductId(toBeSold.productId),
                usedCoupons)
                .show(baseFragmentActivity as FragmentActivity)
                .observeOn(WRSchedulers.context(this))
                // A confirmed choice reopens the purchase confirmation with that coupon.
                .subscribe(CouponListSelectAction(this, toBeSold))
    }

    /**
     * Guests get the helper's dialog and nothing else, and a completed order is never paid again.
     * A failed login check ends the stream empty, so nothing happens. Otherwise the order is
     * stored and paid with this fragment as the Midas callback.
     */
    fun buyMemberShipCard(order: MemberCardOrder) {
        if (GuestOnClickWrapper.showDialogWhenGuest(context) || order.completed) {
            return
        }

        Observable.just(Unit).compose(LoginCheck<Unit>(2))
                .observeOn(WRSchedulers.context(this))
                .onErrorResumeNext {
                    Observable.empty()
                }
                .subscribe {
                    memberCardOrder = order
                    order.pay(activity, this)
                }

    }

    /**
     * Sets needCheckMemberSummary so the summary is re-synced after the promotion page.
     */
    fun buyPromotion(promotion: MemberCardPromotion) {
        needCheckMemberSummary = true
        startFragment(WebViewExplorer(promotion.url, null))
    }

    /**
     * Without a one-month card in mMemberCards, no dialog appears. The price is passed through
     * regularizePrice before it goes into the message.
     */
    private fun confirmToBuyOneMonthCard() {
        mMemberCards.firstOrNull { it.isOneMonthCard }?.let {
            QMUIDialog.f(activity)
                    .setTitle(R.string.memberCard_confirm_buy_oneMonth_title)
                    .J(String.format(resources.getString(R.string.memberCard_confirm_buy_oneMonth), WRUIUtil.regularizePrice(it.price)))
                    .addAction(R.string.cancel, {
                        dialog, _ -> dialog.dismiss()
                    })
                    .addAction(R.string.memberCard_buy_confirm_button, { dialog, _ ->
                        dialog.dismiss()
                        buyOneMonthCard()
                    })
                    .show()
        }
    }

    /**
     * Wraps the first one-month card in a new order. Because it goes through buyMemberShipCard,
     * guest and login checks still apply.
     */
    private fun buyOneMonthCard() {
        mMemberCards.firstOrNull { it.isOneMonthCard }?.let {
            buyMemberShipCard(MemberCardOrder.create(it))
        }
    }

    private fun buySeriesMemberCard(memberCard: MemberShipCard) {
        startFragment(BuyMemberCardSeriesFragment(memberCard))
    }

    /**
     * The plain sync runs only when no series purchase is waiting to be reported, so the two syncs
     * never both run. Example: needCheckMemberSummary and needReportBuySeriesCard both true run
     * only the post-purchase sync, and needCheckMemberSummary is still cleared. Clearing
     * mNeedRefreshCollageInfo affects every instance.
     */
    override fun subscribe(cs: CompositeSubscription) {
        if (!needReportBuySeriesCard && (mNeedRefreshCollageInfo || needCheckMemberSummary)) {
            syncMemberCardSummary()
        }
        if (needReportBuySeriesCard) {
            syncMemberCardSummaryAfterBuyMemberShipCard()
        }
        if (mNeedRefreshCollageInfo) {
            mNeedRefreshCollageInfo = false
        }
        if (needCheckMemberSummary) {
            needCheckMemberSummary = false
        }
    }

    override fun onStart() {
        super.onStart()
        Observable.just(true).delaySubscription(1L, TimeUnit.SECONDS).observeOn(WRSchedulers.background()).subscribe {
        }
    }

    /**
     * A successful refresh is only logged; the payment is not restarted here. A failed one hides
     * the mask.
     */
    override fun MidasPayNeedLogin() {
        WRLog.log(Log.DEBUG, TAG, "MidasPayCallBack NeedLogin")
        LoginService.refreshToken("")
                .subscribe({
                    WRLog.log(Log.INFO, TAG, "credential refresh success")
                }, {
                    toggleLoadingMask(false, 0)
                    WRLog.log(Log.ERROR, TAG, "credential refresh failed: $it")
                })
    }

    /**
     * The mask is always hidden first, before the duplicate check. On success the order is marked
     * succeeded, and the post-purchase sync shows its own mask. On failure the order receives
     * Midas's code and message before the dialog is shown.
     */
    override fun MidasPayCallBack(response: APMidasResponse) {
        val stringBuilder = StringBuilder()
        stringBuilder.append("MidasPayCallBack: ")
                .append("resultCode: ").append(response.resultCode)
                .append(", resultMsg: ").append(response.resultMsg)
                .append(", realSaveNum: ").append(response.realSaveNum)
                .append(", payChannel: ").append(response.payChannel)
                .append(", payState: ").append(response.payState)
                .append(", provideState: ").append(response.provideState)
        WRLog.timeLine(Log.DEBUG, TAG, "MidasPayCallBack: $stringBuilder")
        toggleLoadingMask(false, 0)
        if (isMidasPaySuccess) {
            return
        }

        if (response.resultCode == MIDAS_PAY_RESULT_SUCCESS) {
            isMidasPaySuccess = true
            memberCardOrder?.succeed()
            syncMemberCardSummaryAfterBuyMemberShipCard()
            Toasts.s(R.string.memberCard_buy_success_toast)
        } else {
            memberCardOrder?.fail(response.resultCode, response.resultMsg)
            tipsBuyFailed(response.resultCode)
        }
    }

    /**
     * No dialog appears when MemberCardOperate gives no message for the code. The retry button
     * pays the stored order again through buyMemberShipCard, which returns at once if that order
     * is already completed.
     */
    private fun tipsBuyFailed(errorCode: Int) {
        val errorMsg = MemberCardOperate.createErrorOperate(errorCode).errorMsg
        if (!errorMsg.isNullOrEmpty()) {
            val builder = QMUIDialog.f(activity)
            builder.setTitle(R.string.remind)
                    .J(errorMsg)
                    .addAction(R.string.cancel, { dialog, _ -> dialog.dismiss() })
                    .addAction("重新购买") { dialog, _ ->
                        dialog.dismiss()
                        memberCardOrder?.let { buyMemberShipCard(it) }
                    }
            builder.create().show()
        }
    }

}
