/*
 * Copies the watched view's height onto the fragment's fixed-height container whenever that height
 * changes.
 */
package com.tencent.calvaza.membership.fragment

import android.view.View

internal class FixHeightLayoutChangeListener(private val fragment: MemberCardFragment) : View.OnLayoutChangeListener {
    override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        val newHeight = bottom - top
        val oldHeight = oldBottom - oldTop
        // Zero heights are skipped, so a view collapsing to 0 leaves the container at its last
        // size, while a change from 0 to 480 sets 480.
        if (newHeight != oldHeight && newHeight > 0) {
            fragment.fixHeightContainer.layoutParams.height = newHeight
        }
    }
}
