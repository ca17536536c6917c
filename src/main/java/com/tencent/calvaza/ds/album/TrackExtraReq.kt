/*
 * Serializable request with a nullable track id set, a required device id and a nullable album id.
 */
package com.tencent.calvaza.ds.album

import kotlinx.serialization.Serializable

@Serializable
data class TrackExtraReq(val trackIds: Set<String>?, val deviceId: String, val albumId: String?)
