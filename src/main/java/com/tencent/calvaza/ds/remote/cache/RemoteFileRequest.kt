/*
 * Describes a request for the from..to range of a remote file.
 */
package com.tencent.calvaza.ds.remote.cache

internal class RemoteFileRequest(
    val fileId: String,
    val url: String,
    val from: Long,
    val to: Long,
)
