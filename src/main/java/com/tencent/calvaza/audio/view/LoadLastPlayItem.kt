/*
 * Suspends to fetch the last played item with its playback progress.
 */
package com.tencent.calvaza.audio.view

import com.tencent.calvaza.ds.player.ReactNativePlayerService

internal suspend fun loadShowData() = ReactNativePlayerService.getLastPlayItemWithProgress()
