/*
 * Adapts a Kotlin lambda taking non-null T into an RxJava Action1.
 */
package com.tencent.calvaza.book.detail.fragment

import rx.functions.Action1

internal class BindObservableAction2<T>(private val onNext: (T) -> Unit) : Action1<T> {
    override fun call(t: T) {
        onNext.invoke(t)
    }
}
