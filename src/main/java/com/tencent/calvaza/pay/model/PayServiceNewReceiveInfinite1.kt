/*
 * Extracts the day count from an infinite-receive result and emits it unchanged.
 */
package com.tencent.calvaza.pay.model

import rx.functions.Func1

internal object PayServiceNewReceiveInfinite1 : Func1<InfiniteResult, Int> {
    override fun call(result: InfiniteResult): Int {
        return result.day
    }
}
