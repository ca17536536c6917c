/*
 * Forwards each non-null speed setting from speedSettingFlow to innerSetSpeed, passing its fields
 * through by name.
 */
package com.tencent.calvaza.ds.player

import kotlinx.coroutines.flow.collectLatest

internal class SpeedSettingListener {

    suspend fun run() {
        // collectLatest cancels the handling of a setting when a newer one arrives before it
        // finishes.
        ReactNativePlayerService.speedSettingFlow
            .collectLatest { setting ->
                if (setting == null) {
                    return@collectLatest
                }
                setting.run {
                    ReactNativePlayerService.innerSetSpeed(
                        type = type,
                        playListId = playListId,
                        bookId = bookId,
                        mpListType = mpListType,
                        speed = speed
                    )
                }
            }
    }
}
