/*
 * Calls markNotificationRead on the fragment first, then popBackStack, in that order.
 */
package com.tencent.calvaza.notification.fragment

import android.view.View

// top bar back
internal class TopBarBackClickListener constructor(private val fragment: NotificationFragment) : View.OnClickListener {

    override fun onClick(view: View?) {
        fragment.markNotificationRead()
        fragment.popBackStack()
    }
}
