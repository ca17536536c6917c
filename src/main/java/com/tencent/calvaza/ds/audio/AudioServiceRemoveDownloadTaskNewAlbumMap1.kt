/*
 * Maps one album entry of a download task map to a pair with the captured track removed, copying
 * the album's track map only when it holds that track.
 */
package com.tencent.calvaza.ds.audio

import kotlin.Pair

private class AudioServiceRemoveDownloadTaskNewAlbumMap1(private val trackId: String) : (Map.Entry<String, Map<String, Int>>) -> Pair<String, Map<String, Int>> {
    override fun invoke(it: Map.Entry<String, Map<String, Int>>): Pair<String, Map<String, Int>> {
        val albumId = it.key
        val item = it.value
        if (!item.containsKey(trackId)) {
            return albumId to item
        } else {
            // Copied so the input map stays unchanged, and an album left empty is still returned.
            val m = HashMap(item)
            m.remove(trackId)
            return albumId to m
        }
    }
}
