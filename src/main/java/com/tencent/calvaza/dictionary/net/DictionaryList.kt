/*
 * Parses the dictionary item list from a network response and decides whether to rewrite the
 * stored copy. handleData compares each stored item with any incoming item that has the same
 * itemId. If any size or url differs, or nothing is stored yet, it deletes every stored item. It
 * then saves the whole incoming list in order.
 */
package com.tencent.calvaza.dictionary.net

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.dictionary.DictionaryService
import com.tencent.calvaza.model.domain.DictionaryItem
import com.tencent.calvaza.modelComponent.network.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService

class DictionaryList : IncrementalDataList<DictionaryItem>() {

    /**
     * The JSON key is items for both directions.
     */
    @JSONField(name = "items")
    override var data: List<DictionaryItem>? = null

    override var updated: List<DictionaryItem>? = null

    override fun handleData(db: SQLiteDatabase, data: List<DictionaryItem>) {
        var needUpdateAll = false
        val localDictionaryItems = WRKotlinService.of(DictionaryService::class.java)
                .localDictionaryItem
        for(localDictionaryItem in localDictionaryItems) {
            for (item in data) {
                if (localDictionaryItem.itemId == item.itemId && (localDictionaryItem.size !=
                                item.size || localDictionaryItem.url != item.url)) {
                    needUpdateAll = true
                    // This break exits only the inner loop, so the outer loop keeps scanning after
                    // a change is found.
                    break
                }
            }
        }
        // Incoming items whose itemId is not stored do not trigger a rewrite by themselves.
        if (needUpdateAll || localDictionaryItems.isEmpty()) {
            WRKotlinService.of(DictionaryService::class.java).deleteAllDictionaryList()
            // The sequence is the item's index in the incoming list, so the third item gets 2,
            // which keeps the server's order.
            for ((sequence, item) in data.withIndex()) {
                item.sequence = sequence
                item.updateOrReplace(db)
            }
        }
    }

}
