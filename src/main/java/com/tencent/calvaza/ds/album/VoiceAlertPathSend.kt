package com.tencent.calvaza.ds.album

// Queues the alert url for the download loop
private suspend fun voiceAlertPathSend(url: String) {
    // May suspend until the channel accepts the url; duplicates are skipped downstream.
    AlbumService.downloadTipChannel.send(url)
}
