/*
 * Serves the read-history list for each list mode by combining the local ReadHistoryItem table
 * with server calls. Reads walk the table by descending idx below an anchor. When the cached page
 * is empty, loadMore falls back to the server through LoadMoreMapper. Clear and delete change the
 * local table first and then report the change to the server on a background scheduler, printing
 * and dropping any error. Sync reads a non-negative synckey and passes it to
 * SyncReadHistoryMapper, which writes the results only if the synckey has not changed in the
 * meantime.
 */
package com.tencent.calvaza.history.model

import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.ReadHistoryItem
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.util.WRSchedulers

import rx.Observable

/**
 * Implements BaseReadHistoryService by delegating to imp.
 */
class ReadHistoryService(imp: BaseReadHistoryService) :
        BaseReadHistoryService by imp,
        CalvaZaKotlinService() {

    companion object {
        /**
         * Page query: rows strictly below the anchor idx in one list mode, newest first; binds
         * anchor, then list mode.
         */
        private val sqlQueryReadHistoryList = "SELECT " + ReadHistoryItem.getAllQueryFields() + " FROM ReadHistoryItem WHERE ReadHistoryItem.idx < ? AND ReadHistoryItem.listMode = ? ORDER BY ReadHistoryItem.idx DESC"
        /**
         * Refresh query: rows with idx at or above the given minimum, newest first; binds minId,
         * then list mode.
         */
        private val sqlRefreshReadHistoryList = "SELECT " + ReadHistoryItem.getAllQueryFields() + " FROM ReadHistoryItem WHERE ReadHistoryItem.idx >= ? AND ReadHistoryItem.listMode = ? ORDER BY ReadHistoryItem.idx DESC"
        /**
         * #ids is replaced by one placeholder per id; the list mode binds last.
         */
        private val sqlDeleteReadHistoryById = "DELETE FROM ReadHistoryItem WHERE ReadHistoryItem.id IN (#ids) AND ReadHistoryItem.listMode = ?"
        private val clearReadHistory = "DELETE FROM ReadHistoryItem WHERE ReadHistoryItem.listMode = ?"
    }

    /**
     * Deletes every local row of the list mode, then tells the server. Nothing is returned to the
     * caller.
     */
    fun clear(listMode: Int) {
        Observable.fromCallable {
            writableDatabase.execSQL(clearReadHistory, arrayOf(listMode.toString()))
            true
        }.flatMap {
            // Sent with an empty item list and 1 as the last argument, unlike the 0 used by
            // deleteItems.
            apiDeleteHistory(listMode, arrayListOf(), 1)
        }.subscribeOn(WRSchedulers.background())
                .onErrorResumeNext(ClearErrorResume<BooleanResult>(ClearErrorLogger))
                .subscribe()
    }

    /**
     * Deletes the items' rows by database id, then sends the matching item ids to the server;
     * failures are printed and dropped.
     */
    fun deleteItems(items: List<ReadHistoryItem>, listMode: Int) {
        Observable.fromCallable {
            deleteItemsFormDbById(items.map { it.id.toString() }, listMode)
            // The server receives itemId values, while the local delete used id.
            items.map { it.itemId }.toList()
        }.flatMap {
            /* 将删除的历史记录同步到服务器 */
            apiDeleteHistory(listMode, it, 0)
        }.subscribeOn(WRSchedulers.background())
                .onErrorResumeNext(DeleteItemsErrorResume<BooleanResult>(DeleteItemsErrorLogger))
                .subscribe()
    }

    /**
     * 从 DB 中删除历史记录
     *
     * @param ids      数据库记录的 id 列表
     * @param listMode 读过列表展示类型 见 [ReadHistoryListMode]
     * */
    fun deleteItemsFormDbById(ids: List<String>, listMode: Int) {
        // 每个 id 对应一个占位符，id 作为绑定参数传入
        val placeholders = ids.joinToString(",") { "?" }
        val deleteSql = sqlDeleteReadHistoryById.replace("#ids", placeholders)
        // Example: ids ["3","7"] gives IN (?,?) and binds ["3","7",listMode].
        writableDatabase.execSQL(deleteSql, (ids + listMode.toString()).toTypedArray())
    }

    /**
     * Reads one page of up to count items older than anchorId. A null anchor uses Int.MAX_VALUE,
     * so the page starts at the newest rows.
     */
    fun getReadHistoryListFromDb(anchorId: Int? = null, count: Int, listMode: Int): Observable<ReadHistoryList> {
        return Observable.fromCallable {
            val cursor = readableDatabase.rawQuery(sqlQueryReadHistoryList,
                    arrayOf((anchorId
                            ?: Int.MAX_VALUE).toString(), listMode.toString()))
            ReadHistoryList().apply {
                // A null cursor leaves data null and also skips the hasMore and listMode
                // assignments below.
                cursor?.use { c ->
                    data = mutableListOf<ReadHistoryItem>().apply {
                        var index = 0
                        if (c.moveToFirst()) {
                            do {
                                // Rows past count are not added. The first extra row sets hasMore
                                // and jumps to the last row, which ends the loop. Example: with
                                // count 20 and 25 rows, 20 items are added and the 21st row sets
                                // hasMore.
                                if (index++ < count) {
                                    add(ReadHistoryItem().apply {
                                        convertFrom(c)
                                    })
                                } else {
                                    hasMore = true
                                    c.moveToLast()
                                }
                            } while (c.moveToNext())
                        }
                    }
                    /* 如果 hasMore 不是 true, 二次确认 */
                    if (!hasMore) {
                        // The stored list info is consulted only when the table ran out; missing
                        // info means there are no more items.
                        hasMore = WRKotlinService.of(ListInfoService::class.java)
                                .getListInfo(ReadHistoryList.generateListInfoId(listMode))
                                ?.hasMore ?: false
                    }

                    this.listMode = listMode
                }
            }
        }

    }


    /**
     * Tries the local page first; LoadMoreMapper goes to the server only if that page is empty.
     */
    fun loadMore(anchorId: Int, count: Int, listMode: Int): Observable<ReadHistoryList> {
        val listCache = getReadHistoryListFromDb(anchorId, count, listMode)
        return listCache.flatMap(LoadMoreMapper(this, count, anchorId, listMode))

    }


    /**
     * Returns every local row at or above minId with no count limit; hasMore comes only from the
     * stored list info.
     */
    fun refreshReadHistoryList(minId: Int, listMode: Int): Observable<ReadHistoryList> {
        return Observable.fromCallable {
            val cursor = readableDatabase.rawQuery(sqlRefreshReadHistoryList,
                    arrayOf(minId.toString(), listMode.toString()))
            ReadHistoryList().apply {
                cursor?.use { c ->
                    data = mutableListOf<ReadHistoryItem>().apply {
                        if (c.moveToFirst()) {
                            do {
                                add(ReadHistoryItem().apply {
                                    convertFrom(c)
                                })
                            } while (c.moveToNext())
                        }
                    }

                    hasMore = WRKotlinService.of(ListInfoService::class.java)
                            .getListInfo(ReadHistoryList.generateListInfoId(listMode))
                            ?.hasMore ?: false

                    this.listMode = listMode
                }
            }

        }
    }

    /**
     * 搜索
     * */
    fun search(keyword: String, listType: Int): Observable<List<ReadHistoryItem>> {
        // The server search runs behind a network check, and the result list is reduced to its
        // items.
        return NetworkUtil.checkNetWork(apiSearchReadHistory(listType, keyword)).map(
                SearchItemsMapper
        )
    }

    /**
     * 同步最新的阅读记录到数据库
     *
     * @param listMode 读过列表展示类型 见 [ReadHistoryListMode]
     * */
    fun syncReadHistory(listMode: Int, count: Int): Observable<Int> {
        // SyncReadHistoryMapper receives the synckey for this list mode, so it can later discard a
        // response if the key has changed.
        return WRKotlinService.of(ListInfoService::class.java)
                .getSynckeyNotNegative(
                        ReadHistoryList.generateListInfoId(listMode)
                )
                .flatMap(SyncReadHistoryMapper(this, count, listMode))
    }

}
