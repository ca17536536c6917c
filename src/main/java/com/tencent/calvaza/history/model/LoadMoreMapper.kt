/*
 * Decides whether a load-more page can come from the local cache. A cached page that has items
 * passes through unchanged. An empty page starts a server request with the same count, anchor and
 * list mode.
 */
package com.tencent.calvaza.history.model

import rx.Observable
import rx.functions.Func1

internal class LoadMoreMapper(
        val service: ReadHistoryService,
        private val count: Int,
        private val anchorId: Int,
        val listMode: Int)
    : Func1<ReadHistoryList, Observable<ReadHistoryList>> {
    override fun call(t: ReadHistoryList): Observable<ReadHistoryList> {
        // Null data counts as empty, so it also goes to the server.
        return if (t.data.isNullOrEmpty()) {
            service.apiLoadMoreReadHistory(count, anchorId, listMode)
                    .map(LoadMoreResponseMapper(this))
        } else {
            Observable.just(t)
        }
    }
}
