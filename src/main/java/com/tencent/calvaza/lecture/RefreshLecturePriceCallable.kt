/*
 * Saves the new price for the handler's review through the presenter's mLectureReviewService. The
 * handler subscribes to it on a background scheduler.
 */
package com.tencent.calvaza.lecture

import com.tencent.calvaza.pay.model.PayOperation

import java.util.concurrent.Callable

internal class RefreshLecturePriceCallable(private val handler: InitBuyLectureWhilePlayingHandler,
                                           private val operation: PayOperation): Callable<Unit> {
    override fun call() {
        handler.presenter.mLectureReviewService.updateReviewPrice(handler.review, operation.price)
    }
}
