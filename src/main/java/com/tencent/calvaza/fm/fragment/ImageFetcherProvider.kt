/*
 * Creates a new ImageFetcher for the fragment's activity on every call, so callers never share one
 * instance.
 */
package com.tencent.calvaza.fm.fragment

import com.tencent.calvaza.util.imgloader.ImageFetcher

internal class ImageFetcherProvider(private val fragment: BaseFMFragment) : () -> ImageFetcher {
    override fun invoke(): ImageFetcher {
        return ImageFetcher(fragment.activity)
    }
}
