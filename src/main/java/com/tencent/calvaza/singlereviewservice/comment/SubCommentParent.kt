/*
 * Supplies the comment-list parent for one comment's sub-comments at level 1, loading through
 * CommentService and domainService and always handing results to the Android main thread. initList
 * either locates a target comment or sub-comment, or does a plain first load. Jumping is turned
 * off: minJumpCount is Int.MAX_VALUE and both sub-parent getters return null.
 */
package com.tencent.calvaza.singlereviewservice.comment

import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.singlereviewservice.domain.BaseCommentDomainHolder
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

abstract class SubCommentParent(
    override val authorName: String,
    override val hostId: String,
    override val isSelf: Boolean,
    val commentId: String,// 子评论对应的评论的ID
    val findCommentId: String? = null,
    val findSubCommentId: String? = null
): CommentParent {

    override val minJumpCount: Int = Int.MAX_VALUE

    override val level: Int = 1

    override fun getSubJumpParent(commentId: String, authorName: String): CommentParent? = null

    override fun parentCommentId() = commentId

    override fun getSubLocationParent(): CommentParent? = null

    override fun initList(): Observable<InitListResult> {
        // With findCommentId set, the result highlights findSubCommentId if given, else
        // findCommentId, and only when found; for example, "c1" and "s9" found gives "s9", and not
        // found gives null.
        var resObservable: Observable<InitListResult> = if (findCommentId != null) {
            if (findSubCommentId != null) {
                CommentService.findDoubleLevelSubComment(domainService, hostId, commentId, findCommentId, findSubCommentId)
            } else {
                CommentService.findComment(domainService, hostId, commentId, findCommentId)
            }.map {
                InitListResult(it.commentList, if (it.found) findSubCommentId ?: findCommentId else null)
            }
        } else {
            CommentService.initList(domainService, hostId, commentId).map {
                InitListResult(it, null)
            }
        }
        return resObservable.observeOn(AndroidSchedulers.mainThread())
    }

    override fun moreList(offset: Int): Observable<CommentList> {
        return CommentService.loadMoreList(domainService,
                hostId, commentId ,offset).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The commentId parameter shadows the property, so sub-comments load for the passed id, not
     * for this parent's comment.
     */
    override fun moreSubList(commentId: String, offset: Int): Observable<SubCommentList> {
        return CommentService.loadMoreSubComments(domainService,
                hostId, commentId, offset).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The holder is loaded on the background scheduler, and a null holder becomes an empty stream
     * that completes with no item, so subscribers never get null.
     */
    override fun loadHeader(): Observable<Pair<BaseCommentDomainHolder, Int>> {
        return Observable.fromCallable { this.domainService.load(commentId) }
                .subscribeOn(WRSchedulers.background())
                .flatMap { domainHolder ->
                    //为空会闪退，为了防止上面空再抛出异常，所以这里利用观察者传递这个空
                    if (domainHolder != null) Observable.just(Pair(domainHolder, -1)) else Observable.empty()
                }
                .observeOn(AndroidSchedulers.mainThread())
    }
}
