package com.tencent.calvaza.notification.fragment

import android.view.View

internal class TopBarClickListener(val fragment: NotificationFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Rows 0 to 15 get a direct smooth scroll; anything further first jumps to row 15.
        if (fragment.mNotificationListView.firstVisiblePosition <= 15) {
            fragment.mNotificationListView.smoothScrollToPosition(0)
        } else {
            // Jump close to the top first so the smooth scroll stays short
            fragment.mNotificationListView.setSelection(15)
            // The scroll to the top is posted instead of run here, so it starts after the jump.
            fragment.mNotificationListView.post(ScrollToTopRunnable(this))
        }
    }

}
