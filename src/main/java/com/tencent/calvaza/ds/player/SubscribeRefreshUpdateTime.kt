/*
 * Asks the album service to refresh one album's update time, passing it as a single-element
 * collection; any failure is logged and kept from the caller.
 */
package com.tencent.calvaza.ds.player

import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.album.AlbumService
import com.tencent.calvaza.ds.collections.Singleton

internal suspend fun subscribeRefreshUpdateTime(albumId: String) {
    try {
        AlbumService.refreshUpdateTime(Singleton.toSingleton(albumId))
    } catch (e: Throwable) {
        logger.warn("ReactNativePlayerCommandWizard", "subscribe: refresh update time failed")
    }
}
