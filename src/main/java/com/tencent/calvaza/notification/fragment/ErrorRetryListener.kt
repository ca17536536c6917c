/*
 * Retry click handler that calls show(true) on the notification empty view, then asks the fragment
 * to fetch the data again.
 */
package com.tencent.calvaza.notification.fragment

import android.view.View

internal class ErrorRetryListener(val fragment: NotificationFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.mNotificationEmptyView.show(true)
        fragment.reFetchData()
    }
}
