/*
 * Adds an image button with the voice icon and the topbar_fm_submission id to the right side of
 * the fragment's top bar, and returns it.
 */
package com.tencent.calvaza.fm.fragment

import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.topbar.WRImageButton

internal class RecordEntranceButtonProvider(private val fragment: BaseFMFragment) : () -> WRImageButton {
    override fun invoke(): WRImageButton {
        return fragment.mTopBar.addRightImageButton(R.drawable.icon_topbar_voice, R.id.topbar_fm_submission)
    }
}
