/*
 * Serializable pair of positions marking one cached range of a file.
 */
package com.tencent.calvaza.ds.remote.cache

import kotlinx.serialization.Serializable

@Serializable
data class RemoteCacheFileProgress(
    val from: Long,
    val to: Long,
)
