/*
 * Adds the book id to an image URL's disk cache key. The parent's key data is digested first, then
 * a byte array derived from bookId that is built once and kept for later digests.
 */
package com.tencent.calvaza.imgloader.glide

import com.bumptech.glide.load.Key
import com.bumptech.glide.load.Options
import java.nio.ByteBuffer
import java.security.MessageDigest

class BookImageUrl(url: String, val bookId: String, options: Options) : WRGlideUrl(url, options) {
    private var cacheKeyBytes: ByteArray? = null
    private fun getCacheKeyBytes(): ByteArray {
        // Built on first use only; later calls return the stored array without rebuilding it.
        if (cacheKeyBytes == null) {
            val bytes = bookId.toByteArray(Key.CHARSET)
            cacheKeyBytes = ByteBuffer.allocate(bytes.size + 4)
                    .put(bytes)
                    .array()
        }
        return cacheKeyBytes!!
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        super.updateDiskCacheKey(messageDigest)
        messageDigest.update(getCacheKeyBytes())
    }
}
