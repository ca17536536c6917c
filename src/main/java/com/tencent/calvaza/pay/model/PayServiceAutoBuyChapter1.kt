/*
 * Turns a finished chapter purchase result into a success operation that carries the result's
 * price and no client data.
 */
package com.tencent.calvaza.pay.model

import rx.functions.Func1
import com.tencent.calvaza.payservice.domain.BuyBookOrChapterResult

internal object PayServiceAutoBuyChapter1 : Func1<BuyBookOrChapterResult, PayOperation> {
    override fun call(result: BuyBookOrChapterResult): PayOperation {
        return PayOperation.createSuccessOperation(result.price, null)
    }
}
