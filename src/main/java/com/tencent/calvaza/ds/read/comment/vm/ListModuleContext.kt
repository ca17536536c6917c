/*
 * Indexes the current list's modules by position and its normal comment modules by comment id, and
 * redirects old draft ids to the ids assigned later. add fills both indexes, clear empties them,
 * and updateCommentId rekeys a draft module.
 */
package com.tencent.calvaza.ds.read.comment.vm

class ListModuleContext {

    private val itemMap = HashMap<Int, CommentViewModule>()
    private val commentModuleMap = HashMap<String, NormalCommentViewModule>()
    private val updatedCommentIdMap = HashMap<String, String>()

    fun add(module: CommentViewModule) {
        itemMap[module.position] = module
        if (module is NormalCommentViewModule) {
            commentModuleMap[module.commentId] = module
        }
    }

    fun clear() {
        itemMap.clear()
        commentModuleMap.clear()
    }

    operator fun get(position: Int): CommentViewModule? {
        return itemMap[position]
    }

    fun getCommentModule(commentId: String): NormalCommentViewModule? {
        // Falls back to the redirect map, so a lookup by a draft's old id still finds the module
        // after updateCommentId.
        return commentModuleMap[commentId] ?: updatedCommentIdMap[commentId]?.let {
            commentModuleMap[it]
        }
    }

    fun lastModuleOrNull(): CommentViewModule? {
        if (itemMap.isEmpty()) return null
        // Assumes positions run from 0 to size-1; with positions 0, 1 and 2 this reads position 2.
        return itemMap[itemMap.size - 1]
    }

    fun size(): Int {
        return itemMap.size
    }

    val size: Int
        get() = itemMap.size

    // Returns the position of the updated draft module, or -1 if nothing was updated
    fun updateCommentId(oldCommentId: String, commentId: String): Int {
        // Refuses when the new id is already taken, so two modules never share one key; modules
        // that are not drafts also return -1.
        if (commentModuleMap[commentId] != null) return -1
        val module = commentModuleMap[oldCommentId] ?: return -1
        if (module is DraftCommentViewModule) {
            module.draftActualCommentId = commentId
            commentModuleMap[commentId] = module
            commentModuleMap.remove(oldCommentId)
            updatedCommentIdMap[oldCommentId] = commentId
            return module.position
        }
        return -1
    }

}
