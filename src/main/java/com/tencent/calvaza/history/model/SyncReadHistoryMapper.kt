/*
 * Turns a synckey into a server sync request for count items of the list mode. It passes that
 * synckey to the counting mapper so a key that changed meanwhile can be detected.
 */
package com.tencent.calvaza.history.model

import rx.Observable
import rx.functions.Func1

/**
 * 同步最新的阅读记录
 * synckey => 最新待插入表的操作数
 *
 * @param listMode 读过列表展示类型 见 [ReadHistoryListMode]
 * */
internal class SyncReadHistoryMapper(
        val service: ReadHistoryService,
        private val count: Int,
        val listMode: Int
) : Func1<Long, Observable<Int>> {
    override fun call(t: Long): Observable<Int> {
        return service.apiSyncReadHistory(t,
                count, listMode).map(SyncReadHistoryCountMapper(this, t))

    }
}
