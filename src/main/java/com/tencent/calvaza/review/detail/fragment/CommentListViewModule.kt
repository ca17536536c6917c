/*
 * Keeps sub-comment lists in display order and, on reposition, passes one shared ListModuleContext
 * to each in turn, then flags the module the context reports as last as the list tail.
 */
package com.tencent.calvaza.review.detail.fragment

import com.tencent.calvaza.singlereviewservice.comment.CommentViewModule
import com.tencent.calvaza.singlereviewservice.comment.NormalCommentViewModule
import com.tencent.calvaza.singlereviewservice.comment.SubLoadingCommentViewModule

class CommentListViewModule(
        val isHot: Boolean,
) {
    private val listModules = ArrayList<SubCommentListViewModule>()

    fun addSubCommentListModule(module: SubCommentListViewModule, isFirst: Boolean) {
        // A first module goes to the front, so it is repositioned before all others.
        if (isFirst) listModules.add(0, module) else listModules.add(module)
    }

    fun isEmpty(): Boolean {
        return listModules.isEmpty()
    }

    fun reposition(listContext: ListModuleContext) {
        for (i in listModules) {
            i.reposition(listContext)
        }

        // With no sub-lists nothing is flagged, even if the context already holds modules.
        if (listModules.size > 0) {
            val lastModule = listContext.lastModuleOrNull()
            if (lastModule is NormalCommentViewModule) {
                lastModule.isListTail = true
            } else if (lastModule is SubLoadingCommentViewModule) {
                lastModule.isListTail = true
            }
        }
    }
}
