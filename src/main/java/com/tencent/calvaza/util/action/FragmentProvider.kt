/*
 * Gives implementers their current BaseFragment, typed as never null.
 */
package com.tencent.calvaza.util.action

import moai.fragment.base.BaseFragment

interface FragmentProvider {
    val fragment: BaseFragment
}
