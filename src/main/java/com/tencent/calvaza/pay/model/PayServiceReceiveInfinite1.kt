/*
 * Reports success only when the received infinite result grants more than zero days.
 */
package com.tencent.calvaza.pay.model

import rx.functions.Func1

internal object PayServiceReceiveInfinite1 : Func1<InfiniteResult, Boolean> {
    override fun call(result: InfiniteResult): Boolean {
        return result.day > 0
    }
}
