/*
 * Click listener that forwards each tap to the view model's onPrevBtnClick.
 */
package com.tencent.calvaza.ds.fragment

import android.view.View

internal class PrevButtonClickHandler(private val fragment: WHPlayerFragment): (View) -> Unit {
    override fun invoke(it: View) {
        fragment.viewModel.onPrevBtnClick()
    }
}
