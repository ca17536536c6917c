package com.tencent.calvaza.profile.fragment

import com.tencent.calvaza.ui.base.WRListView

/**
 * List events of the profile's review list: a hide-editor request closes the comment editor, and
 * so does the list growing taller while the editor is open (the keyboard has gone away).
 */
internal class ReviewCircleEvent(private val fragment: ProfileFragment) : WRListView.WRListViewEvent {
    override fun onHideEditor() {
        if (fragment.isCommentEditorShown()) {
            fragment.closeEditMode(false)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        if (oldh < h && fragment.isCommentEditorShown()) {
            fragment.closeEditMode(false)
        }
    }
}
