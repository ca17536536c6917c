/*
 * Supplies a fresh AudioPlayContext built from the fragment's activity on each call; the fragment
 * must be attached, or the `!!` throws.
 */
package com.tencent.calvaza.fm.fragment

import com.tencent.calvaza.audio.context.AudioPlayContext

internal class AudioPlayContextProvider(private val fragment: BaseFMFragment) : () -> AudioPlayContext {
    override fun invoke(): AudioPlayContext {
        return AudioPlayContext(fragment.activity!!)
    }
}
