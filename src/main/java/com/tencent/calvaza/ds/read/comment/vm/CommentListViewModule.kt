/*
 * Groups an optional title and sub-comment lists into one section; on reposition it appends them
 * to a ListModuleContext and marks the last module as the list tail.
 */
package com.tencent.calvaza.ds.read.comment.vm

class CommentListViewModule(isHot : Boolean) {
        private val titleModule :TitleCommentViewModule by lazy { TitleCommentViewModule(isHot) }
        private val listModules = ArrayList<SubCommentListViewModule>()
        var hasTitle = false

        /**
         * isFirst puts the module at the front, ahead of those added earlier.
         */
        fun addSubCommentListModule(module: SubCommentListViewModule, isFirst :Boolean) {
                if (isFirst) {
                        listModules.add(0, module)
                } else {
                        listModules.add(module)
                }
        }

        val isEmpty: Boolean
                get() = listModules.isEmpty()

        fun reposition(listContext: ListModuleContext) {
                if (hasTitle) {
                        // The position is the context size before adding, which is the title's
                        // index.
                        titleModule.position = listContext.size()
                        listContext.add(titleModule)
                }
                listModules.forEach {
                        it.reposition(listContext)
                }

                if (listModules.size > 0) {
                        (listContext.lastModuleOrNull() as? NormalCommentViewModule)?.isListTail = true
                }
        }
}
