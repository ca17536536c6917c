/*
 * Serializable track id with its progress; a progress missing from the input decodes as 0.
 */
package com.tencent.calvaza.ds.album

import kotlinx.serialization.Serializable

@Serializable
data class AlbumLastTrackProgress(val trackId: String, val trackProgress: Int = 0)
