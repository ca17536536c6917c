/*
 * Serializable record of a cached remote file, with its local path and progress entries.
 */
package com.tencent.calvaza.ds.remote.cache

import kotlinx.serialization.Serializable

@Serializable
data class RemoteCacheFileData(
    val url: String,
    val fileLength: Long,
    val fileType: String,
    val cachePath: String,
    val lastModifiedTime: Long,
    val progressList: List<RemoteCacheFileProgress>
)
