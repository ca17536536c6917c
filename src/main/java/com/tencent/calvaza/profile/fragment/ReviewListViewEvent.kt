package com.tencent.calvaza.profile.fragment

import com.tencent.calvaza.ui.base.WRListView

/**
 * List events of the rating page: a hide-editor request closes the comment editor, and so does
 * the list growing taller while the editor is open (the keyboard has gone away).
 */
internal class ReviewListViewEvent(private val fragment: ProfileRatingFragment) : WRListView.WRListViewEvent {
    override fun onHideEditor() {
        if (fragment.isShowCommentEditor) {
            fragment.closeEditMode(false)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        if (oldh < h && fragment.isShowCommentEditor) {
            fragment.closeEditMode(false)
        }
    }
}
