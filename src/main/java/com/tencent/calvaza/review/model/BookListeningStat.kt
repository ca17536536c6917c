/*
 * Holds a book's listener list and listener count alongside an incremental user list, whose data
 * is read from and written to the JSON key recommendUsers.
 */
package com.tencent.calvaza.review.model

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.model.domain.BookRelatedUser
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList

class BookListeningStat : IncrementalDataList<User>() {

    var listenUsers: List<BookRelatedUser> = ArrayList()
    var listenCount = 0

    @get:JSONField(name = "recommendUsers")
    @set:JSONField(name = "recommendUsers")
    override var data: List<User>? = null
    override var updated: List<User>? = null

    /**
     * This save hook and the update hook below do nothing, and handleUpdated always returns false.
     */
    override fun handleSaveListInfo(db: SQLiteDatabase) {

    }
    override fun handleUpdated(db: SQLiteDatabase, updated: List<User>): Boolean {
        return false
    }
}
