/*
 * Top-level comment source for one host. It opens either with a search for findCommentId or with a
 * plain first page, and updates the stored comment count from the result. It serves later pages
 * and reply lists through CommentService. Every returned Observable delivers on the Android main
 * thread, so subscribers may touch views directly.
 */
package com.tencent.calvaza.singlereviewservice.comment

import rx.Observable
import rx.android.schedulers.AndroidSchedulers

abstract class HostCommentParent(override val authorName: String,
                                 override val hostId: String,
                                 override val isSelf: Boolean,
                                 val findCommentId: String? = null,
                                 val findSubCommentId: String? = null,
                                 val findGrandSubCommentId: String? = null) : CommentParent {
    override val minJumpCount: Int = 7

    override fun initList(): Observable<InitListResult> {
        // The search path runs only when findCommentId is set and findSubCommentId is null.
        // selectCommentId is findCommentId only if the search found it.
        val observable = if (findCommentId != null && findSubCommentId == null) {
            CommentService.findComment(domainService, hostId, null, findCommentId).map {
                InitListResult(it.commentList, if (it.found) { findCommentId } else null)
            }
        } else {
            CommentService.initList(domainService, hostId).map {
                InitListResult(it, null)
            }
        }
        // The count update runs before observeOn, so it happens on the thread that CommentService
        // emits on.
        return observable.doOnNext {
            domainService.updateCommentCount(hostId, it.commentList.count)
        }.observeOn(AndroidSchedulers.mainThread())
    }

    override fun moreList(offset: Int): Observable<CommentList> {
        return CommentService.loadMoreList(domainService, hostId, offset = offset).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Requests the whole reply list for commentId from CommentService and delivers it on the main
     * thread.
     */
    override fun moreSubList(commentId: String, offset: Int): Observable<SubCommentList> {
        return CommentService.loadAllSubComments(
                domainService, hostId, commentId
        ).observeOn(AndroidSchedulers.mainThread())
    }

    override val level: Int = 0

    override fun parentCommentId(): String? = null
}
