/*
 * Fetches a book's albums from the remote service, queues voice tip downloads, then saves the
 * response and returns what saving produces.
 */
package com.tencent.calvaza.ds.album

import com.tencent.calvaza.ds.loginStatusScope
import com.tencent.calvaza.ds.logger
import kotlinx.coroutines.launch

/**
 * 同步该书支持的听书信息
 *
 * 已结合了 [getBookAlbums] 和 [saveBookAlbums] 的逻辑
 *
 * @param params 拉取参数
 */
@RequireTest // 1. 直接get数据库bookAlbums,判断是否跟预期一致
suspend fun AlbumService.syncBookAlbums(params: GetBookAlbumsParams): Pair<List<AlbumIdWithVid>, String> {
    val resp = AlbumRemoteService.getBookAlbums(params)
    logger.info("AlbumService", "syncBookAlbums: $params resp $resp")
    // Queuing runs in loginStatusScope, so saving does not wait for it and may finish first.
    loginStatusScope.launch {
        prepareTtsTipDownloads(resp)
    }
    return saveBookAlbums(params, resp)
}
