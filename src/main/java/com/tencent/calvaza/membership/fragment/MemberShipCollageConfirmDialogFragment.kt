/*
 * Shows the payment confirmation dialog for opening or joining a membership-card group buy, by
 * overriding hooks of PayDialogFragment. afterBind fills the price box and title and adds one buy
 * button, and that button's click runs doDepositOrBuy. Balance checks count only recharged money,
 * which is mBalance minus mGiftBalance. onBuy shows a loader and calls the card service on a
 * background scheduler. On the fragment's scheduler it then reacts to the result, publishes it to
 * mOperationSubject and hides the loader.
 */
package com.tencent.calvaza.membership.fragment

import android.view.ContextThemeWrapper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.common.base.Strings
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.network.WRService
import com.tencent.calvaza.pay.fragment.PayDialogFragment
import com.tencent.calvaza.pay.view.PayDialogInformationItemView
import com.tencent.calvaza.ui.AntiTrembleClickListener
import com.tencent.calvaza.ui.GuestOnClickWrapper
import com.tencent.calvaza.ui.bindView
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRSchedulers
import com.tencent.calvaza.util.WRUIUtil
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import com.tencent.calvaza.network.Networks

class MemberShipCollageConfirmDialogFragment(
        private val collageCard: MemberShipCard,
        private val openCollage: Boolean) : PayDialogFragment() {

    private val mBookTitleBox: PayDialogInformationItemView by bindView(R.id.category_box)
    private val mActionContainer: LinearLayout by bindView(R.id.membership_collage_buttonContainer)
    private val layout: Int = R.layout.membership_collage_confirm

    override fun getLayout(): Int = layout

    /**
     * True when the card has a null or empty collageId, meaning there is no existing group; it
     * selects the opening or joining text for the loader and for the failure toast.
     */
    private var isOpenCollage = Strings.isNullOrEmpty(collageCard.collageId)
    private var mBuyOrDepositBtn: TextView? = null
    /**
     * Kept in hundredths of the balance unit: shouldShowDeposit divides it by 100.0, so 990
     * compares as 9.90.
     */
    private var price = collageCard.collagePrice

    override fun afterBind() {
        mPriceBox.setTitle(WRUIUtil.regularizePrice(price))
        val titleContent: String = String.format(resources.getString(R.string.memberCard_collage_confirm_category_content), collageCard.name)
        mBookTitleBox.setContent(titleContent)
        mBuyOrDepositBtn = createBuyButton()
        // The button is also kept in a field so that onRefreshBuyOrDepositState can relabel it
        // later.
        addActionButton(mBuyOrDepositBtn!!)
    }

    private fun createBuyButton(): TextView{
        return QMUIAlphaTextView(ContextThemeWrapper(context, R.style.wr_dialog_pay_btn), null, 0).apply {
            setText(R.string.pay_buy)
            WRUIUtil.TextTools.setTextStyle(4, this)
            setOnClickListener(GuestOnClickWrapper.wrap(object : AntiTrembleClickListener() {
                override fun onAntiTrembleClick(view: View): Boolean {
                    doDepositOrBuy()
                    return false
                }
            }))
        }
    }

    private fun addActionButton(button: View){
        // A width of 0 with weight 1 lets the button take the container's free width, and its
        // height comes from a dimension resource.
        mActionContainer.addView(button, LinearLayout.LayoutParams(0, resources.getDimensionPixelSize(R.dimen.pay_detail_btn_height)).apply {
            weight = 1f
        })
    }


    /** A group buy is paid with recharged money only; the gift balance does not count. */
    override fun availableBalance(): Double = mBalance - mGiftBalance

    override fun shouldShowDeposit(): Boolean {
        // Example: mBalance 10.0, mGiftBalance 3.0 and price 990 give 7.0 < 9.9, so deposit is
        // offered.
        return mBalance - mGiftBalance < price / 100.0
    }

    override fun onRefreshBuyOrDepositState(showDeposit: Boolean) {
        mBuyOrDepositBtn?.setText(if (showDeposit) WRUIUtil.depositString(activity) else getString(R.string.pay_buy))
        if (showDeposit){
            OsslogCollect.logReport(OsslogDefine.MemberShip.Group_Charge_Exp)
        }else{
            OsslogCollect.logReport(OsslogDefine.MemberShip.Group_Buy_Exp)
        }
    }

    override fun doDepositOrBuy() {
        // The base behaviour runs first, then the click is logged as a charge or a buy by checking
        // the balance again.
        super.doDepositOrBuy()
        if (shouldShowDeposit()) {
            OsslogCollect.logReport(OsslogDefine.MemberShip.Group_Charge_Clk)
        } else {
            OsslogCollect.logReport(OsslogDefine.MemberShip.Group_Buy_Clk)
        }
    }

    override fun onBuy() {
        showLoadingDialog(if(isOpenCollage) R.string.pay_opening_collage else R.string.pay_joining_collage)
        buyOrJoinCollage()
    }

    private fun buyOrJoinCollage() {
        // An empty id asks the service to open a new group when openCollage is set; otherwise the
        // request joins the card's existing group.
        val collageId = if (openCollage) "" else collageCard.collageId
        // Both the group price and the regular price are sent; a price mismatch comes back as
        // isNeedRefreshPayPrice.
        WRService.of(MemberCardService::class.java).buyOrJoinCollageCard(collageCard.productId, collageId, collageCard.collagePrice, collageCard.price)
                .subscribeOn(WRSchedulers.background()).observeOn(WRSchedulers.context(this)).subscribe({ operation ->
                    if (operation.isSuccess) {
                        dismiss()
                    } else if (operation.isNeedDeposit) {
                        // This is the only failure branch that keeps the confirm dialog open,
                        // because the user can recharge and retry.
                        showGotoDepositDialog()
                        Toasts.s("账户余额不足")

                    } else if (operation.isNeedRefreshPayPrice) {
                        dismiss()
                        Toasts.s("价格已更新，请重试")
                    } else if (operation.isCollageExpired) {
                        dismiss()
                        Toasts.s("拼团已过期，无法参团")
                    } else if (operation.isCollageFailed) {
                        dismiss()
                        Toasts.s(if (isOpenCollage) "开团失败" else "参团失败")
                    }

                    // Every result is logged and published before the loader is hidden, including
                    // results that match no branch above.
                    WRLog.timeLine(3, TAG, "buyOrJoinCollage: " + operation.errorCode + ", operation: " + operation.operation + ", " + operation.productId + ", " + operation.collageId);
                    mOperationSubject.onNext(operation)
                    hideLoadingDialog()

                }, { e ->
                    Toasts.s(if (Networks.isNetworkConnected(activity)) R.string.pay_buy_fail else R.string.network_err_tips)
                    hideLoadingDialog()
                    WRLog.timeLine(6, TAG, "Error buyOrJoinCollage: " + e)
                })
    }

    override fun updateAccountBalanceUI() {
        // The subtitle shows the same recharged-only balance that availableBalance and
        // shouldShowDeposit use.
        mPriceBox.setSubTitle("充值币余额 ${WRUIUtil.regularizePrice(mBalance - mGiftBalance)}")
    }

    companion object {
        private val TAG = MemberShipCollageConfirmDialogFragment::class.java.simpleName
    }
}
