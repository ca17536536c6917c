/*
 * Fetches a named sense chapter list from the network, stores it locally, and then serves it from
 * the local database. syncSenseChapterList reads the stored synckey, requests the list and lets
 * the response write itself to the writable database. getSenseChapterList then reads that name's
 * rows in seq order. Other BaseSenseService members are forwarded to imp.
 */
package com.tencent.calvaza.review.sense.model

import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.SenseChapter
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.network.WRKotlinService
import rx.Observable

class SenseService(imp: BaseSenseService)
    : CalvaZaKotlinService(), BaseSenseService by imp {

    /**
     * Collects every row whose name equals the argument, in ascending seq. Each cursor row becomes
     * a SenseChapter via convertFrom. With no match or a null cursor the list is empty.
     */
    private fun getLocalSenseList(name: String): List<SenseChapter> {
        val senseChapters = ArrayList<SenseChapter>()
        readableDatabase.rawQuery(sqlGetSenseList, arrayOf(name))?.use {
            if (it.moveToFirst()) {
                do {
                    senseChapters.add(SenseChapter().apply {
                        convertFrom(it)
                    })
                } while (it.moveToNext())
            }
        }
        return senseChapters
    }

    private fun syncSenseChapterList(name: String): Observable<Boolean> {
        // The synckey lookup runs lazily, only when the chain is subscribed.
        return Observable.fromCallable<Long> {
            return@fromCallable WRKotlinService.of<ListInfoService>(ListInfoService::class.java).getSynckey(SenseList.generateListInfoId())
        }.flatMap<SenseList> { synckey ->
            GetSenseList(synckey, 3, name)
        }.map<Boolean> { list ->
            list.name = name
            // Stamps the response with the same generated id used for the synckey lookup before it
            // persists itself.
            list.listInfoId = SenseList.generateListInfoId()
            list.handleResponse(writableDatabase)
        }
    }

    fun deleteLocalSenseList(){
        // Clears the whole SenseChapter table, not just one name.
        writableDatabase.execSQL(sqlDeleteSenseList)
    }

    fun getSenseChapterList(name: String): Observable<List<SenseChapter>> {
        // The Boolean from handleResponse is ignored, so the local read follows every successful
        // sync. A sync error reaches the subscriber without any local read.
        return syncSenseChapterList(name).map<List<SenseChapter>> {
            //本地获取
            getLocalSenseList(name)
        }
    }

    companion object {
        var sqlDeleteSenseList = "DELETE FROM SenseChapter"
            private set
        val sqlGetSenseList = "SELECT " + SenseChapter.getAllQueryFields() + " FROM " + "SenseChapter" + " WHERE " + "SenseChapter.name" +
                " = ? " + " ORDER BY " + "SenseChapter.seq"
    }
}
