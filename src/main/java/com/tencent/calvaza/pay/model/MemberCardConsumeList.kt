/*
 * Saves only member-card consume records from a JSON "history" list, using the account id held in
 * the accountId field rather than one read from AccountManager. Each kept item points his at the
 * card that matches its type and gives that card the item's hid before it is written. Items of any
 * other type are skipped. The companion builds the id through IncrementalDataList, not
 * GlobalListInfo.
 */
package com.tencent.calvaza.pay.model

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.membership.model.MemberCardConsumeItem
import com.tencent.calvaza.model.domain.GlobalListInfo
import com.tencent.calvaza.model.domain.IncrementalDataList

class MemberCardConsumeList : GlobalListInfo<MemberCardConsumeItem>() {

    @JSONField(name = "history")
    override fun getData(): MutableList<MemberCardConsumeItem> = super.getData()

    @JSONField(name = "history")
    override fun setData(value: MutableList<MemberCardConsumeItem>) {
        super.setData(value)
    }

    /**
     * Defaults to 0, and saved items get 0 unless it is set before handleData runs.
     */
    var accountId: Int = 0

    override fun handleData(db: SQLiteDatabase, data: List<MemberCardConsumeItem>) {
        if (data.isNotEmpty()) {
            data.forEach {
                if (it.type == ConsumeRecordType.MEMBER_COLLAGE_BUY.value || it.type == ConsumeRecordType.MEMBER_COLLAGE_REFUND.value
                        || it.type == ConsumeRecordType.MEMBER_BUY.value || it.type == ConsumeRecordType.MEMBER_GIFT.value) {//会员消费记录
                    // For example, a MEMBER_GIFT item gets his = giftCard. The !! makes a null
                    // card for the matched type throw instead of being saved.
                    if (it.type == ConsumeRecordType.MEMBER_BUY.value) {
                        it.his = it.memberCard
                        it.memberCard!!.hid = it.hid
                    } else if (it.type == ConsumeRecordType.MEMBER_COLLAGE_BUY.value || it.type == ConsumeRecordType.MEMBER_COLLAGE_REFUND.value) {
                        it.his = it.collageCard
                        it.collageCard!!.hid = it.hid
                    } else if (it.type == ConsumeRecordType.MEMBER_GIFT.value) {
                        it.his = it.giftCard
                        it.giftCard!!.hid = it.hid
                    }
                } else {
                    // 非会员消费记录不保存
                    return@forEach
                }

                it.accountId = accountId
                it.updateOrReplaceAll(db)
            }
        }
    }

    override fun handleUpdated(db: SQLiteDatabase, updated: List<MemberCardConsumeItem>) = false

    companion object {
        fun generateListInfoId() = IncrementalDataList.generateListInfoId(MemberCardConsumeItem::class.java, MemberCardConsumeList::class.java)
    }
}
