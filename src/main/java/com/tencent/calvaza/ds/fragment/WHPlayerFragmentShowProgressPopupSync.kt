/*
 * Click handler that syncs progress to the chapter and character position held in tipsData, then
 * hides the play-from-current container.
 */
package com.tencent.calvaza.ds.fragment

import android.view.View
import kotlin.Unit

internal class WHPlayerFragmentShowProgressPopupSync(private val fragment: WHPlayerFragment) : (View) -> Unit {
    override fun invoke(it: View) {
        // tipsData must be set before a click, because !! throws otherwise and the container then
        // stays visible.
        fragment.viewModel.syncProgress(fragment.tipsData!!.fromChapterUid, fragment.tipsData!!.fromCharPos)

        fragment.playFromCurrentContainer?.visibility = View.GONE
    }
}
