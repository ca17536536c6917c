/*
 * Serializable holder for a list of strings, an integer count and a hasMore flag.
 */
package com.tencent.calvaza.ds.mp

import kotlinx.serialization.Serializable

@Serializable
data class LocalMpChapters(
    val data: List<String>,
    val count: Int,
    val hasMore: Boolean,
)
