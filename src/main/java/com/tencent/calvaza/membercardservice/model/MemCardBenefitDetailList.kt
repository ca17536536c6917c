/*
 * Maps the benefit details response, whose list arrives under the JSON key details, and stores
 * each benefit in the database tagged with its list position and the logged-in account.
 */
package com.tencent.calvaza.membercardservice.model

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.model.domain.CardBenefit
import com.tencent.calvaza.modelComponent.network.IncrementalDataList

class MemCardBenefitDetailList: IncrementalDataList<CardBenefit>() {
    @get:JSONField(name = "details")
    @set:JSONField(name = "details")
    override var data: List<CardBenefit>? = null

    override var updated: List<CardBenefit>? = null

    /**
     * Reads the account vid once before the loop, so every row gets the same value. showIndex
     * keeps the server's order, so the third item gets 2, and updateOrReplace writes each row.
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
