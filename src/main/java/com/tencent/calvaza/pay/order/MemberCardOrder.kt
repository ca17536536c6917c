/*
 * Represents one member-card purchase. A factory stamps the order with the creation time in
 * seconds, pay() hands it to MidasManager, and the payment callback then closes the order through
 * succeed() or fail(). The completed flag makes only the first outcome count. A success reports
 * the paid order to MemberCardSyncer, and a failure reports a detail event to DepositService.
 */
package com.tencent.calvaza.pay.order

import android.app.Activity
import android.util.Log
import com.alibaba.fastjson.annotation.JSONField
import com.google.common.base.Strings
import com.tencent.calvaza.membership.fragment.MemberShipCard
import com.tencent.calvaza.pay.MidasManager
import com.tencent.calvaza.pay.util.MemberCardSyncer
import com.tencent.midas.api.IAPMidasPayCallBack
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.DepositService

class MemberCardOrder private constructor(
        val productId: String,
        val name: String,
        val months: Int,
        val price: Int,
        val orderTime: Long) {

    /**
     * Excluded from fastjson serialization, as is memberCard, so only the constructor fields are
     * written out.
     */
    @JSONField(serialize = false)
    var completed: Boolean = false
        private set
    @JSONField(serialize = false)
    var memberCard: MemberShipCard? = null
        private set

    /**
     * Pays for this order's product through Midas (the billing SDK); the outcome comes back to
     * [callback], which marks the order with succeed() or fail().
     */
    fun pay(activity: Activity?, callback: IAPMidasPayCallBack) {
        WRLog.log(Log.INFO, TAG, "order:{$productId,$name,$months,$price,$orderTime} pay")
        MidasManager.getInstance().buyNormalMemberCard(activity, callback, name, productId)
    }

    /**
     * Every call is logged, but only the first one completes the order and reports it as paid.
     */
    fun succeed() {
        WRLog.log(Log.INFO, TAG, "order:{$productId,$name,$months,$price,$orderTime} succeed")
        if (completed) {
            return
        }
        completed = true
        MemberCardSyncer.reportMemberCardPaidOrder(this)
    }

    /**
     * Every call is logged, but once the order is completed, by either outcome, nothing further is
     * reported.
     */
    fun fail(resultCode: Int, resultMsg: String) {
        WRLog.log(Log.INFO, TAG, "order:{$productId,$name,$months,$price,$orderTime} failed")
        if (completed) {
            return
        }
        completed = true
        onPayFailed(resultCode, resultMsg)
    }

    private fun onPayFailed(resultCode: Int, resultMsg: String) {
        val price = this.price / 100
        // Commas in the message become underscores because a comma separates the message from
        // productId. For example, "timeout, retry" with "p1" becomes "timeout_ retry,p1", and an
        // empty message gives ",p1".
        var errMsg = if (!Strings.isNullOrEmpty(resultMsg)) resultMsg.replace(",", "_") else ""
        errMsg += "," + productId
        DepositService.reportDeposit(LogReportData.genLogReportData(
                LogReportType.LogReportTypeDetailEvent,
                "DetailEvent_MemberCard",
                resultCode,
                errMsg))
    }


    companion object {
        private const val TAG = "MemberCardOrder"

        fun create(productId: String, name: String, months: Int, price: Int): MemberCardOrder {
            // orderTime is in seconds. For example, 1700000000123 ms is stored as 1700000000.
            return MemberCardOrder(productId, name, months, price, System.currentTimeMillis() / 1000)
        }

        /**
         * Builds a fresh order for the same product with a new orderTime and completed false.
         * memberCard is not copied across.
         */
        fun create(order: MemberCardOrder): MemberCardOrder {
            return MemberCardOrder.create(order.productId, order.name, order.months, order.price)
        }

        fun create(memberCard: MemberShipCard): MemberCardOrder {
            var order: MemberCardOrder
            // The promo product is used only when both its id and its label are non-null and
            // non-empty. Otherwise the card's regular id, name and price are used.
            if (memberCard.getPromoProductId() != null && memberCard.getPromoProductId().length > 0
                    && memberCard.getPromoLabel() != null && memberCard.getPromoLabel().length > 0) {
                order = MemberCardOrder.create(memberCard.getPromoProductId(), memberCard.getPromoLabel(),
                        memberCard.months, memberCard.promoPrice)
            } else {
                order = MemberCardOrder.create(memberCard.productId, memberCard.getName(),
                        memberCard.months, memberCard.price)
            }
            // Only this factory attaches the source card to the order.
            order.memberCard = memberCard
            return order
        }
    }

}
