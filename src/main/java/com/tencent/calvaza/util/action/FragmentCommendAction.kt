/*
 * Combines context, activity and fragment access with pushing a fragment or popping the back
 * stack.
 */
package com.tencent.calvaza.util.action

import moai.fragment.base.BaseFragment
import org.jetbrains.anko.ca

interface FragmentCommendAction : ContextProvider, FragmentActivityProvider, FragmentProvider, ca {
    fun startFragment(fragment: BaseFragment)

    fun popBackStack()
}
