package com.tencent.calvaza.notification.fragment

import kotlin.jvm.a.b_2

internal class SubscribeHandler(val fragment: NotificationFragment): b_2<Boolean,Unit>{
    /**
     * Ignores the Boolean result and always re-renders with argument 0.
     */
    override fun invoke(p1: Boolean) {
        fragment.render(0)
    }

}
