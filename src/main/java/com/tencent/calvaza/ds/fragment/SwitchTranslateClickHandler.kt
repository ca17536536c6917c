/*
 * Click listener that calls the view model's switchTranslate with the fragment's context.
 */
package com.tencent.calvaza.ds.fragment

import android.view.View

internal class SwitchTranslateClickHandler(private val fragment: WHPlayerFragment): (View) -> Unit {
    override fun invoke(it: View) {
        fragment.viewModel.switchTranslate(fragment.context)
    }
}
