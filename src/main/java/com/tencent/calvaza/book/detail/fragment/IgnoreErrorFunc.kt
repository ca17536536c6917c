/*
 * Maps every Throwable to true, so a failed step reads as success.
 */
package com.tencent.calvaza.book.detail.fragment

import rx.functions.Func1

object IgnoreErrorFunc : Func1<Throwable, Boolean> {
    override fun call(throwable: Throwable) = true
}
