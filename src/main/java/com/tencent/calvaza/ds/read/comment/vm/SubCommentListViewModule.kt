/*
 * Holds the replies under one parent comment, keeps them unique by id, and places each one
 * relative to an anchor comment. It then lays out the parent, the replies and a trailing more or
 * loading row in a list context. Callers add modules through addSubCommentModule and then call
 * reposition, which assigns consecutive positions. unfoldCount reports how many replies are not
 * yet loaded.
 */
package com.tencent.calvaza.ds.read.comment.vm

import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.read.comment.CommentParent

class SubCommentListViewModule(
    rootParent: CommentParent,
    private val parentModule: NormalCommentViewModule,
    private var commentCount: Int
) {
    /**
     * Mirrors the ids in commentModules and is used for the duplicate and anchor checks.
     */
    private val commentIdSet = hashSetOf<String>()
    private val commentModules = mutableListOf<NormalCommentViewModule>()

    val loadingModule by lazy {
        SubLoadingCommentViewModule(rootParent, parentModule.commentId)
    }

    val parentCommentId = parentModule.commentId

    val parentAuthorName = parentModule.domain.authorName

    var hasMore = false
    var moreModule: MoreCommentViewModule? = null

    fun addSubCommentModule(
        module: NormalCommentViewModule,
        frontCommentId: String? = null,
    ): Boolean {
        val commentId = module.commentId
        if (commentIdSet.contains(commentId)) {
            logger.info("MultiCommentListViewModule", "addSubCommentModule: de-duplication $parentCommentId $commentId $frontCommentId")
            return false
        } else {
            logger.info("MultiCommentListViewModule", "addSubCommentModule: $parentCommentId $commentId $frontCommentId")
        }
        commentIdSet.add(commentId)
        // The anchor sets placement: the parent's id puts the reply first, null appends it, a
        // known reply id inserts it right after that reply, and an unknown id rejects it.
        if (frontCommentId == parentCommentId) {
            commentModules.add(0, module)
        } else if (frontCommentId == null) {
            commentModules.add(module)
        } else if (commentIdSet.contains(frontCommentId)) {
            // Falls back to the end if no module matches the anchor id.
            var index = commentModules.size
            for(i in 0 until commentModules.size) {
                if(commentModules[i].commentId == frontCommentId) {
                    index = i + 1
                    break
                }
            }
            commentModules.add(index, module)
        } else {
            logger.info("MultiCommentListViewModule", "addSubCommentModule: ignored")
            return false
        }
        return true
    }

    /**
     * Example: a commentCount of 10 with 3 loaded modules gives 7.
     */
    val unfoldCount: Int
        get() = commentCount - commentModules.size

    fun incCommentCount() {
        commentCount++
    }

    fun position(): Int {
        return parentModule.position
    }

    /**
     * Appends the parent and its replies at the next free indexes and clears their tail flags. The
     * last reply gets isSubListTail only when there is neither a more row nor pending loading,
     * which switches its divider alignment to 2.
     */
    fun reposition(listContext: ListModuleContext) {
        var index = listContext.size
        parentModule.position = index++
        parentModule.isListTail = false
        listContext.add(parentModule)
        for (commentModule in commentModules) {
            commentModule.position = index++
            commentModule.isListTail = false
            commentModule.isSubListTail = false
            listContext.add(commentModule)
        }
        if (moreModule != null) {
            moreModule!!.position = index
            moreModule!!.isListTail = false
            listContext.add(moreModule!!)
        } else if (hasMore) {
            loadingModule.position = index
            listContext.add(loadingModule)
        } else {
            commentModules.lastOrNull()?.isSubListTail = true
        }
    }

    fun updateCommentId(oldCommentId: String, commentId: String) {
        // Changes the id set only when a module with the old id is present.
        val module = commentModules.firstOrNull { it.commentId == oldCommentId }
        if (module == null) {
            return
        }
        commentIdSet.add(commentId)
        commentIdSet.remove(oldCommentId)
    }
}
