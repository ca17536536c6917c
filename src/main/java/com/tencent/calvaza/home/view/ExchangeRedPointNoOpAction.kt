/*
 * Discards every Boolean it receives, null included, filling an Rx success callback slot.
 */
package com.tencent.calvaza.home.view

import rx.functions.Action1

internal object ExchangeRedPointNoOpAction : Action1<Boolean> {
    override fun call(t: Boolean?) = Unit
}
