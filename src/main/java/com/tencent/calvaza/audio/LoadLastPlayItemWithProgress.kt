/*
 * Fetches the last played item, with its progress, from the player service.
 */
package com.tencent.calvaza.audio

import com.tencent.calvaza.ds.player.ReactNativePlayerService

suspend fun WRAudioUtils.loadAudioContextData() = ReactNativePlayerService.getLastPlayItemWithProgress()
