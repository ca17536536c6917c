package com.tencent.calvaza.feature

import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView
import com.tencent.calvaza.fragment.base.BaseFragment
import moai.feature.Feature

/**
 * The about page's hidden debug section, under the key "about_bonus" (off by default; see
 * moai.feature.BonusWrapper). Features.of(Bonus::class.java) gives SettingFragment.BonusOn or
 * BonusOff for the stored value.
 */
interface Bonus : Feature {
    /** Called when the user triggers the hidden gesture on the about/settings page. */
    fun handleBonus(context: BaseFragment)

    /** Adds (On) or leaves out (Off) the debug rows of the settings list. */
    fun renderBonus(originalFragment: BaseFragment, mGroupListView: QMUIGroupListView)
}
