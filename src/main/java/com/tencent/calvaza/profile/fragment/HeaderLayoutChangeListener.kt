package com.tencent.calvaza.profile.fragment

import android.view.View

/**
 * Watches the profile header: whenever its height changes, the empty view is placed again right
 * below it (EmptyViewPositioner, posted so it runs after this layout pass).
 */
internal class HeaderLayoutChangeListener(private val fragment: ProfileFragment) : View.OnLayoutChangeListener {
    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int,
                                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        if (bottom - top != oldBottom - oldTop) {
            fragment.mEmptyView.post(EmptyViewPositioner(ProfileHeader(fragment)))
        }
    }
}
