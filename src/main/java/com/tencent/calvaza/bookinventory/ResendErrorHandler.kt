/*
 * Maps any Throwable to a null value, whatever the error.
 */
package com.tencent.calvaza.bookinventory

import rx.functions.Func1

internal object ResendErrorHandler : Func1<Throwable, Any?> {
    override fun call(throwable: Throwable): Any? {
        return null
    }
}
