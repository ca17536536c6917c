package com.tencent.calvaza.pay.util

import com.tencent.calvaza.membership.model.MemberCardInfo
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.pay.model.PayService
import com.tencent.calvaza.pay.order.LogReportData
import com.tencent.calvaza.pay.order.LogReportType
import com.tencent.calvaza.pay.order.MemberCardOrder
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.DepositService
import rx.Observable

/**
 * What the member-card screens do once a card was bought: fetch the card anew, and report the
 * order that succeeded (the counterpart of MemberCardOrder's failure report).
 */
object MemberCardSyncer {
    private const val TAG = "MemberCardSyncer"

    /**
     * Loads the member card summary from the server; the sync stores it, with the recharge hints,
     * on the logged-in account, where the screen then reads them. No snapshot: the live state.
     */
    @JvmStatic
    fun syncAfterBuyCard(): Observable<MemberCardInfo> {
        return WRKotlinService.of(PayService::class.java).syncMemberCardSummary("", 0)
    }

    /**
     * Reports a paid order as a detail event "DetailEvent_MemberCard" with code 0 and the product
     * id as its message. Nothing is reported without an order.
     */
    @JvmStatic
    fun reportMemberCardPaidOrder(order: MemberCardOrder?) {
        if (order == null) {
            return
        }
        WRLog.log(4, TAG, "order:{${order.productId},${order.name},${order.months},${order.price},${order.orderTime}} paid")
        DepositService.reportDeposit(LogReportData.genLogReportData(
                LogReportType.LogReportTypeDetailEvent,
                "DetailEvent_MemberCard",
                0,
                order.productId))
    }
}
