/*
 * Hands out the shared BookImageDiskCache object as a WRBookImageDiskCache keyed by BookImageUrl.
 */
package com.tencent.calvaza

import com.tencent.calvaza.book.storage.BookImageDiskCache
import com.tencent.calvaza.imgloader.diskcache.WRBookImageDiskCache
import com.tencent.calvaza.imgloader.glide.BookImageUrl

object BookImageDiskCacheProvider : () -> WRBookImageDiskCache<BookImageUrl>? {
    /**
     * The return type is nullable, but this always returns the same cache object.
     */
    override fun invoke(): WRBookImageDiskCache<BookImageUrl>? = BookImageDiskCache
}
