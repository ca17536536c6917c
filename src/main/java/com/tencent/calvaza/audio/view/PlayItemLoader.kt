/*
 * Fetches the last play item with progress from ReactNativePlayerService.
 */
package com.tencent.calvaza.audio.view

import com.tencent.calvaza.ds.player.ReactNativePlayerService

internal suspend inline fun loadProgressData() = ReactNativePlayerService.getLastPlayItemWithProgress()
