/*
 * Click handler that hides the play-from-current container; the ?. call skips this when the
 * container is null.
 */
package com.tencent.calvaza.ds.fragment

import android.view.View
import kotlin.Unit

internal class WHPlayerFragmentShowProgressPopupClick(private val fragment: WHPlayerFragment) : (View) -> Unit {
    override fun invoke(it: View) {
        fragment.playFromCurrentContainer?.visibility = View.GONE
    }
}
