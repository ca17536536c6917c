/*
 * Holds track ids, an AudioLoadState per string key and an init flag, defaulting to empty and
 * false.
 */
package com.tencent.calvaza.ds.audio

data class AlbumLoadState(
    val trackIds: Set<String> = emptySet(),
    val stateMap: Map<String, AudioLoadState> = emptyMap(),
    val init: Boolean = false
)
