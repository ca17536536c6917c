/*
 * Serializable holder of two optional strings; either may be absent from input and then stays
 * null.
 */
package com.tencent.calvaza.ds.book

import kotlinx.serialization.Serializable

@Serializable
data class FreeBuyBookText(
    val main: String? = null,
    val second: String? = null,
)
