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
import com.qmuiteam.qmui.d.f as DpHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.tencent.midas.api.IAPMidasPayCallBack
import com.tencent.calvaza.account.model.AccountManager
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

class MemberCardFragment constructor() : CalvaZaFragment(), IAPMidasPayCallBack {

    /**
     * 消费记录按钮右上角的红点
     */
    private val historyRedDot: View by lazy {
        // Lazy, so the dot is created and added to topBar only once, on first access.
        HistoryRedDotCreator().invoke()
    }

    /**
     * Success is only logged.
     */
    private class MidasLoginSuccessAction : Action1<Account> {
        override fun call(t: Account?) {
            WRLog.timeLine(3, TAG, "MidasPayNeedLogin success:" + t?.vid + "," + t?.accessToken)
        }
    }

    private class MidasLoginErrorAction constructor(private val target: MemberCardFragment) : Action1<Throwable> {
        override fun call(t: Throwable) {
            // A token refresh failure is reported as a failed purchase with code -1000.
            target.tipsBuyFailed(-1000)
            WRLog.timeLine(6, TAG, "Error refreshToken: $t")
        }
    }

    private inner class BuyWithCouponErrorAction constructor(private val target: MemberCardFragment) : Action1<Throwable> {
        override fun call(throwable: Throwable) {
            target.toggleLoadingMask(false, 0)
            Toasts.s("购买失败,请稍后重试!")
            WRLog.log(Log.ERROR, TAG, "Error buyMemberCardWithCoupon: " + throwable)
        }
    }

