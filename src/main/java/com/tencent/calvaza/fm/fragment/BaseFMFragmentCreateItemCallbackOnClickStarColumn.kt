/*
 * Receives the boolean result of the star-column request started by onClickStarColumn. A true
 * result updates the fragment's star state and its review list, then runs onSuccess with the view.
 * A false result or an error shows a failure toast.
 */
package com.tencent.calvaza.fm.fragment

import android.util.Log
import android.view.View
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog
import rx.Subscriber
import rx.functions.Action1

internal class BaseFMFragmentCreateItemCallbackOnClickStarColumn(val callback: BaseFMFragmentCreateItemCallback, val v: View, val review: ReviewWithExtra, val onSuccess: Action1<View>) : Subscriber<Boolean>() {

    override fun onCompleted() {
    }

    override fun onError(throwable: Throwable) {
        Toasts.s("收藏失败")
        WRLog.log(Log.ERROR, callback.fragment.TAG, "toggleColumnStar onError", throwable)
    }

    override fun onNext(success: Boolean) {
        // The button is re-enabled before success is checked, so a false result also leaves it
        // usable.
        v.isEnabled = true
        if (success) {
            callback.fragment.afterStarColumn(true)
            callback.fragment.refreshReviewListStar(review.columnId, true)
            onSuccess.call(v)
        } else {
            Toasts.s("收藏失败")
        }
    }
}
