/*
 * Applies one incremental page of official articles to the local database. The base
 * IncrementalDataList calls the handle methods; here new articles are upserted and removed ids
 * deleted, each batch in its own transaction. Updates are ignored, and the response's synckey is
 * saved into the list info record named by generateListInfoId.
 */
package com.tencent.calvaza.officialarticle.model

import android.util.Log

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.OfficialArticle
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.util.WRLog

import kotlin.jvm.JvmStatic

/**
 * 增量拉取公众号文章的 DataList
 */
class OfficialArticleDataList : IncrementalDataList<OfficialArticle>() {

    /**
     * The server sends the article array under the key lists, so both accessors are remapped for
     * fastjson.
     */
    @get:JSONField(name = "lists")
    @set:JSONField(name = "lists")
    override var data: List<OfficialArticle>? = null

    override var updated: List<OfficialArticle>? = null

    /**
     * An exception is logged and ends the loop before setTransactionSuccessful, so the batch is
     * not marked successful when endTransaction runs.
     */
    override fun handleData(db: SQLiteDatabase, data: List<OfficialArticle>) {
        db.beginTransactionNonExclusive()
        try {
            for (item in data) {
                item.updateOrReplaceAll(db)
            }
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            WRLog.log(Log.ERROR, TAG, "handleData err:$e")
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Returns false and leaves the database untouched.
     */
    override fun handleUpdated(db: SQLiteDatabase, updated: List<OfficialArticle>): Boolean {
        return false
    }

    /**
     * Each removed id is looked up as a stored article; if the lookup returns null, that id is
     * skipped.
     */
    override fun handleRemoved(db: SQLiteDatabase, removed: List<String>) {
        db.beginTransactionNonExclusive()
        try {
            for (item in removed) {
                WRKotlinService.of(OfficialArticleService::class.java).getOfficialArticle(item)?.delete(db)
            }
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            WRLog.log(Log.ERROR, TAG, "handleRemoved err:$e")
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Keeps this response's synckey in the list info record for this list type.
     */
    override fun handleSaveListInfo(db: SQLiteDatabase) {
        val updateListInfo = WRKotlinService.of(ListInfoService::class.java)
                .getListInfo(generateListInfoId())
        updateListInfo.synckey = synckey
        updateListInfo.updateOrReplace(db)
    }

    companion object {
        private val TAG = "OfficialArticleDataList"
        @JvmStatic
        fun generateListInfoId(): String {
            return IncrementalDataList.generateListInfoId(OfficialArticle::class.java,
                    OfficialArticleDataList::class.java)
        }
    }
}
