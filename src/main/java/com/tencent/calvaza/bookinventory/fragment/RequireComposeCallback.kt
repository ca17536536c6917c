/*
 * After a comment is composed, clears and hides the editor and keyboard, redraws the toolbar and
 * list, then may scroll to the comments.
 */
package com.tencent.calvaza.bookinventory.fragment

import com.tencent.calvaza.model.domain.BookInventoryComment

internal class RequireComposeCallback(private val fragment: BookInventoryDetailFragment) : (BookInventoryComment?) -> Unit {
    override fun invoke(comment: BookInventoryComment?) {
        fragment.mCommentEditor.setEditTextText("")
        fragment.hideCommentEditor()
        fragment.hideKeyBoard()
        fragment.renderToolBar()
        fragment.mAdapter.setData(fragment.mBookInventory, fragment.mHotComments)
        fragment.mListView.postDelayed({
            // Only a null comment or one with a blank toCommentId scrolls; setSelection counts
            // header views, so they are added, e.g. 1 header and firstNormalCommentPos 3 select
            // row 4.
            if (comment?.getToCommentId().isNullOrBlank()) {
                fragment.mListView.setSelection(fragment.mListView.headerViewsCount + fragment.mAdapter.firstNormalCommentPos)
            }
        }, 100)
    }
}
