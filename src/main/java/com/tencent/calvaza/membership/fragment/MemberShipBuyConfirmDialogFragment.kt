/*
 * Builds the confirmation dialog for buying a membership card, showing the final price after an
 * optional coupon, the card name and the buttons that report the user's choice. The content view
 * is built in code: a price header, a category row, a coupon row shown only when the account has
 * coupons, and a single action button. The recharge balance is read from AccountManager each time
 * it is needed. Each click dismisses the dialog first and then emits one Operation through
 * mOperationSubject for the caller to handle.
 */
package com.tencent.calvaza.membership.fragment

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.f_2
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.book.fragment.WRCloseDialogFragment
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.membership.domain.CouponItem
import com.tencent.calvaza.pay.view.PayDialogActionContainer
import com.tencent.calvaza.pay.view.PayDialogInformationItemView
import com.tencent.calvaza.pay.view.PayDialogPriceItemView
import com.tencent.calvaza.ui._WRLinearLayout
import com.tencent.calvaza.util.WRUIUtil
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import kotlin.math.max
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

/**
 * The coupon is the one currently applied and may be null; accountHasCoupon decides only whether
 * the coupon-selection row is added, independent of whether a coupon is applied.
 */
class MemberShipBuyConfirmDialogFragment(private val card: MemberShipCard,
                                         private val coupon: CouponItem?,
                                         private val accountHasCoupon: Boolean)
    : WRCloseDialogFragment<MemberShipBuyConfirmDialogFragment.Operation>() {
    /**
     * Result emitted to subscribers; op holds one of the Op_ constants, and currentSelectedCoupon
     * is set for confirm and select-coupon but left null for deposit.
     */
    class Operation {
        /**
         * Stays -1 until a click handler assigns a real operation code.
         */
        var op: Int = -1
        var currentSelectedCoupon: CouponItem? = null

        companion object {
            const val Op_Confirm = 0
            const val Op_Select_Coupon = 1
            const val Op_Deposit = 2
        }
    }

    /**
     * Holds the price header view once onCreateContentView has run, so it must not be read before
     * the view is created.
     */
    private lateinit var titleView: PayDialogPriceItemView

    /**
     * Total balance minus the gift part, so only recharged funds count toward paying.
     */
    private val rechargeBalance: Double
        get() = AccountManager.getInstance().balance - AccountManager.getInstance().giftBalance

    /**
     * A getter, so it is recomputed on every read, including inside the button's click listener,
     * and reflects the balance at click time.
     */
    private val isBalanceEnough: Boolean
        get() {
            // Without a coupon there is no shortfall check at all, so the plain buy path is always
            // shown.
            if (coupon == null) {
                return true
            }
            val balance = this.rechargeBalance
            val needPay = this.card.price - this.coupon.money

            // The balance is scaled by 100 and truncated to an Int before comparing with the
            // amount still owed; for example a balance of 12.5 gives 1250, and a price of 1900
            // minus a coupon of 500 leaves 1400, so the balance is not enough and the top-up path
            // is chosen.
            return (balance * 100).toInt() >= needPay
        }

    /**
     * Outer vertical layout holds a padded inner column for the information rows, then the action
     * container appended below it.
     */
    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup): View {
        return _WRLinearLayout(container.context).apply {
            orientation = LinearLayout.VERTICAL
            linearLayout {
                orientation = LinearLayout.VERTICAL
                setPadding(dimen(R.dimen.pay_detail_paddingLeft),
                        dimen(R.dimen.pay_detail_paddingTop),
                        dimen(R.dimen.pay_detail_paddingRight),
                        dimen(R.dimen.pay_detail_paddingBottom))

                // Stores this view in titleView before configuring it, so the field is set as soon
                // as the header is built.
                ankoView({ PayDialogPriceItemView(it) }, 0) priceView@{
                    titleView = this@priceView
                    priceTextSize = true

                    if (coupon != null) {
                        // Clamped at zero so a coupon worth more than the card never shows a
                        // negative price.
                        val finalPrice = max(this@MemberShipBuyConfirmDialogFragment.card.price - coupon.money, 0)
                        setTitle(WRUIUtil.regularizePrice(finalPrice))

                        val priceText = WRUIUtil.regularizePrice(this@MemberShipBuyConfirmDialogFragment.card.price )
                        val balanceText = WRUIUtil.regularizePrice(rechargeBalance)
                        // With enough balance, the original price and the balance share one line;
                        // otherwise they are split over two lines and the balance is coloured red.
                        if (isBalanceEnough) {
                            setSubTitle(SpannableStringBuilder("原价 $priceText | 充值币余额 $balanceText").apply {
                                var startIndex = indexOf(priceText)
                                setSpan(StrikethroughSpan(), startIndex, startIndex + priceText.length,
                                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                            })
                        } else {
                            // Extra line spacing only matters for the two-line subtitle in this
                            // branch.
                            subTitleStyle = {
                                it.setLineSpacing(context.dip(8).toFloat(), 1f)
                            }
                            setSubTitle(SpannableStringBuilder("原价 $priceText\n").apply {
                                // Recorded before appending, so the red span covers exactly the
                                // balance text through to the end.
                                val balanceStartIndex = length
                                append("充值币余额 $balanceText")

                                // The first occurrence of the price text is right after the fixed
                                // prefix, so the strikethrough lands on the original price even if
                                // the balance text happens to be the same.
                                var startIndex = indexOf(priceText)
                                setSpan(StrikethroughSpan(), startIndex, startIndex + priceText.length,
                                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

                                setSpan(ForegroundColorSpan(ContextCompat.getColor(context, com.tencent.calvaza.ui.R.color.config_color_red)),
                                        balanceStartIndex, length,
                                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                            })
                        }

                    } else {
                        // Without a coupon the title is the full card price and any subtitle is
                        // cleared.
                        val price = WRUIUtil.regularizePrice(card.price)
                        setTitle(price)
                        setSubTitle(null)
                    }
                }.lparams(matchParent, wrapContent) {
                    bottomMargin = dimen(R.dimen.pay_detail_item_price_marginBottom)
                }

                ankoView({ PayDialogInformationItemView(it) }, 0) {
                    setTitle(resources.getString(R.string.memberCard_buy_confirm_category_title))
                    content = String.format(
                            resources.getString(R.string.memberCard_buy_confirm_category_content),
                            card.name)
                }.lparams(matchParent, wrapContent) {
                    topMargin = dimen(R.dimen.pay_detail_item_space)
                }

                // The row text names the applied coupon amount or a no-coupon string; tapping it
                // asks the caller to open coupon selection, passing along the current coupon.
                if (accountHasCoupon) {
                    ankoView({ QMUIAlphaTextView(it) }, 0) q@{
                        gravity = Gravity.CENTER
                        setTextColor(ContextCompat.getColor(context,
                                com.tencent.calvaza.ui.R.color.config_color_gray_5))
                        textSize = 13f
                        setPadding(0, context.dip(7), 0, context.dip(7))
                        if (coupon != null) {
                            var title = String.format(resources
                                    .getString(R.string.memberCard_buy_confirm_coupon),
                                    com.tencent.calvaza.util.WRUIUtil.regularizePriceShort(
                                    coupon.money))
                            text = h.a(false, context.dip(4),
                                    title,
                                    f_2.a(context, R.drawable.icon_arrow_small))
                        } else {
                            var title =
                                    resources.getString(R.string.memberCard_buy_confirm_coupon_none)
                            text = h.a(false, context.dip(4),
                                    title,
                                    f_2.a(context, R.drawable.icon_arrow_small))
                        }
                        // Dismisses before emitting, so the caller can open the next screen
                        // without this dialog still showing.
                        setOnClickListener {
                            this@MemberShipBuyConfirmDialogFragment.dismiss()
                            mOperationSubject.onNext(Operation().apply {
                                op = Operation.Op_Select_Coupon
                                currentSelectedCoupon = coupon
                            })
                        }

                    }.lparams(matchParent, wrapContent) {
                        topMargin = dimen(R.dimen.pay_detail_item_autoPay_marginTop)
                    }
                }
            }

            // Holds one yellow button whose label, exposure log and click result all depend on
            // isBalanceEnough.
            ankoView({ PayDialogActionContainer(it) }, 0) {
                style = PayDialogActionContainer.Style.Yellow
                PayDialogActionContainer.createSingleLineButton(context, style).apply button@{
                    // The exposure event is logged when the button is built, once per content view
                    // creation.
                    if (isBalanceEnough) {
                        OsslogCollect.logReport(OsslogDefine.MemberShip.Coupon_Buy_button_Exp)
                        text = resources.getString(R.string.pay_buy)
                    } else {
                        OsslogCollect.logReport(OsslogDefine.MemberShip.Coupon_Topup_button_Exp)
                        text = resources.getString(R.string.pay_deposit_and_pay)
                    }
                    // isBalanceEnough is read again here, so if the balance changed after the
                    // label was set, the emitted operation can differ from the label shown.
                    setOnClickListener {
                        this@MemberShipBuyConfirmDialogFragment.dismiss()
                        if (isBalanceEnough) {
                            OsslogCollect.logReport(OsslogDefine.MemberShip.Coupon_Buy_button_Clk)
                            mOperationSubject.onNext(Operation().apply {
                                op = Operation.Op_Confirm
                                currentSelectedCoupon = coupon
                            })
                        } else {
                            OsslogCollect.logReport(OsslogDefine.MemberShip.Coupon_Topup_button_Clk)
                            mOperationSubject.onNext(Operation().apply {
                                op = Operation.Op_Deposit
                            })
                        }
                    }
                    addButton(this@button)
                }
            }.lparams(matchParent, wrapContent)
        }
    }
}
