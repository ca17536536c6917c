/*
 * Holds the child comments shown under one parent comment in a flattened list, keeping their order
 * and rejecting duplicate ids. Callers insert children with addSubCommentModule. reposition then
 * writes the parent, the children and a trailing more or loading row into a ListModuleContext with
 * consecutive positions. commentCount is the total, so unfoldCount gives how many children are not
 * loaded yet.
 */
package com.tencent.calvaza.review.detail.fragment

import android.util.Log

import com.tencent.calvaza.singlereviewservice.comment.CommentParent
import com.tencent.calvaza.singlereviewservice.comment.MoreCommentViewModule
import com.tencent.calvaza.singlereviewservice.comment.NormalCommentViewModule
import com.tencent.calvaza.singlereviewservice.comment.SubLoadingCommentViewModule
import com.tencent.calvaza.util.WRLog

import java.util.ArrayList
import java.util.HashSet

class SubCommentListViewModule(rootParent: CommentParent, internal val parentModule: NormalCommentViewModule, private var commentCount: Int) {
    val parentCommentId = parentModule.commentId
    val parentAuthorName = parentModule.domain.authorName
    /**
     * Created on first use; reposition always touches it, so it exists after any reposition.
     */
    val loadingModule by lazy { SubLoadingCommentViewModule(rootParent, parentModule.commentId) }
    var moreModule: MoreCommentViewModule? = null
    var hasMore = false

    private val commentIdSet = HashSet<String>()
    private val commentModules = ArrayList<NormalCommentViewModule>()

    /**
     * Returns false for a known id or an unknown frontCommentId. A frontCommentId equal to the
     * parent id puts the child first, any other id puts it right after that child, and null
     * appends it. With [a, b] and front a, the result is [a, new, b].
     */
    fun addSubCommentModule(module: NormalCommentViewModule, frontCommentId: String? = null): Boolean {
        val commentId = module.commentId
        if (commentIdSet.contains(commentId)) {
            WRLog.log(Log.DEBUG, "MultiCommentListViewModule", "addSubCommentModule: de-duplication $parentCommentId $commentId $frontCommentId")
            return false
        }

        WRLog.log(Log.DEBUG, "MultiCommentListViewModule", "addSubCommentModule: $parentCommentId $commentId $frontCommentId")
        commentIdSet.add(commentId)
        if (frontCommentId == parentCommentId) {
            commentModules.add(0, module)
        } else {
            if (frontCommentId != null) {
                if (!commentIdSet.contains(frontCommentId)) {
                    WRLog.log(Log.DEBUG, "MultiCommentListViewModule", "addSubCommentModule: ignored")
                    return false
                }

                // Stays at the end when the front id is in the set but no listed module carries
                // it.
                var index = commentModules.size
                for (i in 0 until commentModules.size) {
                    if (commentModules[i].commentId == frontCommentId) {
                        index = i + 1
                        break
                    }
                }
                commentModules.add(index, module)
            } else {
                commentModules.add(module)
            }
        }
        return true
    }

    /**
     * For example, commentCount 10 with 3 loaded children gives 7.
     */
    val unfoldCount: Int get() = commentCount - commentModules.size

    fun incCommentCount() {
        ++commentCount
    }

    fun position() = parentModule.position

    fun reposition(listContext: ListModuleContext) {
        // Positions continue from the current context size: at size 5 with two children, the
        // parent gets 5, the children 6 and 7, and a more or loading row gets 8.
        val startPosition = listContext.size()
        var position = startPosition

        parentModule.position = position++
        parentModule.isListTail = false
        loadingModule.isListTail = false
        listContext.add(parentModule)

        for (module in commentModules) {
            module.position = position++
            module.isListTail = false
            module.isSubListTail = false
            listContext.add(module)
        }

        val moreModule = this.moreModule
        if (moreModule != null) {
            moreModule.position = position++
            moreModule.isListTail = false
            listContext.add(moreModule)
        } else if (hasMore) {
            loadingModule.position = position++
            listContext.add(loadingModule)
        } else {
            // Mark the last one as tail.
            commentModules.lastOrNull()?.let { it.isSubListTail = true }
        }
    }

    /**
     * Only the de-duplication set is rewritten, and only when a listed module has oldCommentId;
     * the module's own commentId is not changed here.
     */
    fun updateCommentId(oldCommentId: String, commentId: String) {
        commentModules.firstOrNull { it.commentId == oldCommentId } ?: return

        commentIdSet.add(commentId)
        commentIdSet.remove(oldCommentId)
    }
}
