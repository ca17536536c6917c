/*
 * Base for parents with no real comment source. Its initial load returns an empty list at once.
 * Header, paging and sub-list loads throw IllegalStateException, so callers must not reach them.
 */
package com.tencent.calvaza.singlereviewservice.comment

import com.tencent.calvaza.singlereviewservice.domain.BaseCommentDomainHolder
import rx.Observable

abstract class EmptyCommentParent : CommentParent {
    override val authorName: String = ""

    override fun getSubLocationParent(): CommentParent? = null

    override fun getSubJumpParent(commentId: String, authorName: String): CommentParent? = null

    /**
     * The maximum Int values make any count or level comparison against this parent fall on the
     * "never reached" side.
     */
    override val minJumpCount: Int
        get() = Int.MAX_VALUE
    override val level: Int
        get() = Int.MAX_VALUE

    override val isSelf: Boolean = false

    /**
     * Emits a single result with an empty comment list and no selected comment id, then completes.
     */
    override fun initList(): Observable<InitListResult> {
        return Observable.just(InitListResult(CommentList(hostId, null, listOf(), 0, false, 0, null), null))
    }

    override fun loadHeader(): Observable<Pair<BaseCommentDomainHolder, Int>> {
        throw IllegalStateException()
    }

    override fun parentCommentId(): String? = null

    override fun moreList(offset: Int): Observable<CommentList> {
        throw IllegalStateException()
    }

    override fun moreSubList(commentId: String, offset: Int): Observable<SubCommentList> {
        throw IllegalStateException()
    }

    override val hostId: String = ""
}
