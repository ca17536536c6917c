/*
 * Builds a new FMAdapter on each invocation from the fragment's current audio iterable, play
 * context and image fetcher.
 */
package com.tencent.calvaza.fm.fragment

internal class BaseFMFragmentFmAdapter(private val fragment: BaseFMFragment) : () -> FMAdapter {

    override fun invoke(): FMAdapter = FMAdapter(fragment.currentAudioIterable, fragment.mAudioPlayContext, fragment.mImageFetcher)
}
