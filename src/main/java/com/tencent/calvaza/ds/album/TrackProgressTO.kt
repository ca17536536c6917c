/*
 * Serializable per-track listening progress; only trackId is required, and the other fields take
 * their defaults when absent.
 */
package com.tencent.calvaza.ds.album

import kotlinx.serialization.Serializable

@Serializable
data class TrackProgressTO(
    val trackId: String,
    val progress: Int = 0,
    val lastListenTime: Long = 0L,
    val hashDeviceId: Int? = null,
    val albumId: String? = null,
    val listenTime: Long = 0L,
)
