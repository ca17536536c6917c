/*
 * Returns the image loader's disk cache size as reported by WRImgLoader.sizeOfDiskCache.
 */
package com.tencent.calvaza

import com.tencent.calvaza.imgloader.WRImgLoader

object CleanerDiskCacheSize : () -> Long {
    override fun invoke() = WRImgLoader.sizeOfDiskCache()
}
