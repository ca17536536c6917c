/*
 * Holds a required book id plus optional author, review and preload settings; only preload is
 * mutable.
 */
package com.tencent.calvaza.ds.album

data class GetBookAlbumsParams(
    val bookId: String,
    val authorVid: String? = null,
    val reviewId: String? = null,
    var preload: Boolean? = false
)
