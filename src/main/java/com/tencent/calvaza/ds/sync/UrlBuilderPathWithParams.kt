/*
 * Presents a mutable URLBuilder as PathWithParams. Every property reads the builder at call time,
 * so later parameter edits show through.
 */
package com.tencent.calvaza.ds.sync

import io.ktor.http.URLBuilder
import io.ktor.http.encodedPath

class UrlBuilderPathWithParams(private val builder: URLBuilder) : PathWithParams {
    override fun get(key: String): List<String>? {
        return builder.parameters.getAll(key)
    }

    override val path: String
        get() = builder.encodedPath

    override val keys: Set<String>
        get() = builder.parameters.names()
}
