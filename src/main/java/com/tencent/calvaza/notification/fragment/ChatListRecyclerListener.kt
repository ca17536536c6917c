/*
 * When the list scraps a row view, calls recycle() on it if it implements Recyclable; other views
 * are ignored.
 */
package com.tencent.calvaza.notification.fragment

import android.view.View
import android.widget.AbsListView
import com.tencent.calvaza.ui.base.Recyclable

internal object ChatListRecyclerListener : AbsListView.RecyclerListener {
    override fun onMovedToScrapHeap(view: View?) {
        if (view is Recyclable) {
            (view as Recyclable).recycle()
        }
    }
}
