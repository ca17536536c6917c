/*
 * Extracts the seq number from a subscribe result and discards the rest of it.
 */
package com.tencent.calvaza.book

import com.tencent.calvaza.book.domain.SubscribeResult

import rx.functions.Func1

internal object SubscribeSeqMapper : Func1<SubscribeResult, Int> {
    override fun call(subscribeResult: SubscribeResult): Int {
        return subscribeResult.seq
    }

}
