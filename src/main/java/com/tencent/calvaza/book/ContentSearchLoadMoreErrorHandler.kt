/*
 * Turns any throwable into a null result and ignores the error itself.
 */
package com.tencent.calvaza.book

import rx.functions.Func1

internal object ContentSearchLoadMoreErrorHandler : Func1<Throwable?, Void?> {
    override fun call(t: Throwable?): Void? {
        return null
    }

}
