/*
 * String helpers for URLs: appending a prepared query string, and testing for an http or https
 * scheme.
 */
package com.tencent.calvaza.ds.utils

import io.ktor.http.Url

internal fun String.addQueries(queries: String?): String {
    return if (isEmpty()) this
    else if (queries.isNullOrEmpty()) this
    else if (Url(this).parameters.isEmpty()) if (endsWith("?")) "$this$queries" else "$this?$queries"
    else "$this&$queries"
}

internal inline fun String.isRemoteUrl(): Boolean {
    // Checks only the prefix, ignoring case, so "HTTPS:" also matches.
    return startsWith("https:", true) || startsWith("http:", true)
}
