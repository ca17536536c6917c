/*
 * Read-only PathWithParams over a Url. Path and key names are captured once, at construction.
 */
package com.tencent.calvaza.ds.sync

import io.ktor.http.Url

class UrlPathWithParams(private val url: Url) : PathWithParams {

    override val path: String = url.encodedPath
    override val keys: Set<String> = url.parameters.names()

    override fun get(key: String): List<String>? {
        return url.parameters.getAll(key)
    }
}
