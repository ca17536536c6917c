/*
 * Parses an official-article list response and applies it to the local database through the
 * IncrementalDataList hooks. Entries under lists are upserted one by one, removedKeys entries are
 * deleted by key, and a full clear deletes by listType. handleResponse compares the response
 * synckey with the one stored in the list info for this listType to choose a full clear, then
 * defers to the base class, and handleSaveListInfo writes the new synckey back. When listType is
 * null, the clear decision, clearAll and saving the synckey are all skipped.
 */
package com.tencent.calvaza.officialarticleservice.model

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.OfficialArticle
import com.tencent.calvaza.modelComponent.network.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService
import kotlin.jvm.JvmStatic

class OfficialArticleDataList : IncrementalDataList<OfficialArticle>() {

    companion object {

        /**
         * Builds the id from the article class, this class and the type, so each listType keeps
         * its own stored list info.
         */
        @JvmStatic
        fun generateListInfoId(type: Int): String {
            return IncrementalDataList.generateListInfoId(OfficialArticle::class.java, OfficialArticleDataList::class.java, type)
        }
    }

    var listType: Int? = null
    @JSONField(name = "lists")
    override var data: List<OfficialArticle>? = null
    @JSONField(name = "removedKeys")
    override var removed: List<String>? = null
    override var updated: List<OfficialArticle>? = null

    override fun handleData(db: SQLiteDatabase, data: List<OfficialArticle>) {
        data.forEach {
            // Each article writes itself through updateOrReplaceAll with the given db handle.
            it.updateOrReplaceAll(db)
        }
    }

    override fun handleRemoved(db: SQLiteDatabase, removed: List<String>) {
        removed.forEach {
            // Deletion goes through OfficialArticleService by key and does not use the db passed
            // in.
            WRKotlinService.of<OfficialArticleService>().deleteOfficialArticleByKey(it)
        }
    }

    override fun clearAll(db: SQLiteDatabase) {
        listType?.let {
            WRKotlinService.of<OfficialArticleService>().deleteOfficialArticleByType(it)
        }
    }

    override fun handleResponse(db: SQLiteDatabase): Boolean {
        listType?.let { type ->
            if (synckey>0) {
                // Only a positive synckey reaches here: stored 5 and received 7 sets isClearAll
                // true, stored 7 and received 7 sets it false, and synckey 0 leaves it untouched.
                val id = generateListInfoId(type)
                val listInfo = WRKotlinService.of<ListInfoService>().getListInfo(id)
                // A synckey differing from the stored one means the local list is stale
                isClearAll = this.synckey > 0 && listInfo.synckey != this.synckey
            }
        }
        // isClearAll is already decided when the base handling runs.
        return super.handleResponse(db)
    }

    override fun handleSaveListInfo(db: SQLiteDatabase) {
        listType?.let {
            val id = generateListInfoId(it)
            val listInfo = WRKotlinService.of<ListInfoService>().getListInfo(id)
            // Replaces the stored synckey with this response's, so the next handleResponse
            // compares against it.
            listInfo.synckey = this.synckey
            listInfo.updateOrReplace(db)
        }
    }
}
