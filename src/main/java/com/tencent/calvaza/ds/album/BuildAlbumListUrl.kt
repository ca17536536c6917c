/*
 * Builds the HTTPS address of the album list endpoint from an album id, with the id as a query
 * parameter; no request is sent.
 */
package com.tencent.calvaza.ds.album

import com.tencent.calvaza.ds.remote.addParam
import io.ktor.http.URLBuilder
import io.ktor.http.URLProtocol
import io.ktor.http.Url
import io.ktor.http.encodedPath

private fun buildAlbumListUrl(albumId: String): Url {
    return URLBuilder(
        protocol = URLProtocol.HTTPS,
        host = "service.placeholder.com"
    ).apply {
        encodedPath = "/album/list"
        addParam("albumId", albumId)
    }.build()
}
