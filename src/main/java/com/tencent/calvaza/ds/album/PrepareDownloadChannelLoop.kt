/*
 * Drains AlbumService.downloadTipChannel and downloads each received URL into
 * AlbumService.ttsTipDir, one at a time, under a name from AlbumService.getAlertFileName.
 */
package com.tencent.calvaza.ds.album

import com.tencent.calvaza.ds.io.DataSourceFile
import com.tencent.calvaza.ds.io.DirPath
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.remote.DownloadService
import com.tencent.calvaza.ds.utils.CurrentTime
import com.tencent.calvaza.ds.utils.cost

private suspend fun prepareDownloadChannelLoop() {
    // Make sure the directory exists before any download writes into it.
    AlbumService.ttsTipDir.create()
    for (cdn in AlbumService.downloadTipChannel) {
        logger.info("AlbumService", "prepareDownloadChannel: receive $cdn")
        val path = DirPath(AlbumService.ttsTipDir, AlbumService.getAlertFileName(cdn))
        val file = DataSourceFile(path.absolutePath)
        // An existing file counts as done, so a URL sent twice is fetched once.
        if (file.exists()) {
            logger.debug("AlbumService", "prepareDownloadChannel: already downloaded $cdn ${file.path}")
            continue
        }
        try {
            val now = CurrentTime()
            val digest = DownloadService.downloadToFile(cdn, path)
            logger.info("AlbumService", "prepareDownloadChannel: download over cost=${now.cost.millTime()} $cdn $digest")
        } catch (e: Throwable) {
            logger.warn("AlbumService", "prepareDownloadChannel: download failed $cdn", e)
        }
    }
}
