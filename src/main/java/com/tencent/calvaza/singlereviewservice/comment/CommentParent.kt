/*
 * Describes a source for one comment thread: its header, first page, further pages from an offset,
 * sub-comment pages and the parents to move to for a sub-thread. Results arrive as RxJava
 * Observables, and the source exposes the CommentDomainService behind it.
 */
package com.tencent.calvaza.singlereviewservice.comment

import com.tencent.calvaza.singlereviewservice.domain.BaseCommentDomainHolder
import rx.Observable

interface CommentParent {

    /**
     * 单评论的类型：{@link HeaderCommentViewModule}
     * <br/>书评、书单评论、书单
     */
    val commentType: Int

    /**
     * 获取 Comment 的 ID
     */
    fun parentCommentId(): String?

    /**
     * 获取标题作者的名称
     */
    val authorName: String

    val hostId: String

    val level: Int

    val minJumpCount: Int

    val domainService: CommentDomainService

    fun initList(): Observable<InitListResult>

    fun moreList(offset: Int): Observable<CommentList>

    fun moreSubList(commentId: String, offset: Int): Observable<SubCommentList>

    fun getSubJumpParent(commentId: String, authorName: String): CommentParent?

    fun loadHeader(): Observable<Pair<BaseCommentDomainHolder, Int>>

    fun getSubLocationParent(): CommentParent?

    /**
     * 是否和当前用户一致
     */
    val isSelf: Boolean
}
