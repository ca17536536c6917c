package com.tencent.calvaza.audio.view

import com.tencent.calvaza.ds.player.PlayItemWithProgress

private suspend inline fun loadCover(data: PlayItemWithProgress) =
        try {
            data.item.getCover()
        } catch (e: Throwable) {
            null
        }
