/*
 * Returns the stored key bytes for a book id and version from BookStorage.
 */
package com.tencent.calvaza

import com.tencent.calvaza.storage.BookStorage
import moai.io.Caches

object BookKeyProvider : (String, Int) -> ByteArray {
    /**
     * When no key is stored, Caches.emptyBytes() is returned instead, so callers never get null.
     */
    override fun invoke(bookId: String, version: Int): ByteArray = BookStorage.getKey(bookId, version) ?: Caches.emptyBytes()
}
