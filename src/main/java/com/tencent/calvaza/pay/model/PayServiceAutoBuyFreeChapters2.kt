/*
 * Lets a uid list through only when it is non-null and holds at least one entry.
 */
package com.tencent.calvaza.pay.model

import rx.functions.Func1

internal object PayServiceAutoBuyFreeChapters2 : Func1<List<Int>, Boolean> {
    override fun call(list: List<Int>?): Boolean {
        return !((list?.size ?: 0) <= 0)
    }
}
