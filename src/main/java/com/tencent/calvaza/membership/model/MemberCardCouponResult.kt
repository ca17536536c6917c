/*
 * A coupon list response whose entries arrive under the JSON key "items". handleData stores every
 * coupon not marked expired in the database, first flattening its productIds into suitProductIds.
 * Updated entries are ignored.
 */
package com.tencent.calvaza.membership.model

import com.alibaba.fastjson.annotation.JSONField
import com.google.common.base.Joiner
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.modelComponent.networkDomain.GlobalListInfo
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList

class MemberCardCouponResult: GlobalListInfo<CouponItem>() {
    companion object {
        @JvmStatic
        fun generateListInfoId(): String = IncrementalDataList.generateListInfoId(CouponItem::class.java, MemberCardCouponResult::class.java)
    }

    @get:JSONField(name = "items")
    @set:JSONField(name = "items")
    override var data: List<CouponItem>? = null

    override var updated: List<CouponItem>? = null

    /**
     * The getter always returns the generated id, whatever was set; the setter only forwards the
     * value to super.
     */
    override var listInfoId: String?
        get() = generateListInfoId()
        set(value) {
            super.listInfoId = value
        }

    override fun handleData(db: SQLiteDatabase, data: List<CouponItem>) {
        if (data.isEmpty()) {
            return
        }

        for (index in 0 until data.size) {
            // Only isExpired == 1 is skipped; any other value is stored. For example, productIds
            // ["a","b"] becomes "a,b".
            if (data[index].isExpired != 1 /*未过期*/) {
                data[index].suitProductIds = Joiner.on(",").join(data[index].productIds)

                data[index].updateOrReplace(db)
            }
        }
    }

    override fun handleUpdated(db: SQLiteDatabase, updated: List<CouponItem>): Boolean {
        // Returns false without writing anything to the database.
        return false
    }


}
