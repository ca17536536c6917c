/*
 * Adapts a Kotlin error lambda into an RxJava Action1 so it can receive a Throwable.
 */
package com.tencent.calvaza.book.detail.fragment

import rx.functions.Action1

internal class BindObservableErrorAction<T>(private val onError: (Throwable) -> Unit) : Action1<Throwable> {
    override fun call(t: Throwable) {
        onError.invoke(t)
    }
}
