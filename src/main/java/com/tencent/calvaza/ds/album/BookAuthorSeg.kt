/*
 * Serializable pair of a name, empty by default, and a nullable scheme.
 */
package com.tencent.calvaza.ds.album

import kotlinx.serialization.Serializable

@Serializable
data class BookAuthorSeg(
    val name: String = "",
    val scheme: String? = null
)
