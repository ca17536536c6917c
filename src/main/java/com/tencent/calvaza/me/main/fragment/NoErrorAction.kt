/*
 * A Throwable callback that ignores every error it is given.
 */
package com.tencent.calvaza.me.main.fragment

import rx.functions.Action1

object NoErrorAction : Action1<Throwable> {
    override fun call(throwable: Throwable) {}
}
