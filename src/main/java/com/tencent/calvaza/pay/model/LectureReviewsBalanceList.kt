/*
 * Holds lecture review balances parsed from JSON "reviews", plus myzy, gift balance, balance and
 * price. Updated entries are ignored, and handleSaveListInfo writes nothing to list info.
 */
package com.tencent.calvaza.pay.model

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList

class LectureReviewsBalanceList : IncrementalDataList<LectureBalance>() {
    override var updated: List<LectureBalance>? = null
    @set:JSONField(name = "reviews")
    @get:JSONField(name = "reviews")
    override var data: List<LectureBalance>? = null
    var myzy: Int = 0
    var giftBalance: Int = 0
    var balance: Int = 0
    /**
     * Stays -1 unless the parsed response sets a price.
     */
    var price: Float = -1f

    override fun handleUpdated(db: SQLiteDatabase, updated: List<LectureBalance>): Boolean = false

    override fun handleSaveListInfo(db: SQLiteDatabase) {

    }
}
