/*
 * Adds the book id and chapter number to a URL's disk cache key, after the parent's key data. The
 * same URL under another book or chapter therefore gets its own cache entry.
 */
package com.tencent.calvaza.imgloader.glide

import com.bumptech.glide.load.Key
import com.bumptech.glide.load.Options
import java.nio.ByteBuffer
import java.security.MessageDigest

class ComicPageUrl(url: String, val bookId: String, val chapterUid: Int, options: Options) : WRGlideUrl(url, options) {
    private var cacheKeyBytes: ByteArray? = null
    private fun getCacheKeyBytes(): ByteArray {
        if (cacheKeyBytes == null) {
            val bytes = bookId.toByteArray(Key.CHARSET)
            // The id bytes come first, then chapterUid as four big-endian bytes (ByteBuffer's
            // default order). For example, chapter 1 appends 00 00 00 01.
            cacheKeyBytes = ByteBuffer.allocate(bytes.size + 4)
                    .put(bytes)
                    .putInt(chapterUid)
                    .array()
        }
        return cacheKeyBytes!!
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        super.updateDiskCacheKey(messageDigest)
        messageDigest.update(getCacheKeyBytes())
    }
}
