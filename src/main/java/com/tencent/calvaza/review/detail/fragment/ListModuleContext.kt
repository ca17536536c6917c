/*
 * Indexes a list's comment modules by position, and normal comments by comment id. When a draft
 * gets its real id, the old id is kept as a redirect so lookups by either id reach the same
 * module; clear empties both indexes but keeps these redirects.
 */
package com.tencent.calvaza.review.detail.fragment

import android.util.SparseArray
import com.tencent.calvaza.singlereviewservice.comment.CommentViewModule
import com.tencent.calvaza.singlereviewservice.comment.DraftCommentViewModule
import com.tencent.calvaza.singlereviewservice.comment.NormalCommentViewModule

class ListModuleContext {
    private val itemArray = SparseArray<CommentViewModule>()
    private val commentModuleMap = HashMap<String, NormalCommentViewModule>()
    private val updatedCommentIdMap = HashMap<String, String>()

    fun add(module: CommentViewModule) {
        // A module at an already used position replaces the earlier one.
        itemArray.put(module.position, module)
        if (module is NormalCommentViewModule) {
            commentModuleMap.put(module.commentId, module)
        }
    }

    fun clear() {
        itemArray.clear()
        commentModuleMap.clear()
    }

    operator fun get(position: Int): CommentViewModule {
        return itemArray.get(position)
    }

    fun getCommentModule(commentId: String): NormalCommentViewModule? {
        var module = commentModuleMap.get(commentId)
        if (module == null) {
            // Falls back through the redirect, e.g. after updateCommentId("d1", "c9"), a lookup of
            // "d1" finds the module now stored under "c9".
            val updatedId = updatedCommentIdMap.get(commentId)
            if (updatedId != null) {
                module = commentModuleMap.get(updatedId)
            }
        }
        return module
    }

    fun updateAllComments() {
        // do nothing
    }

    fun lastModuleOrNull(): CommentViewModule? {
        // Looks up key size()-1, so it finds the last module only when positions run contiguously
        // from 0.
        return if (size() == 0) null else itemArray.get(size() - 1)
    }

    fun size() = itemArray.size()

    /**
     * Returns -1 if the new id is taken, the old id is unknown or the module is not a draft.
     * Otherwise it re-keys the module, records the redirect and returns its position.
     */
    fun updateCommentId(oldCommentId: String, commentId: String): Int {
        if (commentModuleMap.get(commentId) != null) {
            return -1
        }
        val module = commentModuleMap.get(oldCommentId) ?:return -1
        return if (module is DraftCommentViewModule) {
            module.draftActualCommentId = commentId
            commentModuleMap.put(commentId, module)
            commentModuleMap.remove(oldCommentId)
            updatedCommentIdMap.put(oldCommentId, commentId)
            module.position
        } else -1
    }
}
