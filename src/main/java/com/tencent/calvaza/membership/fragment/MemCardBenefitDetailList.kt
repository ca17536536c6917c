/*
 * Maps the JSON key details to a list of card benefits. handleData writes each benefit to the
 * database, tagged with its list position and the current login account vid. handleUpdated returns
 * false and handleSaveListInfo does nothing.
 */
package com.tencent.calvaza.membership.fragment

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.model.domain.CardBenefit
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList

class MemCardBenefitDetailList : IncrementalDataList<CardBenefit>() {

    @get:JSONField(name = "details")
    @set:JSONField(name = "details")
    override var data: List<CardBenefit>? = null

    override var updated: List<CardBenefit>? = null

    override fun handleData(db: SQLiteDatabase, datas: List<CardBenefit>) {
        // The vid is read once before the loop, so the whole batch is stored under one account.
        val vId = AccountManager.getInstance().currentLoginAccountVid
        datas.forEachIndexed { index, it ->
            it.showIndex = index
            it.accountvid = vId
            it.updateOrReplace(db)
        }
    }

    override fun handleUpdated(db: SQLiteDatabase, updated: List<CardBenefit>): Boolean {
        return false
    }

    override fun handleSaveListInfo(db: SQLiteDatabase) {
    }
}
