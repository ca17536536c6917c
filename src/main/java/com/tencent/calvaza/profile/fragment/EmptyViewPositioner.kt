/*
 * Runs as a Runnable so it can be scheduled after the header is laid out, when its height and
 * position are known.
 */
package com.tencent.calvaza.profile.fragment

import android.widget.FrameLayout

// Places the empty view right below the header on screen.
internal class EmptyViewPositioner(private val header: ProfileHeader): Runnable {
    override fun run() {
        val emptyLayoutParams = header.profileFragment.mEmptyView.layoutParams as FrameLayout.LayoutParams
        val coordinates = IntArray(2)
        header.profileFragment.mHeaderView.getLocationOnScreen(coordinates)
        // getLocationOnScreen writes x, then y; a header at y 200 with height 300 gives a top
        // margin of 500.
        emptyLayoutParams.topMargin = header.profileFragment.mHeaderView.height + coordinates[1]
        // Assigning the params back makes the view apply the new margin.
        header.profileFragment.mEmptyView.layoutParams = emptyLayoutParams
    }
}
