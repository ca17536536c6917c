/*
 * Pass-through step that marks the captured review or booklist as open in the fragment's
 * notification data and returns the incoming value unchanged.
 */
package com.tencent.calvaza.notification.fragment

import rx.functions.Func1

internal class OpenStateUpdater(val fragment: NotificationFragment, val finalReviewId: String?, val finalBooklistId: String?) : Func1<Boolean, Boolean> {
    override fun call(t: Boolean?): Boolean? {
        // Open state 1 is written whatever t is, and mNotificationData must be non-null.
        fragment.mNotificationData!!.updateOpenState(finalReviewId, finalBooklistId, 1)
        return t
    }
}
