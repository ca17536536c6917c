/*
 * Produces the HTTPS address for a track's text, using the same host and trackId query parameter
 * as the track-info lookup.
 */
package com.tencent.calvaza.ds.album

import com.tencent.calvaza.ds.remote.addParam
import io.ktor.http.URLBuilder
import io.ktor.http.URLProtocol
import io.ktor.http.Url
import io.ktor.http.encodedPath
import kotlinx.coroutines.CoroutineScope

// Only builds the /track/text URL; no request is made here
internal suspend fun CoroutineScope.getTrackText(trackId: String): Url {
    val builder = URLBuilder(URLProtocol.HTTPS, "service.placeholder.example")
    // encodedPath takes the path as already encoded.
    builder.encodedPath = "/track/text"
    builder.addParam("trackId", trackId)
    return builder.build()
}
