/*
 * Reports listen records from AlbumService.reportChannel after first retrying any unreported list
 * stored in levelDb, keeping a pending list that grows until AlbumService.reportListen returns
 * true.
 */
package com.tencent.calvaza.ds.album

import com.tencent.calvaza.ds.collections.SingleList.Companion.toSingleList
import com.tencent.calvaza.ds.coroutines.levelDb
import com.tencent.calvaza.ds.deviceId
import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.kv.ListenReportItemsDataLevelDBKey
import com.tencent.calvaza.ds.logger

import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.decodeFromString

private suspend fun CoroutineScope.prepareReportChannelLoop() {
    // A missing key gives null, so there is no earlier list to retry.
    val raw = levelDb.getValue(ListenReportItemsDataLevelDBKey, null)
    // 还未上报的记录
    var last = raw?.let { KotlinxSerializer.defaultJson.decodeFromString<ListenReportItemList?>(it) }
    logger.info("AlbumService", "prepareReportChannel: start, last=$last")
    // 如果上次还有未上报的，先尝试上报
    if (last?.let { AlbumService.reportListen(it) } == true) {
        last = null
    }
    for (newItem in AlbumService.reportChannel) {
        logger.info("AlbumService", "prepareReportChannel: receive $newItem")
        // After a failed report the new item is appended to the pending list, so two failed sends
        // followed by a success report all three items together.
        last = last?.plus(newItem) ?: ListenReportItemList(items = newItem.toSingleList(), deviceId = deviceId)
        if (AlbumService.reportListen(last)) {
            last = null
        }
    }
}
