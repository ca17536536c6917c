/*
 * Completion callback that does nothing, passed where a subscribe call needs an onCompleted.
 */
package com.tencent.calvaza.login.fragment

import rx.functions.Action0

object NoOpCompleted : Action0 {
    override fun call() {

    }
}
