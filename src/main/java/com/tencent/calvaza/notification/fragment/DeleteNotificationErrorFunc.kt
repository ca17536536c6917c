/*
 * Returns false for any throwable passed in, null included; the throwable itself is not inspected.
 */
package com.tencent.calvaza.notification.fragment

import rx.functions.Func1

internal object DeleteNotificationErrorFunc : Func1<Throwable, Boolean> {
    override fun call(throwable: Throwable?): Boolean {
        return false
    }
}
