/*
 * Creates a PlayerSeekBar in the fragment's context and gives it a generated view id, with no
 * further setup here.
 */
package com.tencent.calvaza.ds.fragment

import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.ds.PlayerSeekBar

internal class WHPlayerFragmentSeekBar(private val fragment: WHPlayerFragment) : () -> PlayerSeekBar {
    override fun invoke(): PlayerSeekBar {
        return PlayerSeekBar(fragment.context).apply {
            id = QMUIViewHelper.generateViewId()
        }
    }
}
