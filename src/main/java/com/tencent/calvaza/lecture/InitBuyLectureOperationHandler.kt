/*
 * Handles a pay operation by logging it and opening the presenter's QR recharge flow, without
 * reading the operation itself. The QRRechargeCallback receives this handler, which gives it
 * access to presenter, review and playAfterBuy.
 */
package com.tencent.calvaza.lecture

import android.util.Log

import com.tencent.calvaza.pay.model.PayOperation
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.util.WRLog

internal class InitBuyLectureOperationHandler(val presenter: BookLecturePresenter,
                                              val review: ReviewWithExtra,
                                              val playAfterBuy: Boolean) : (PayOperation) -> Unit {
    override fun invoke(operation: PayOperation) {
        WRLog.timeLine(Log.DEBUG, presenter.TAG, "payLectureFragment onNeedDeposit")
        presenter.showQRRecharge(QRRechargeCallback(this@InitBuyLectureOperationHandler))
    }
}
