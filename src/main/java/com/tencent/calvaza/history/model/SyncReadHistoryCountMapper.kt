/*
 * Applies a sync response to the database and returns the number of items written. It sets the
 * list mode on the list and its items. It then compares the synckey captured at request time with
 * the current one and writes only when they match.
 */
package com.tencent.calvaza.history.model

import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.network.WRKotlinService

import rx.functions.Func1

/**
 * 返回值 => 插入操作数
 * ReadHistoryList => 写入数据库的记录数
 * */
internal class SyncReadHistoryCountMapper(
        private val mapper: SyncReadHistoryMapper,
        private val oldSyncKey: Long?
)
    : Func1<ReadHistoryList, Int> {
    override fun call(t: ReadHistoryList): Int {
        t.listMode = mapper.listMode
        if (t.isContentEmpty()) {
            return 0
        }
        t.data?.forEach {
            it.listMode = mapper.listMode
        }
        val currentSynckey = WRKotlinService.of(ListInfoService::class.java).getSynckey(
                ReadHistoryList.generateListInfoId(mapper.listMode))
        var count = 0
        // 只有请求时的 synckey 与当前的一致时才写入数据库
        if (oldSyncKey == currentSynckey) {
            t.handleResponse(mapper.service.writableDatabase)
            // A mismatched key leaves count at 0, so an outdated response writes nothing.
            count = t.data?.takeIf { it.isNotEmpty() }?.size ?: 0
        }
        return count

    }

}
