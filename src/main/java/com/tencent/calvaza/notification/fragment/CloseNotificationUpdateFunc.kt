/*
 * On a true close result, sets open state 0 for the given review and booklist ids in the
 * fragment's notification data; the result passes through unchanged.
 */
package com.tencent.calvaza.notification.fragment

import rx.functions.Func1

internal class CloseNotificationUpdateFunc(private val fragment: NotificationFragment, private val finalReviewId: String, private val finalBooklistId: String) : Func1<Boolean, Boolean> {
    override fun call(success: Boolean?): Boolean? {
        if (success!!) {
            val notificationData = fragment.mNotificationData
            notificationData!!.updateOpenState(finalReviewId, finalBooklistId, 0)
        }
        return success
    }
}
