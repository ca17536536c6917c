/*
 * Bundles one book's id, its list of albums, and a set of paid-album strings.
 */
package com.tencent.calvaza.ds.album

data class BookAlbumsVO(
    val bookId: String,
    val albums: List<AlbumInfo>,
    val paidAlbums: Set<String>
)
