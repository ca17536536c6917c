/*
 * Forwards a click on the backward-seek control to the view model; the clicked view is ignored.
 */
package com.tencent.calvaza.ds.fragment

import android.view.View

internal class PlayerPrevSeekClickListener(private val fragment: WHPlayerFragment) : (View) -> Unit {
    override fun invoke(view: View) {
        fragment.viewModel.onPrevSeekBtnClick()
    }
}
