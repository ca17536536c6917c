/*
 * Forwards a click on the next control to the view model; the clicked view is ignored.
 */
package com.tencent.calvaza.ds.fragment

import android.view.View

internal class PlayerNextClickListener(private val fragment: WHPlayerFragment) : (View) -> Unit {
    override fun invoke(view: View) {
        fragment.viewModel.onNextBtnClick()
    }
}
