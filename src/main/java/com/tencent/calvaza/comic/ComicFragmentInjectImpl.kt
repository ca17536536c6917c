/*
 * Comic-reader overrides of the base fragment hooks, each reaching the fragment through the
 * provider it was built with.
 */
package com.tencent.calvaza.comic

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import com.tencent.calvaza.CalvazaFragmentInjectImpl

class ComicFragmentInjectImpl(private val provider: ComicFragmentImpProvider) : CalvazaFragmentInjectImpl() {
    override fun initFragmentOrientation() {
        // Locks the host activity to portrait; requireActivity throws if the fragment has no
        // activity.
        provider.fragment.requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun kickOut() {
        // Saves and reports the last read position before the base kickOut handling runs.
        provider.fragment.saveLastReadAndReport()
        super.kickOut()
    }

    override fun onFragmentOrientationChanged(newConfig: Configuration,
                                              superOnFragmentOrientationChanged: () -> Unit) {
        // The passed base handler is not called here; only the page adapter is refreshed.
        provider.fragment.mPageAdapter.notifyDataSetChanged()
    }

    /**
     * Always reports page 1 as the current browsing page.
     */
    override fun getCurrentBrowsingPage(): Int = 1

    override fun needShowGlobalAudioButton(): Boolean = false
}
