/*
 * Fetches the last played item, with its progress, from the player service.
 */
package com.tencent.calvaza.audio.view

import com.tencent.calvaza.ds.player.ReactNativePlayerService

internal suspend fun AudioPlayGlobalButton.loadJumpProgress() = ReactNativePlayerService.getLastPlayItemWithProgress()
