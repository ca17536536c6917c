/*
 * Joins the context, activity and fragment providers with popping the back stack and starting a
 * fragment that returns an Int.
 */
package com.tencent.calvaza.fragment.base

import com.qmuiteam.qmui.arch.QMUIFragment

interface FragmentCommendAction : ContextProvider, FragmentActivityProvider, FragmentProvider {
    fun popBackStack()
    fun startFragment(fragment: QMUIFragment): Int
}
