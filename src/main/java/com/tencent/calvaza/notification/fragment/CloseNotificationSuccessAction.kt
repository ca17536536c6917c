/*
 * Handles the boolean result of closing a notification: on true it refreshes the notification list
 * and shows a success toast, otherwise a failure toast.
 */
package com.tencent.calvaza.notification.fragment

import com.tencent.calvaza.util.Toasts
import rx.functions.Action1

internal class CloseNotificationSuccessAction(private val fragment: NotificationFragment) : Action1<Boolean> {
    override fun call(success: Boolean?) {
        if (success!!) {
            fragment.mNotificationAdapter.notifyDataSetChanged()
            Toasts.s("设置成功")
        } else {
            Toasts.s("设置失败,请稍后重试!")
        }
    }
}
