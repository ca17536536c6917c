package com.tencent.calvaza.profile.fragment

import com.tencent.calvaza.ui.base.WRListView

/**
 * List events of a page with a comment editor (the rating page; the profile's review list through
 * ReviewCircleEvent): a hide-editor request closes the editor, and so does the list growing taller
 * while the editor is open (the keyboard has gone away).
 */
internal open class ReviewListViewEvent(private val isEditorShown: () -> Boolean,
                                        private val closeEditor: () -> Unit) : WRListView.WRListViewEvent {

    constructor(fragment: ProfileRatingFragment) : this({ fragment.isShowCommentEditor }, { fragment.closeEditMode(false) })

    override fun onHideEditor() {
        if (isEditorShown()) {
            closeEditor()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        if (oldh < h && isEditorShown()) {
            closeEditor()
        }
    }
}
