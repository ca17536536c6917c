/*
 * Post-processes a server load-more page. It sets the mapper's list mode on the list and on each
 * item, then has the list store itself in the writable database.
 */
package com.tencent.calvaza.history.model

import rx.functions.Func1

internal class LoadMoreResponseMapper(
        private val mapper: LoadMoreMapper)
    : Func1<ReadHistoryList, ReadHistoryList> {
    override fun call(t: ReadHistoryList): ReadHistoryList {
        val emptyList = ReadHistoryList()
        t.listMode = mapper.listMode
        // An empty response returns a fresh ReadHistoryList instead of the one that was just given
        // the list mode.
        if (t.isContentEmpty()) {
            return emptyList
        }
        t.data?.forEach {
            it.listMode = mapper.listMode
        }
        t.handleResponse(mapper.service.writableDatabase)
        return t

    }
}
