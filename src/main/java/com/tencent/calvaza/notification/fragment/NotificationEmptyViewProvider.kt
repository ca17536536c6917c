package com.tencent.calvaza.notification.fragment

import com.tencent.calvaza.ui.EmptyView

import kotlin.jvm.a.a_2

internal class NotificationEmptyViewProvider(val fragment: NotificationFragment): a_2<EmptyView>{
    override fun invoke(): EmptyView {
       // Throws if the fragment has no context, so invoke only while attached.
       return EmptyView(fragment.context!!)
    }

}
