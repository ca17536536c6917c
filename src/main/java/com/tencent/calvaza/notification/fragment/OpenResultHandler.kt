/*
 * Result callback for opening a notification: true shows a success toast and refreshes the
 * notification adapter, and false shows a retry-later toast.
 */
package com.tencent.calvaza.notification.fragment

import com.tencent.calvaza.util.Toasts

import rx.functions.Action1

internal class OpenResultHandler(val fragment: NotificationFragment, val finalReviewId: String?) : Action1<Boolean> {
    override fun call(t: Boolean?) {
        if (t!!) {
            // The toast names one of two item kinds, the first when finalReviewId is non-empty and
            // the second otherwise.
            Toasts.toast("设置成功，将继续接收到与该" + (if (!finalReviewId.isNullOrEmpty()) "想法" else "书单") + "相关的点赞、评论等通知", 0, 17)
            fragment.mNotificationAdapter.notifyDataSetChanged()
        } else {
            Toasts.s("设置失败,请稍后重试!")
        }
    }

}
