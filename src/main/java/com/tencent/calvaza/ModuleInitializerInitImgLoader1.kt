/*
 * Supplies BookImageDiskCache as the Glide DiskCache from a no-argument function object.
 */
package com.tencent.calvaza

import com.bumptech.glide.load.engine.cache.DiskCache
import com.tencent.calvaza.book.storage.BookImageDiskCache

internal object ModuleInitializerInitImgLoader1 : () -> DiskCache? {
    override fun invoke(): DiskCache? {
        return BookImageDiskCache
    }
}
