/*
 * Adds an image button with the share icon and the topbar_share_button id to the right side of the
 * fragment's top bar, and returns it.
 */
package com.tencent.calvaza.fm.fragment

import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.topbar.WRImageButton

internal class ShareButtonProvider(private val fragment: BaseFMFragment) : () -> WRImageButton {
    override fun invoke(): WRImageButton {
        return fragment.mTopBar.addRightImageButton(R.drawable.icon_topbar_share, R.id.topbar_share_button)
    }
}
