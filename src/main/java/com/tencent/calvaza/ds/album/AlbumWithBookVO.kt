/*
 * Holds an album's info together with a book id and a paid flag.
 */
package com.tencent.calvaza.ds.album

data class AlbumWithBookVO(
    val bookId: String,
    val album: AlbumInfo,
    val isPaid: Boolean,
)
