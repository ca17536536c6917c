/*
 * When the list scraps a row view, a NotificationBaseItem has recycle() called on it; any other
 * view, including null, is skipped.
 */
package com.tencent.calvaza.notification.fragment

import android.view.View
import android.widget.AbsListView
import com.tencent.calvaza.notification.view.NotificationBaseItem

internal object NotificationRecyclerListener : AbsListView.RecyclerListener {
    override fun onMovedToScrapHeap(view: View?) {
        if (view !is NotificationBaseItem) {
            return
        }
        (view as NotificationBaseItem).recycle()
    }
}
