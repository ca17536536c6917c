/*
 * Saves one page of a comment load result in a single transaction on the io dispatcher. It writes
 * the parent item first, then the hot, top and ordinary sub comments, then the factor row that
 * describes that list. The read database is resolved from the caller's coroutine context before
 * the dispatcher switch. Every id saved directly here is added to commentIdSet. An initial load
 * keys the factor by the service hostId with the host factor type, while load-more keys it by
 * loadMoreTargetCommentId with the comment factor type.
 */
package com.tencent.calvaza.ds.read.comment.service

import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.db.getReadDb
import com.tencent.calvaza.ds.read.comment.getCommentFactorType
import com.tencent.calvaza.ds.read.comment.getHostFactorType
import com.tencent.calvaza.ds.read.comment.dm.CommentLoadMoreResult
import com.tencent.calvaza.ds.read.comment.dm.toDbModel
import com.tencent.calvaza.ds.read.domain.Comment
import com.tencent.calvaza.ds.read.domain.CommentRelatedFactor
import com.tencent.calvaza.ds.utils.asBoolean
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.withContext

internal suspend fun CommentService.saveAllComments(
    parentComment: Comment?,
    parentCommentIdList: List<String>,
    commentIdSet: HashSet<String>,
    data: CommentLoadMoreResult,
    loadMoreTargetCommentId: String?,
): Unit {
    val readDb = getReadDb(coroutineContext)
    val txCallback: ((commit: Boolean) -> Unit)? = null
    withContext(dispatcher.io) {
        readDb.transaction {
            if (txCallback != null) {
                afterCommit(TxCommitCallback(txCallback))
                afterRollback(TxRollbackCallback(txCallback))
            }
            // 1. 保存自己
            data.parent?.let { item ->
                val dbItem = item.toDbModel(type, parentComment?.parentComment ?: emptyList())
                // toDbModel may yield null, in which case nothing is written for the parent and no
                // id is recorded.
                if (dbItem != null) {
                    readDb.commentQueries.replace(dbItem)
                    commentIdSet += dbItem.commentId
                }
            }
            // 2. 保存子评论和对应的 factor
            val commentRelatedFactor: CommentRelatedFactor
            if (loadMoreTargetCommentId == null) {
                // 初始加载的列表
                val factorType = getHostFactorType(type)
                // At level two or deeper no sub comments are saved, and the stored factor is an
                // emptyFactor for the host.
                if (parentComment.level() >= 2) {
                    // 通用初始加载时，除了最后一层，其他楼层都不要加载
                    commentRelatedFactor = emptyFactor(factorType, hostId)
                } else {
                    // The three saveAllSubComments calls run in argument order (hot, top, then
                    // ordinary), so all sub comments are written before the factor is built.
                    commentRelatedFactor = factorForUpdateComment(
                        factorType,
                        hostId,
                        readDb.saveAllSubComments(parentCommentIdList, data.hotComments, commentIdSet),
                        readDb.saveAllSubComments(parentCommentIdList, data.topComments, commentIdSet),
                        readDb.saveAllSubComments(parentCommentIdList, data.comments, commentIdSet),
                        data.commentsCount,
                        data.commentsHasMore.asBoolean(),
                    )
                }
            } else {
                // 加载更多
                val factorType = getCommentFactorType(type)
                if (parentComment.level() >= 2) {
                    // The same depth rule applies on load-more, with the empty factor keyed by the
                    // target comment id.
                    commentRelatedFactor = emptyFactor(factorType, loadMoreTargetCommentId)
                } else {
                    commentRelatedFactor = factorForUpdateComment(
                        factorType,
                        loadMoreTargetCommentId,
                        readDb.saveAllSubComments(parentCommentIdList, data.hotComments, commentIdSet),
                        readDb.saveAllSubComments(parentCommentIdList, data.topComments, commentIdSet),
                        readDb.saveAllSubComments(parentCommentIdList, data.comments, commentIdSet),
                        data.commentsCount,
                        data.commentsHasMore.asBoolean()
                    )
                }
            }
            // 3. 更新 factor
            logger.info("CommentDomainService", "saveAllComments: update host factor ${type} ${hostId} ${data} ${commentRelatedFactor}")
            // The replace runs inside the same transaction as the comment writes, so the factor
            // and the comments are committed or rolled back together.
            readDb.commentRelatedFactorQueries.replace(commentRelatedFactor)
        }
    }
}
