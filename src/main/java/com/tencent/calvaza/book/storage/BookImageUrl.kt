/*
 * Adds the book id to the request URL's disk-cache digest, so images for different books get
 * separate disk-cache keys.
 */
package com.tencent.calvaza.book.storage

import com.tencent.moai.diamond.request.RequestUrl
import com.tencent.moai.diamond.util.cache.Key

import java.nio.ByteBuffer
import java.security.MessageDigest

class BookImageUrl(url: String, val bookId: String) : RequestUrl(url) {
    private var cacheKeyBytes: ByteArray? = null

    private fun getCacheKeyBytes(): ByteArray {
        if (cacheKeyBytes == null) {
            val bookIdBytes = bookId.toByteArray(Key.CHARSET)
            // The key bytes are built once and reused. The buffer is four bytes longer than the
            // id, and array() returns the whole buffer, so an id of 3 bytes gives 7 bytes: the id
            // followed by four zero bytes.
            cacheKeyBytes =
                    ByteBuffer.allocate(bookIdBytes.size + java.lang.Integer.SIZE / java.lang.Byte.SIZE).put(bookIdBytes).array()

        }
        return cacheKeyBytes!!
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        super.updateDiskCacheKey(messageDigest)
        messageDigest.update(getCacheKeyBytes())
    }

}
