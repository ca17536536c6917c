/*
 * Predicate matching a track id equal to the captured one.
 */
package com.tencent.calvaza.ds.audio

private class AudioServiceRemoveDownloadTaskNewTrackIds1(private val trackId: String) : (String) -> Boolean {
    override fun invoke(it: String): Boolean {
        return it == trackId
    }
}
