package com.tencent.calvaza.lecture

/**
 * Runs when the QR recharge dialog that a lecture purchase opened is closed: the purchase of that
 * review is tried again with the new balance, keeping the handler's playAfterBuy.
 */
internal class QRRechargeCallback(private val handler: InitBuyLectureOperationHandler) : () -> Unit {
    override fun invoke() {
        handler.presenter.buyReview(handler.review, handler.playAfterBuy)
    }
}
