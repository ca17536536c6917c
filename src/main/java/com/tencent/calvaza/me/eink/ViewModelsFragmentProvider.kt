/*
 * Returns the Fragment given at construction each time it is invoked.
 */
package com.tencent.calvaza.me.eink

import androidx.fragment.app.Fragment

class ViewModelsFragmentProvider (private val thisViewModels: Fragment) : Function0<Fragment> {
    override fun invoke() = thisViewModels
}
