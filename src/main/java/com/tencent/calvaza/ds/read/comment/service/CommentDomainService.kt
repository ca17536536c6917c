/*
 * Builds CommentRelatedFactor records, which hold comment id lists and counts for either a host or
 * a parent comment, and reads or updates comment rows in the read database. factorFromComment and
 * selectFactor pick the factor type and key the same way. With no commentId they use the host
 * factor type keyed by hostId. Otherwise they use the comment factor type keyed by commentId. Each
 * database call first takes the database from the caller's coroutine context and then switches to
 * dispatcher.io for the query.
 */
package com.tencent.calvaza.ds.read.comment.service

import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.db.getReadDb
import com.tencent.calvaza.ds.read.comment.CommentRelatedFactorType
import com.tencent.calvaza.ds.read.comment.CommentType
import com.tencent.calvaza.ds.read.comment.getCommentFactorType
import com.tencent.calvaza.ds.read.comment.getHostFactorType
import com.tencent.calvaza.ds.read.comment.vm.CommentDomainHolder
import com.tencent.calvaza.ds.read.comment.vm.toDomainHolder
import com.tencent.calvaza.ds.read.domain.Comment
import com.tencent.calvaza.ds.read.domain.CommentRelatedFactor

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.withContext

/**
 * Placeholder factor with id 0, every list empty, both counts zero and hasMore false.
 */
internal fun emptyFactor(type: CommentRelatedFactorType, hostId: String) = CommentRelatedFactor(
    id = 0,
    hostId = hostId,
    type = type,
    subComments = emptyList(),
    comments = emptyList(),
    topComments = emptyList(),
    hotComments = emptyList(),
    draftComments = emptyList(),
    draftCount = 0,
    count = 0,
    hasMore = false
)

/**
 * Factor for a page of top-level comments: the hot, top and normal id lists each fill their own
 * field, while sub-comments and drafts stay empty with draftCount 0.
 */
internal fun factorForUpdateComment(
    type: CommentRelatedFactorType,
    hostId: String,
    hotCommentIdList: List<String>,
    topCommentIdList: List<String>,
    normalCommentIdList: List<String>,
    count: Int,
    hasMore: Boolean
) = CommentRelatedFactor(
    id = 0,
    hostId = hostId,
    type = type,
    subComments = emptyList(),
    comments = normalCommentIdList,
    topComments = topCommentIdList,
    hotComments = hotCommentIdList,
    draftComments = emptyList(),
    draftCount = 0,
    count = count,
    hasMore = hasMore
)

/**
 * Factor for a page of replies: only subComments is filled, and every other list is empty with
 * draftCount 0.
 */
internal fun factorForUpdateSubComment(
    type: CommentRelatedFactorType,
    hostId: String,
    subCommentIdList: List<String>,
    count: Int,
    hasMore: Boolean
) = CommentRelatedFactor(
    id = 0,
    hostId = hostId,
    type = type,
    subComments = subCommentIdList,
    comments = emptyList(),
    topComments = emptyList(),
    hotComments = emptyList(),
    draftComments = emptyList(),
    draftCount = 0,
    count = count,
    hasMore = hasMore
)

/**
 * Passes the chosen type and key to block and returns whatever it returns; for example, a null
 * commentId calls block(getHostFactorType(type), hostId).
 */
internal fun <T> factorFromComment(
    type: CommentType,
    hostId: String,
    commentId: String?,
    block: (CommentRelatedFactorType, String) -> T
): T {
    return if (commentId == null) {
        val factorType = getHostFactorType(type)
        return block(factorType, hostId)
    } else {
        val factorType = getCommentFactorType(type)
        return block(factorType, commentId)
    }
}


/**
 * Nesting depth is the size of the parentComment list, so a null comment or a null list both give
 * 0.
 */
internal fun Comment?.level(): Int {
    return this?.parentComment?.size ?: 0
}

/**
 * Returns null when no factor row matches the chosen type and key.
 */
internal suspend fun selectFactor(
    type: CommentType,
    hostId: String,
    commentId: String?
): CommentRelatedFactor? {
    return if (commentId == null) {
        val factorType = getHostFactorType(type)
        val readDb = getReadDb(coroutineContext)
        withContext(dispatcher.io) {
            readDb.commentRelatedFactorQueries.selectOne(factorType, hostId)
        }.executeAsOneOrNull()
    } else {
        val factorType = getCommentFactorType(type)
        val readDb = getReadDb(coroutineContext)
        withContext(dispatcher.io) {
            readDb.commentRelatedFactorQueries.selectOne(factorType, commentId)
        }.executeAsOneOrNull()
    }
}

/**
 * Drafts count toward the total, so count 10 with draftCount 2 gives 12.
 */
internal fun CommentRelatedFactor.totalCount() = this.count + this.draftCount

internal suspend fun select(type: CommentType, commentId: String): Comment? {
    val readDb = getReadDb(coroutineContext)
    return withContext(dispatcher.io) {
        readDb.commentQueries
            .selectOne(type, commentId)
            .executeAsOneOrNull()
    }
}

/**
 * Like select, but converts the row to a CommentDomainHolder inside the io block; a missing row
 * yields null.
 */
internal suspend fun selectAsDomain(type: CommentType, commentId: String): CommentDomainHolder? {
    val readDb = getReadDb(coroutineContext)
    return withContext(dispatcher.io) {
        readDb.commentQueries
            .selectOne(type, commentId)
            .executeAsOneOrNull()
            ?.toDomainHolder(type)
    }
}

/**
 * Rows in any other delState, and missing rows, are left unchanged, and the caller is not told
 * whether a row changed.
 */
internal suspend fun updateForbidden(type: CommentType, commentId: String) {
    val readDb = getReadDb(coroutineContext)
    withContext(dispatcher.io) {
        // set delState to 2 only where it is currently 1
        readDb.commentQueries
            .updateDelState(2, type, commentId, 1)
    }
}
