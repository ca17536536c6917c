/*
 * Reduces a search result list to its items, giving an empty list when data is null.
 */
package com.tencent.calvaza.history.model

import com.tencent.calvaza.model.domain.ReadHistoryItem

import rx.functions.Func1

/**
 * ReadHistoryList => ReadHistoryItem 列表
 * */
internal object SearchItemsMapper : Func1<ReadHistoryList, List<ReadHistoryItem>> {
    override fun call(t: ReadHistoryList): List<ReadHistoryItem> {
        return t.data ?: emptyList()
    }

}
