/*
 * Predicate that is true for an album pair whose track map is empty.
 */
package com.tencent.calvaza.ds.audio

import kotlin.Pair

private object AudioServiceRemoveDownloadTaskNewAlbumMap2 : (Pair<String, Map<String, Int>>) -> Boolean {
    override fun invoke(it: Pair<String, Map<String, Int>>): Boolean {
        return it.second.isEmpty()
    }
}
