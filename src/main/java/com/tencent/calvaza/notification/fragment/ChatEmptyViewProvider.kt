/*
 * Builds a new EmptyView from the fragment's context each time it is invoked.
 */
package com.tencent.calvaza.notification.fragment

import com.tencent.calvaza.ui.EmptyView

import kotlin.jvm.functions.Function0

internal class ChatEmptyViewProvider(val fragment: NotificationFragment): Function0<EmptyView>{
    override fun invoke(): EmptyView {
        // The fragment must be attached, because a null context throws here.
        return EmptyView(fragment.context!!)
    }

}
