package com.tencent.calvaza.audio.view

import com.tencent.calvaza.ds.player.ReactNativePlayerService

private suspend inline fun loadPlayItemWithProgress() = ReactNativePlayerService.getLastPlayItemWithProgress()
