@file:JvmName("BookHelperKt")

package com.tencent.calvaza.bookservice.model

import com.tencent.calvaza.serviceholder.ServiceHolder

/**
 * Only null or "" is replaced, so a blank " " is kept.
 */
fun String?.replaceIfEmpty(replaceText: String?): String? = if (!this.isNullOrEmpty()) {
    this
} else replaceText

/**
 * Prefixes the receiver, so applying it twice doubles the prefix.
 */
fun String.getAlbumIdAsBookId(): String = ServiceHolder.bookHelper.ALBUM_BOOK_ID_PREFIX + this

/** Property form of getAlbumIdAsBookId, for callers that read it as a property. */
val String.albumIdAsBookId: String
    @JvmName("albumIdAsBookIdOf") get() = getAlbumIdAsBookId()
