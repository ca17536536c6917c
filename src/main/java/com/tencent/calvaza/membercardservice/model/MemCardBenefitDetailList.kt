package com.tencent.calvaza.membercardservice.model

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.model.domain.CardBenefit
import com.tencent.calvaza.modelComponent.network.IncrementalDataList

class MemCardBenefitDetailList: IncrementalDataList<CardBenefit>() {
    private var data: List<CardBenefit>? = null
    private var updated: List<CardBenefit>? = null

    /**
     * The getter and setter share the "details" key, so fastjson reads and writes the same field.
     */
    @JSONField(name = "details")
    override fun getData(): List<CardBenefit>? {
        return data
    }

    @JSONField(name = "details")
    override fun setData(data: List<CardBenefit>?) {
        this.data = data
    }

    override fun getUpdated(): List<CardBenefit>? {
        return updated
    }

    override fun setUpdated(updated: List<CardBenefit>?) {
        this.updated = updated
    }

    /**
     * showIndex keeps the server order. Every row gets the vid read once before the loop, and an
     * empty list writes nothing.
     */
    override fun handleData(db: SQLiteDatabase, datas: List<CardBenefit>) {
        val currentLoginAccountVid = AccountManager.instance.currentLoginAccountVid
        datas.forEachIndexed { index, cardBenefit -> cardBenefit.apply {
            showIndex = index
            accountvid = currentLoginAccountVid
            updateOrReplace(db)
        } }
    }

}
