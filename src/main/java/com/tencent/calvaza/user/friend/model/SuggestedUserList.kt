/*
 * Holds suggested users, read from the JSON key "wxfris", as InviteUser entries; handleData writes
 * each entry's user to the database, and handleUpdated returns false without touching anything.
 */
package com.tencent.calvaza.user.friend.model

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.modelComponent.networkDomain.GlobalListInfo

/**
 * 推荐微信好友
 */
class SuggestedUserList : GlobalListInfo<InviteUser>() {
    override var data: List<InviteUser>? = null
        @JSONField(name = "wxfris")
        get
        @JSONField(name = "wxfris")
        set

    override var updated: List<InviteUser>? = null

    override fun handleUpdated(db: SQLiteDatabase, updated: List<InviteUser>): Boolean {
        return false
    }

    override fun handleData(db: SQLiteDatabase, data: List<InviteUser>) {
        // Entries whose user is null are passed over.
        for (inviteUser in data) {
            inviteUser.user?.updateOrReplaceAll(db)
        }
    }
}
