/*
 * Handles a successful book subscription: shows a toast, records the returned subscribe index on
 * the book through ReaderManager, updates the detail view and lets SysPushOpenGuide check whether
 * to offer subscription push.
 */
package com.tencent.calvaza.book.detail.fragment

import com.tencent.calvaza.book.ReaderManager
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.log.osslog.OssSourceFrom
import com.tencent.calvaza.util.pushopen.SysPushOpenGuide

@Suppress("PrivatePropertyName")
class SubscribeSuccessAction(private val fragment: BookDetailLightReadFragment) : (Int) -> Unit {
    override operator fun invoke(subscribeIdx: Int) {
        // Books with a lecture get a message that also mentions the audio lecture.
        if (!fragment.mBook.hasLecture) {
            Toasts.toast("订阅成功，该书电子版上架后将第一时间通知你", 1, 17)
        } else {
            Toasts.toast("订阅成功，该书电子版或音频讲解上架后将第一时间通知你", 1, 17)
        }
        ReaderManager.getInstance().updateBookSubscribeIdx(fragment.mBook, subscribeIdx)
        fragment.mBookDetailView.onBookSubscribed(subscribeIdx)
        SysPushOpenGuide.getGuide().checkToOpenSubscriptionPush(fragment.activity, OssSourceFrom.BookDetail.source())
    }
}
