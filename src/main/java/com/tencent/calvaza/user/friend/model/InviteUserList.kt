/*
 * Maps the invite list, read from the JSON key "invite", onto the shared list-info flow; storing
 * it writes each entry's user to the database, and updated entries are never handled.
 */
package com.tencent.calvaza.user.friend.model

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.modelComponent.networkDomain.GlobalListInfo

class InviteUserList : GlobalListInfo<InviteUser>() {
    override var data: List<InviteUser>? = null
        @JSONField(name = "invite")
        get
        @JSONField(name = "invite")
        set

    override var updated: List<InviteUser>? = null

    override fun handleUpdated(db: SQLiteDatabase, updated: List<InviteUser>): Boolean {
        return false
    }

    override fun handleData(db: SQLiteDatabase, data: List<InviteUser>) {
        for (inviteUser in data) {
            // Entries without a user are skipped; only the User row is written, so lastLoginDays
            // is not stored.
            inviteUser.user?.updateOrReplaceAll(db)
        }
    }
}
