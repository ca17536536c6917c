/*
 * Re-renders the fragment with 0 on every Boolean result and ignores the value received.
 */
package com.tencent.calvaza.notification.fragment

import kotlin.jvm.functions.Function1

internal class SubscribeHandler(val fragment: NotificationFragment): Function1<Boolean,Unit>{
    override fun invoke(p1: Boolean) {
        fragment.render(0)
    }

}
