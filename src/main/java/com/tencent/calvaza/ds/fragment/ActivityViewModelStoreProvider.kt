/*
 * Supplies the hosting activity's ViewModelStore as a function, so ViewModels are shared at
 * activity scope.
 */
package com.tencent.calvaza.ds.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

internal class ActivityViewModelStoreProvider(
    private val fragment: Fragment
) : () -> ViewModelStore {
    /**
     * Throws if the fragment is not attached to an activity.
     */
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
