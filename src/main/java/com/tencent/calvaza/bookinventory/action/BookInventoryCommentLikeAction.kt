/*
 * Toggles a comment's like state and count locally, then sends the change to the book inventory
 * service on a background thread. likeComment updates the model and passes through
 * afterLikeComment to doLike, which blocks clicks on the view until the request settles.
 */
package com.tencent.calvaza.bookinventory.action

import android.view.View
import com.tencent.calvaza.bookinventoryservice.model.BookInventoryService
import com.tencent.calvaza.model.domain.BookInventoryComment
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.WRLog
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

interface BookInventoryCommentLikeAction {
    fun likeComment(comment: BookInventoryComment, view: View? = null): Subscription {
        val oldLikeStatus = comment.isLike
        comment.isLike = !oldLikeStatus
        // Count moves with the flag: unliked with 5 likes becomes liked with 6, and liked with 6
        // becomes unliked with 5. Nothing here reverts it if the request fails.
        comment.likesCount = comment.likesCount + (if (oldLikeStatus) -1 else 1)
        return afterLikeComment(comment, view)
    }

    /**
     * Implementers can override this hook; by default it goes straight to doLike.
     */
    fun afterLikeComment(comment: BookInventoryComment, view: View? = null): Subscription {
        return doLike(comment, view)
    }

    fun doLike(comment: BookInventoryComment, clickView: View? = null): Subscription {
        // disable click event during processing
        clickView?.isClickable = false
        // The returned Subscription lets callers unsubscribe.
        return Observable.fromCallable<Unit> {
            WRKotlinService.of(BookInventoryService::class.java).likeComment(comment, !comment.isLike)
        }
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    clickView?.isClickable = true
                }, {
                    // Clicks are restored on error as on success, so the view never stays
                    // disabled.
                    clickView?.isClickable = true
                    WRLog.log(3, "BookInventoryCommentLikeAction", "doLike failed, comment:${comment.commentId}", it)
                })
    }
}