    private inner class BuyWithCouponSuccessAction constructor(private val target: MemberCardFragment) : Action1<PayOperation> {

        override fun call(payOperation: PayOperation) {
            // The mask is cleared before branching, so every outcome hides it.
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
                // Insufficient balance triggers no sync.
                Toasts.s("账户余额不足,请充值!")
            } else {
                Toasts.s("购买失败,请稍后重试")
                WRLog.log(Log.ERROR, TAG, "Error buyMemberCardWithCoupon: " + payOperation.errorCode)
            }
        }
    }

    private class BuyMemberShipCardAction constructor(private val target: MemberCardFragment, private val memberCardOrder: MemberCardOrder) : Action1<Unit> {
        override fun call(unit: Unit?) {
            // The order is stored on the fragment before any branch, so it stays reachable after
            // this action returns.
            target.memberCardOrder = memberCardOrder
            val isOpenMemberCardAutoRenew = AccountManager.getInstance().memberCardSummary.isMemberCardAutoPay
            val memberShipCard = memberCardOrder.memberCard
            val isAutoSeriesCard = memberShipCard?.isAutoSeriesCard ?: false
            // Set only when a series card is bought while auto-renew is still off; with auto-renew
            // already on, the purchase becomes a one-month card instead.
            target.needReportBuySeriesCard = isAutoSeriesCard && !isOpenMemberCardAutoRenew
            if (isAutoSeriesCard) {
                if (isOpenMemberCardAutoRenew) {
                    target.confirmToBuyOneMonthCard()
                } else {
                    // isAutoSeriesCard can only be true when memberCard is non-null, so the
                    // assertion holds on this branch.
                    target.buySeriesMemberCard(memberCardOrder.memberCard!!)
                }
            } else {
                // The mask stays up until the token call fails; the success path leaves it for the
                // payment flow.
                target.toggleLoadingMask(true, R.string.memberCard_buy_loading)
                // A WeChat access token is fetched before the Midas purchase of a normal card.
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

    private class ConfirmBuyOneMonthAction constructor(private val target: MemberCardFragment) : QMUIDialogAction.ActionListener {

        override fun onClick(dialog: QMUIDialog, index: Int) {
            // The purchase starts before the dialog closes.
            target.buyOneMonthCard()
            dialog.dismiss()
        }
    }

    private inner class GotoCancelAutoSeriesErrorAction : (Throwable) -> Unit {

        override fun invoke(it: Throwable) {
            toggleLoadingMask(false, 0)
            WRLog.log(Log.ERROR, TAG, "Error gotoCancelAutoSeries: $it")
            Toasts.s(R.string.reader_load_chapter_fail)
        }
    }

    private inner class GotoCancelAutoSeriesAction : (Unit)-> Unit {

        override fun invoke(p1: Unit) {
            // This flags the membership summary for a later check, since cancelling happens on a
            // web page.
            needCheckMemberSummary = true
            // Records the WeChat token in effect when leaving for the cancel page.
            wxOpenKey = AccountManager.getInstance().currentLoginAccount?.wxAccessToken
            toggleLoadingMask(false, 0)
            if (mangerAutoSeriesFragment != null) {
                mangerAutoSeriesFragment!!.dismiss()
            }
            startFragment(WebViewExplorer(CANCEL_SERIES_URL, null))
        }
    }

    private class FoldAnimationUpdateListener constructor(private val target: MemberCardFragment) : ValueAnimator.AnimatorUpdateListener {

        override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
            // The animator must produce Int values, or this cast throws.
            val curHeight = valueAnimator.animatedValue as Int
            val layoutParams = target.rightsAndBuyOptionsView.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.height = curHeight
            target.rightsAndBuyOptionsView.requestLayout()
        }
    }

    private class FoldAnimationEndListener constructor(private val target: MemberCardFragment) : AnimatorListenerAdapter() {

        override fun onAnimationEnd(animation: Animator?) {
            // Moves the view back only if it is still inside floatScrollInner, so a repeated end
            // callback does not detach it from fixHeightContainer.
            if (target.rightsAndBuyOptionsView.getParent() == target.floatScrollInner) {
                target.floatScrollInner.removeView(target.rightsAndBuyOptionsView)
                target.rightsAndBuyOptionsView.setExpand(false)
                // It is re-added collapsed to the fixed container, and the floating scroll view is
                // hidden.
                target.fixHeightContainer.addView(target.rightsAndBuyOptionsView,
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                target.floatScrollView.visibility = View.GONE
            }
        }
    }

    private class ScrollAfterExpandListener constructor(private val target: MemberCardFragment, private val lp: LinearLayout.LayoutParams, private val targetRightsTopToScrollView: Int) : View.OnLayoutChangeListener {
        override fun onLayoutChange(view: View?, i: Int, i1: Int, i2: Int, i3: Int, i4: Int, i5: Int, i6: Int, i7: Int) {
            // Removed first, so the scroll runs once, on the first layout after expanding, and not
            // on every later relayout.
            target.floatScrollView.removeOnLayoutChangeListener(this)
            // The target offset is lp.topMargin minus targetRightsTopToScrollView: with a top
            // margin of 800px and 200px, the view scrolls to 600, leaving the rights block 200px
            // below the scroll view's top.
            target.floatScrollView.smoothScrollTo(0, lp.topMargin - targetRightsTopToScrollView)
        }
    }

    private inner class HistoryRedDotCreator : () -> View {

        override fun invoke(): View {
            val tipsPoint = View(context)
            tipsPoint.background = ContextCompat.getDrawable(tipsPoint.context,R.drawable.tips_point)
            val tipsLayoutParam = tipsPoint.resources.getDimensionPixelSize(R.dimen.tips_point_size)
            val layoutParams = RelativeLayout.LayoutParams(tipsLayoutParam, tipsLayoutParam)
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.memberCard_consume_history)
            layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.memberCard_consume_history)
            // The dot sits on the top-right corner of the consume-history button, 17dp down and
            // 2dp in.
            layoutParams.topMargin = DpHelper.dpToPx(17)
            layoutParams.rightMargin = DpHelper.dpToPx(2)
            topBar.addView(tipsPoint, layoutParams)
            return tipsPoint
        }
    }

    private class RenderBuyOptionsAction constructor(private val target: MemberCardFragment) : Action1<Boolean> {

        override fun call(aBoolean: Boolean?) {
            // Buy options render only when new cards were loaded, but coupons and buy infos are
            // synced either way.
            if (aBoolean!!) {
                target.renderBuyOptions(target.mMemberCards)
            }
            target.syncMemberCardCoupons(true)
            target.syncMemberCardBuyInfos()
        }
    }

    companion object {

        private val LocalMemberCardLoader = Callable<List<MemberShipCard>> { WRService.of(MemberCardService::class.java).localMemberCard }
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
            override fun call(memberShipCards: List<MemberShipCard>): Boolean {
                // An empty result leaves the current list as it is and reports that nothing needs
                // rendering.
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
    }


}
