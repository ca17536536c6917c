/*
 * Maps a history response, with its entries under the JSON key "items", and writes it into the
 * local database through the IncrementalDataList hooks. Each item is upserted, while removed ids
 * and clear-all go to ReadHistoryService for the current listMode. The list-info record keyed by
 * listMode keeps synckey and hasMore: afterHandleResponse refreshes hasMore when synckey is 0, and
 * handleSaveListInfo stores both when the synckey changes.
 */
package com.tencent.calvaza.history.model

import com.alibaba.fastjson.annotation.JSONField
import com.qmuiteam.qmui.arch.h
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.ReadHistoryItem
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService

import org.jetbrains.anko.g_2

class ReadHistoryList : IncrementalDataList<ReadHistoryItem>(), g_2
{
    override var updated: List<ReadHistoryItem>? = null

    @get:JSONField(name = "items")
    @set:JSONField(name = "items")
    override var data: List<ReadHistoryItem>? = null
    // Picks which history list the delete, clear and list-info calls act on.
    var listMode = 1

    override var hasMore = true
        get()
        {
            // An empty page never has more items to load
            if (data?.isEmpty() == true) return false
            return field
        }

    protected override fun handleUpdated(db: SQLiteDatabase, updated: List<ReadHistoryItem>): Boolean
    {
        return false
    }

    override fun handleData(db: SQLiteDatabase, data: List<ReadHistoryItem>)
    {
        data.forEach { it.updateOrReplaceAll(db)}
    }

    override fun handleRemoved(db: SQLiteDatabase, removed: List<String>)
    {
        WRKotlinService.of<ReadHistoryService>().deleteItemsFormDbById(removed, listMode)
    }

    override fun clearAll(db: SQLiteDatabase)
    {
        WRKotlinService.of<ReadHistoryService>().clear(listMode)
    }

    override fun afterHandleResponse(db: SQLiteDatabase): Boolean
    {
        // Writes only when a record exists and its hasMore differs, so an unchanged value costs no
        // database write.
        if (synckey == 0L){
            val listInfo = WRKotlinService.of<ListInfoService>().getListInfo(generateListInfoId(listMode))
            if (listInfo != null && listInfo.hasMore != hasMore){
                listInfo.hasMore = hasMore
                listInfo.updateOrReplace(db)
            }
        }
        return super.afterHandleResponse(db)
    }

    override fun handleSaveListInfo(db: SQLiteDatabase) {
       val listInfo = WRKotlinService.of<ListInfoService>().getListInfo(generateListInfoId(listMode))
        // When the synckey is unchanged, nothing is written, not even a new hasMore.
        if (listInfo.synckey != this@ReadHistoryList.synckey)
        {
            listInfo.synckey = synckey
            listInfo.hasMore = hasMore
            listInfo.updateOrReplace(db)

        }
    }

    override val loggerTag: String get() = h.a(this)

    companion object {
        // The list-info id combines the item class, the list class and listMode, so each mode gets
        // its own stored record.
        fun generateListInfoId(listMode: Int) =
                IncrementalDataList.generateListInfoId(ReadHistoryItem::class.java,
                        ReadHistoryList::class.java,listMode)

    }
}
