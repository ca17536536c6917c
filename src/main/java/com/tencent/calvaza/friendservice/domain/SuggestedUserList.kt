/*
 * Maps the JSON key wxfris onto the list data, and handleData writes each entry's user through
 * updateOrReplaceAll.
 */
package com.tencent.calvaza.friendservice.domain

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.modelComponent.network.GlobalListInfo

class SuggestedUserList : GlobalListInfo<InviteUser>() {
    @get:JSONField(name = "wxfris")
    @set:JSONField(name = "wxfris")
    override var data: List<InviteUser>? = null

    override var updated: List<InviteUser>? = null

    override fun handleData(db: SQLiteDatabase, data: List<InviteUser>) {
        data.forEach {
            // Entries whose user is null are skipped.
            it.user?.updateOrReplaceAll(db)
        }
    }
}
