/*
 * Reports each purchase result for statistics. Success logs GIFT_SUC with the operation's
 * oldPrice; failure logs GIFT_FAILED with the book's price. It runs in doOnNext, before
 * PayOperationAction handles the result.
 */
package com.tencent.calvaza.gift.fragment

import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.pay.model.PayOperation
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import rx.functions.Action1

internal class GiftLogAction(private val book: Book) : Action1<PayOperation> {
    override fun call(it: PayOperation) {
        if (it.isSuccess) {
            OsslogCollect.logReport(OsslogDefine.Purchase.GIFT_SUC, it.oldPrice)
        } else {
            OsslogCollect.logReport(OsslogDefine.Purchase.GIFT_FAILED, book.price)
        }
    }
}
