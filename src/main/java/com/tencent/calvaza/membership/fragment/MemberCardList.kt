/*
 * Maps the JSON key items to a list of membership cards, and promoItem to an optional promotion
 * that has a private setter. handleData saves each card with its list position; updated entries
 * and list info are left unhandled.
 */
package com.tencent.calvaza.membership.fragment

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList

class MemberCardList : IncrementalDataList<MemberShipCard>() {

    @get:JSONField(name = "items")
    @set:JSONField(name = "items")
    override var data: List<MemberShipCard>? = null

    @JSONField(name = "promoItem")
    var promotion: MemberCardPromotion? = null
        private set

    override var updated: List<MemberShipCard>? = null

    override fun handleData(db: SQLiteDatabase, data: List<MemberShipCard>) {
        data.forEachIndexed { index, it ->
            it.showIndex = index
            it.updateOrReplaceAll(db)
        }

    }

    override fun handleUpdated(db: SQLiteDatabase, updated: List<MemberShipCard>): Boolean {
        return false
    }

    override fun handleSaveListInfo(db: SQLiteDatabase) {
    }

}
