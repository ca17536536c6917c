/*
 * Saves sub-comments inside one database transaction and reports commit or rollback to an optional
 * callback.
 */
package com.tencent.calvaza.ds.read.comment.service

import com.squareup.sqldelight.Transacter
import com.tencent.calvaza.ds.db.CombineReadDatabase
import com.tencent.calvaza.ds.read.comment.dm.CommentLoadMoreResult

fun CommentService.saveAllSubCommentsInTransaction(
    transacter: Transacter,
    txCallback: ((Boolean) -> Unit)? = null,
    subCommentParentIdList: List<String>,
    result: CommentLoadMoreResult,
    commentIdSet: HashSet<String>
) {
    transacter.transaction {
        // The hooks are registered only when a callback is given: true after commit, false after
        // rollback.
        txCallback?.let { callback ->
            afterCommit { callback(true) }
            afterRollback { callback(false) }
        }

        // This cast throws ClassCastException unless the transacter is a CombineReadDatabase.
        val database = transacter as CombineReadDatabase
        database.saveAllSubComments(subCommentParentIdList, result.comments, commentIdSet)
    }
}
