/*
 * Loads the comments of the service's type for a set of ids, then pairs each with its related
 * factor. It runs two queries, one for comments and one for factors, and joins them in memory by
 * id. A comment with no factor is logged and left out, and an id with no stored comment is absent
 * too. So the returned map may hold fewer entries than commentIdSet.
 */
package com.tencent.calvaza.ds.read.comment.service

import com.squareup.sqldelight.Transacter
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.db.CombineReadDatabase
import com.tencent.calvaza.ds.db.read.ReadDataSourceDatabase
import com.tencent.calvaza.ds.read.comment.getCommentFactorType
import com.tencent.calvaza.ds.read.domain.CommentRelatedFactor
import kotlin.math.max

internal fun loadCommentDataMap(
    transacter: Transacter,
    commentIdSet: Set<String>,
    service: CommentService,
): HashMap<String, CommentService.CommentData> {
    // The cast requires the transacter to be a CombineReadDatabase; any other Transacter throws
    // ClassCastException.
    val readDb: ReadDataSourceDatabase = transacter as CombineReadDatabase
    // Sizes both hash maps with headroom: 3 ids give max(16, 12) = 16, and 10 ids give 40.
    val allocateSize = max(16, commentIdSet.size * 4)
    // 结果
    val commentDataMap = HashMap<String, CommentService.CommentData>(allocateSize)
    // 查 Comment
    val commentList = readDb.commentQueries.select(service.type, commentIdSet).executeAsList()
    // 查 Factor
    val factorList = readDb.commentRelatedFactorQueries.select(getCommentFactorType(service.type), commentIdSet).executeAsList()
    // If two factors share a hostId, associateByTo keeps the last one in list order.
    val factorMap = factorList.associateByTo(HashMap<String, CommentRelatedFactor>(allocateSize), CommentRelatedFactor::hostId)
    // 初始化结果
    comment@ for (comment in commentList) {
        val commentId = comment.commentId
        val factor = factorMap[commentId]
        if (factor == null) {
            logger.warn("CommentDomainService", "loadCommentDataMap: failed to load factor ${commentId}")
            continue@comment
        }
        commentDataMap[commentId] = CommentService.CommentData(comment, factor)
    }
    return commentDataMap
}
