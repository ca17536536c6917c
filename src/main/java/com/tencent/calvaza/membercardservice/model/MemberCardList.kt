package com.tencent.calvaza.membercardservice.model

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.membercardservice.domain.MemberCardPromotion
import com.tencent.calvaza.membercardservice.domain.MemberShipCard
import com.tencent.calvaza.modelComponent.network.IncrementalDataList

class MemberCardList: IncrementalDataList<MemberShipCard>() {

    private var data: List<MemberShipCard>? = null
    private var updated: List<MemberShipCard>? = null
    /**
     * Mapped from the "promoItem" key; stays null when the response lacks it.
     */
    @JSONField(name = "promoItem")
    var promotion: MemberCardPromotion? = null

    @JSONField(name = "items")
    override fun getData(): List<MemberShipCard>? {
        return data
    }

    @JSONField(name = "items")
    override fun setData(data: List<MemberShipCard>?) {
        this.data = data
    }

    override fun getUpdated(): List<MemberShipCard>? {
        return updated
    }

    override fun setUpdated(updated: List<MemberShipCard>?) {
        this.updated = updated
    }

    /**
     * showIndex keeps the server order. No account vid is set here, unlike the benefit list, and
     * each card is written with updateOrReplaceAll.
     */
    override fun handleData(db: SQLiteDatabase, datas: List<MemberShipCard>) {
        datas.forEachIndexed { index, memberShipCard -> memberShipCard.apply {
            showIndex = index
            updateOrReplaceAll(db)
        } }
    }
}
