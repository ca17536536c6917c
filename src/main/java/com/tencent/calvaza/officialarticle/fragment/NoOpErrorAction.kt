/*
 * Error action that ignores the throwable, so subscription errors are dropped silently.
 */
package com.tencent.calvaza.officialarticle.fragment

import rx.functions.Action1

internal object NoOpErrorAction: Action1<Throwable> {
    override fun call(e: Throwable?) {
    }
}
