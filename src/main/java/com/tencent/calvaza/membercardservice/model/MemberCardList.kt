/*
 * Maps the card items response, reading the cards from the JSON key items and an optional
 * promotion from promoItem, and saves each card with its list position.
 */
package com.tencent.calvaza.membercardservice.model

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.membercardservice.domain.MemberCardPromotion
import com.tencent.calvaza.membercardservice.domain.MemberShipCard
import com.tencent.calvaza.modelComponent.network.IncrementalDataList

class MemberCardList: IncrementalDataList<MemberShipCard>() {

    @get:JSONField(name = "items")
    @set:JSONField(name = "items")
    override var data: List<MemberShipCard>? = null

    override var updated: List<MemberShipCard>? = null

    /**
     * Stays null when the response has no promoItem.
     */
    @JSONField(name = "promoItem")
    var promotion: MemberCardPromotion? = null

    /**
     * Sets no account id, unlike the benefit list. Each card gets its zero-based position as
     * showIndex and is saved through updateOrReplaceAll.
     */
    override fun handleData(db: SQLiteDatabase, datas: List<MemberShipCard>) {
        datas.forEachIndexed { index, memberShipCard -> memberShipCard.apply {
            showIndex = index
            updateOrReplaceAll(db)
        } }
    }
}
