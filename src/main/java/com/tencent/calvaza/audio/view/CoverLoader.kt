/*
 * Fetches the wrapped item's cover, giving null instead of any thrown error.
 */
package com.tencent.calvaza.audio.view

import com.tencent.calvaza.ds.player.PlayItemWithProgress

internal suspend inline fun PlayItemWithProgress.loadCover() =
        try {
            item.getCover()
        } catch (e: Throwable) {
            null
        }
