/*
 * Stateless function object that sets a FrameLayout.LayoutParams height to match the parent and
 * leaves the width alone.
 */
package com.tencent.calvaza.home.storyFeed.fragment

import android.widget.FrameLayout
import org.jetbrains.anko.matchParent

object StoryDetailTopMpMatchParentHeight : (FrameLayout.LayoutParams) -> Unit {
    override fun invoke(params: FrameLayout.LayoutParams) {
        params.height = matchParent
    }
}
