package com.tencent.calvaza.profile.fragment

/**
 * List events of the profile's review list: those of ReviewListViewEvent, on the profile's comment
 * editor.
 */
internal class ReviewCircleEvent(fragment: ProfileFragment) :
        ReviewListViewEvent({ fragment.isCommentEditorShown() }, { fragment.closeEditMode(false) })
