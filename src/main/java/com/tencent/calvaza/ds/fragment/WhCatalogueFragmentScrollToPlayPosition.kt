/*
 * Waits 200 ms, then clears the flag so the scroll happens once. It centres the row whose itemId
 * matches chapterUid.
 */
package com.tencent.calvaza.ds.fragment

import kotlinx.coroutines.delay

internal suspend fun WhCatalogueFragment.scrollToPlayPositionDelayed() {
    delay(200L)
    if (shouldScrollToPlayPosition) {
        shouldScrollToPlayPosition = false
        chapterUid?.let { currentUid ->
            val index = cacheChapterVOList.indexOfFirst { it.itemId == currentUid }
            // A match at index 0 or no match (-1) leaves the list unscrolled.
            if (index > 0) {
                scrollToPositionCentered(index)
            }
        }
    }
}
