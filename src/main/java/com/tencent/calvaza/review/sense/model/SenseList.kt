/*
 * Holds a server chapter list read from the JSON key "hotTopics", together with a name and an
 * update time, and writes it to the local database. handleData first clears the local sense list
 * through SenseService and then stores each chapter. handleUpdated ignores incremental updates and
 * returns false.
 */
package com.tencent.calvaza.review.sense.model

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.model.domain.SenseChapter
import com.tencent.calvaza.modelComponent.networkDomain.GlobalListInfo
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService

import kotlin.jvm.JvmStatic

class SenseList: GlobalListInfo<SenseChapter>() {
    @get:JSONField(name = "hotTopics")
    @set:JSONField(name = "hotTopics")
    override var data: List<SenseChapter>? = null
    override var updated: List<SenseChapter>? = null

    var name: String? = null
    var updateTime: Long = 0

    override fun handleData(db: SQLiteDatabase, data: List<SenseChapter>) {
        WRKotlinService.of(SenseService::class.java).deleteLocalSenseList()
        data.forEachIndexed { index, senseChapter ->
            senseChapter.name = name
            // updateTime is multiplied by 1000, so 5 becomes 5000.
            senseChapter.newUpdateTime = updateTime * 1000
            // The index keeps the server order, so the first chapter gets seq 0.
            senseChapter.seq = index
            senseChapter.updateOrReplace(db)
        }
    }

    override fun handleUpdated(db: SQLiteDatabase, updated: List<SenseChapter>): Boolean {
        return false
    }

    companion object {
        @JvmStatic
        fun generateListInfoId(): String {
            return IncrementalDataList.generateListInfoId(SenseChapter::class.java, SenseList::class.java)
        }
    }
}
