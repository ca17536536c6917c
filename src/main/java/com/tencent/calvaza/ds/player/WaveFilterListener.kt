/*
 * Logs each wave-filter value from AudioService and then refreshes the player's wave filter;
 * updateWaveFilter receives no argument.
 */
package com.tencent.calvaza.ds.player

import com.tencent.calvaza.ds.audio.AudioService
import com.tencent.calvaza.ds.logger

internal class WaveFilterListener {

    suspend fun run() {
        AudioService.isWaveFilterFlow()
            .collect { enable ->
                logger.info(
                    "ReactNativePlayerService",
                    "listenWaveFilterChanged: $enable"
                )
                ReactNativePlayerService.updateWaveFilter()
            }
    }
}
