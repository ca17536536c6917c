/*
 * Adds bookId and chapterUid to the disk-cache digest of a comic page URL, so the same URL used in
 * different books or chapters gets different cache keys.
 */
package com.tencent.calvaza.comic.storage

import com.tencent.moai.diamond.request.RequestUrl
import com.tencent.moai.diamond.util.cache.Key

import java.nio.ByteBuffer
import java.security.MessageDigest

class ComicPageUrl(url: String, val bookId : String, val chapterUid : Int) : RequestUrl(url) {
    private var cacheKeyBytes: ByteArray? = null

    private//注意：DiskCacheKey中url共享，按照现有存储结构，需要添加bookId+chapterUid唯一区分资源
    val cacheKeyCache: ByteArray
        get() {
            // Built once and then reused: the bytes of bookId in Key.CHARSET followed by
            // chapterUid as four bytes, so a 3-byte bookId gives 7 bytes.
            if (cacheKeyBytes == null) {
                val bytesOfBookId = bookId.toByteArray(Key.CHARSET)
                cacheKeyBytes = ByteBuffer.allocate(bytesOfBookId.size + 4)
                        .put(bytesOfBookId)
                        .putInt(chapterUid)
                        .array()
            }
            return cacheKeyBytes ?: throw NullPointerException()
        }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        super.updateDiskCacheKey(messageDigest)
        // Added after the URL bytes, so the digest covers the URL, then bookId, then chapterUid.
        messageDigest.update(cacheKeyCache)
    }
}
