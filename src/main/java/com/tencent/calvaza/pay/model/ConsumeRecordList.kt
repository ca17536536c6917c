/*
 * Saves consume records read from the JSON key "history", first copying nested data onto each
 * item. For a non-empty batch it stores the server's total count in account settings. Then, for
 * each item, it sets the current account id, copies the book fields, links any review pay record,
 * picks a member card and writes the item. An empty batch changes neither the setting nor the
 * database.
 */
package com.tencent.calvaza.pay.model

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.model.domain.GlobalListInfo

class ConsumeRecordList : GlobalListInfo<ConsumeRecordItem>() {
    @JSONField(name = "history")
    override fun getData(): MutableList<ConsumeRecordItem> = super.getData()

    @JSONField(name = "history")
    override fun setData(value: MutableList<ConsumeRecordItem>) {
        super.setData(value)
    }

    override fun handleData(db: SQLiteDatabase, data: List<ConsumeRecordItem>) {
        if (data.isNotEmpty()) {
            AccountSettingManager.getInstance().totalConsumeRecordCount = totalCount
            data.forEach {
                it.accountId = AccountManager.getInstance().currentLoginAccountId
                if (it.book != null) {
                    it.bookId = it.book.bookId
                    it.cover = it.book.cover
                    it.author = it.book.author
                    it.title = it.book.title
                }
                if (it.reviewPayRecord != null) {
                    it.reviewPayRecord.hid = it.hid
                    it.reviewPayRecord.accountId = AccountManager.getInstance().currentLoginAccountId
                }
                // Only these three member types get hisCard: a plain member buy takes memberCard,
                // and a collage buy or refund takes collageCard. hisCard.hid is set next, so for
                // these types the chosen card must not be null.
                if (it.type == ConsumeRecordType.MEMBER_BUY.value || it.type == ConsumeRecordType.MEMBER_COLLAGE_BUY.value || it.type == ConsumeRecordType.MEMBER_COLLAGE_REFUND.value) {//会员消费记录
                    if (it.type == ConsumeRecordType.MEMBER_BUY.value) {
                        it.hisCard = it.memberCard
                    } else {
                        it.hisCard = it.collageCard
                    }
                    it.hisCard.hid = it.hid
                }
                it.updateOrReplaceAll(db)
            }
        }
    }

    override fun handleUpdated(db: SQLiteDatabase, updated: List<ConsumeRecordItem>) = false

    companion object {
        fun generateListInfoId() = GlobalListInfo.generateListInfoId(ConsumeRecordItem::class.java, ConsumeRecordList::class.java)
    }
}
