/*
 * Handles a pay operation during playback by taking its price as the lecture's new price. The
 * price is saved on a background scheduler through RefreshLecturePriceCallable, copied into
 * review.payInfo, and the buy button is redrawn before a toast asks the user to buy manually.
 */
package com.tencent.calvaza.lecture

import android.util.Log

import com.tencent.calvaza.pay.model.PayOperation
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.scheduler.WRSchedulers

import rx.Observable

internal class InitBuyLectureWhilePlayingHandler(val presenter: BookLecturePresenter,
                                                 val review: ReviewWithExtra) : (PayOperation) -> Unit {
    override fun invoke(operation: PayOperation) {
        // The save runs asynchronously, and SimpleBackgroundSubscribeError(null) turns its errors
        // into an empty stream, so the in-memory update below neither waits for it nor fails with
        // it.
        Observable.fromCallable(RefreshLecturePriceCallable(this@InitBuyLectureWhilePlayingHandler, operation)).subscribeOn(WRSchedulers.background()).onErrorResumeNext(SimpleBackgroundSubscribeError(null)).subscribe()
        WRLog.log(Log.DEBUG, presenter.TAG, "refreshLecturePrice while autobuy:" + review.reviewId + " #" + operation.price)
        review.payInfo.price = operation.price
        presenter.lectureView.renderBuyInfoButton(review)
        Toasts.s("价格信息发生改变,请手动购买!")
    }
}
