/*
 * Reads and stores per-list sync state (ListInfo) and exposes its synckey. List ids are built from
 * a data class, a list class and extra arguments through IncrementalDataList.generateListInfoId.
 * Reads go through the ListInfo cache; on a miss they return a new, unsaved ListInfo with synckey
 * -1. saveListInfo writes one entry to the writable database, and deletion removes every row whose
 * id starts with the given text. The Observable variants wrap the same reads in fromCallable, so
 * each lookup runs only when subscribed.
 */
package com.tencent.calvaza.listinfo

import com.tencent.calvaza.model.domain.ListInfo
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.modelComponent.network.IncrementalDataList
import moai.storage.Cache
import rx.Observable

@Suppress("unused", "MemberVisibilityCanBePrivate")
class ListInfoService : CalvaZaKotlinService() {

    @Suppress("UNCHECKED_CAST")
    fun <T> getListInfo(dataClazz: Class<out T>, dataListClazz: Class<*>, vararg args: Any?): ListInfo {
        // generateListInfoId rejects null arguments itself, so they are passed through unchanged.
        // The list class may come from either incremental list hierarchy; only its simple name is used.
        return getListInfo(IncrementalDataList.generateListInfoId(dataClazz, dataListClazz as Class<out IncrementalDataList<T>>, *(args as Array<out Any>)))
    }

    fun <T> getListInfoNotNull(dataClazz: Class<T>, dataListClazz: Class<*>, vararg args: Any?): Observable<ListInfo> {
        return Observable.fromCallable { getListInfo(dataClazz, dataListClazz, *args) }
    }

    fun <T> getSynckeyNotNegative(dataClazz: Class<T>, dataListClazz: Class<*>, vararg args: Any?): Observable<Long> {
        return Observable.fromCallable { getSynckey(dataClazz, dataListClazz, *args) }
    }

    fun <T> getSynckey(dataClazz: Class<out T>, dataListClazz: Class<*>, vararg args: Any?): Long {
        val listInfo = getListInfo(dataClazz, dataListClazz, *args)
        // A negative synckey, such as the -1 of an uncached entry, is reported as 0.
        return if (listInfo.getSynckey() >= 0) listInfo.getSynckey() else 0
    }

    fun saveListInfo(listInfo: ListInfo) {
        // Throws NullPointerException when sqliteHelper is null.
        listInfo.updateOrReplace(sqliteHelper!!.getWritableDatabase())
    }

    fun deleteListInfoByListInfoId(listInfoId: String) {
        // A trailing % is appended for LIKE, so the id "abc" also deletes "abcdef".
        writableDatabase.execSQL(sqlDeleteListInfoByListInfoId, arrayOf<Any>("$listInfoId%"))
    }

    fun getListInfoNotNull(listInfoId: String): Observable<ListInfo> {
        return Observable.fromCallable { getListInfo(listInfoId) }
    }

    fun getSynckeyNotNegative(listInfoId: String): Observable<Long> {
        return Observable.fromCallable { getSynckey(listInfoId) }
    }

    fun getListInfo(listInfoId: String): ListInfo {
        // The cache is keyed by ListInfo.generateId(listInfoId), not by the raw id. A new entry
        // built below is not saved here; callers persist it through saveListInfo.
        var listInfo = Cache.of(ListInfo::class.java)[ListInfo.generateId(listInfoId)]
        if (listInfo == null) {
            // Not cached yet: a fresh entry with synckey -1
            listInfo = ListInfo()
            listInfo.setListInfoId(listInfoId)
            listInfo.setSynckey(-1)
        }
        return listInfo
    }

    fun getSynckey(listInfoId: String): Long {
        val listInfo = getListInfo(listInfoId)
        return if (listInfo.getSynckey() >= 0) listInfo.getSynckey() else 0
    }

    companion object {
        private const val sqlDeleteListInfoByListInfoId = "DELETE FROM ListInfo WHERE ListInfo.listInfoId LIKE ?"
    }
}
