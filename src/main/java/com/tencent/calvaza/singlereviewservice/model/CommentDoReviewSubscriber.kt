/*
 * Rx subscriber for the server's reply to posting one comment on a review, tied to a queued
 * offline request id. On success it rewrites the local comment from the returned one, deletes the
 * queued request and tells comment-add watchers. On an HTTP error with code -2050 it removes the
 * comment from the review's in-memory list, count, SQLite rows and key-value id lists, then
 * reports any blacklist flags in the error body. Every other error only raises the request's error
 * count and leaves it queued.
 */
package com.tencent.calvaza.singlereviewservice.model

import com.alibaba.fastjson.JSON
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.commonwatcher.ReviewCommentAddWatcher
import com.tencent.calvaza.commonwatcher.UserBlackedWatcher
import com.tencent.calvaza.kvDomain.generate.KVReviewRelatedFactor
import com.tencent.calvaza.model.domain.Comment
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.network.interceptor.BlockInterceptor
import com.tencent.calvaza.offlineresend.OfflineRequests

import moai.core.watcher.Watchers

import retrofit2.HttpException

import rx.Subscriber

class CommentDoReviewSubscriber(private val review: Review,
                                private val comment: Comment,
                                private val service: SingleReviewService,
                                private val db: SQLiteDatabase,
                                private val requestId: Int) : Subscriber<Comment>() {
    override fun onError(e: Throwable) {
        if (e is HttpException) {
            if (-2050 == e.errorCode) { // 错误码 -2050 时删除本地评论
                review.comments.remove(comment)
                // coerceAtLeast stops the count going negative: a count of 0 gives max(-1, 0) = 0.
                review.commentsCount = (review.commentsCount - 1).coerceAtLeast(0)
                review.updateOrReplace(service.writableDatabase)
                comment.delete(db)
                KVReviewRelatedFactor(review.id).also {
                    // The list is edited in place and then assigned back through the property, so
                    // the setter runs before update().
                    it.comments = it.comments.also { list -> list.remove(comment.commentId) }
                    it.commentsForList = it.commentsForList.also { list -> list.remove(comment.commentId) }
                    it.update()
                }
                // 黑名单处理
                val jsonObj = JSON.parseObject(e.jsonInfo)
                val iAddHim = jsonObj.getBoolean(BlockInterceptor.BLACK_USER_KEY)
                val heAddMe = jsonObj.getBoolean(BlockInterceptor.BLACK_ME_KEY)
                // Watchers are notified only when both flags are present in the error JSON.
                if (iAddHim != null && heAddMe != null) {
                    Watchers.of(UserBlackedWatcher::class.java).onUserBlacked(iAddHim, heAddMe)
                }
            } else {
                OfflineRequests.increaseErrorCount(requestId, e)
            }
        } else {
            OfflineRequests.increaseErrorCount(requestId, e)
        }
    }

    override fun onCompleted() {

    }

    override fun onNext(returnComment: Comment) {
        // 在更新本地评论前记下本地评论 id
        val localCommentId = comment.commentId ?: ""
        service.reviewSqliteHelper.updateCommentAfterCommentSuccess(returnComment, comment)
        OfflineRequests.delete(requestId)
        // Watchers get the id captured before the update together with the server's comment.
        Watchers.of(ReviewCommentAddWatcher::class.java).networkCommentAdd(localCommentId, returnComment)
    }
}
