package com.tencent.calvaza.friendservice.domain

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.modelComponent.network.GlobalListInfo

class SuggestedUserList : GlobalListInfo() {
    /**
     * JSON key "wxfris" maps onto data for both reading and writing.
     */
    @get:JSONField(name = "wxfris")
    @set:JSONField(name = "wxfris")
    override var data: List<InviteUser>? = null

    override var updated: List<InviteUser>? = null

    override fun handleData(db: SQLiteDatabase, data: List<*>) {
        // Throws ClassCastException if any element is not an InviteUser.
        data.forEach {
            (it as InviteUser).user?.updateOrReplaceAll(db)
        }
    }
}
