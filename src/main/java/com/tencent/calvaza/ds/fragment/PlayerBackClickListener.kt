/*
 * Forwards a click on the back control to the view model, passing the owning fragment along.
 */
package com.tencent.calvaza.ds.fragment

import android.view.View

internal class PlayerBackClickListener(private val fragment: WHPlayerFragment) : (View) -> Unit {
    override fun invoke(view: View) {
        fragment.viewModel.onBackBookFragment(fragment)
    }
}
