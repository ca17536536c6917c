/*
 * Stores a user's listened-book list, read from the JSON key "books". Before writing, handleData
 * compares the synckey kept in that user's list-info row with this response's synckey. When they
 * differ, it clears the user's stored list first, so the new books replace it instead of mixing
 * with it.
 */
package com.tencent.calvaza.user.model

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.LectureBook
import com.tencent.calvaza.modelComponent.networkDomain.GlobalListInfo
import com.tencent.calvaza.network.WRKotlinService

/**
 * 用户的听书列表
 */
class UserBookLectureList : GlobalListInfo<LectureBook>() {
    var userVid: String? = null

    override var updated: List<LectureBook>? = null

    override var data: List<LectureBook>? = null
        @JSONField(name = "books")
        get
        @JSONField(name = "books")
        set

    override fun handleUpdated(db: SQLiteDatabase, updated: List<LectureBook>): Boolean {
        return false
    }

    override fun handleData(db: SQLiteDatabase, data: List<LectureBook>) {
        // The list-info row is looked up by this userVid, with "" used when it is null.
        val listInfo = WRKotlinService.of(ListInfoService::class.java)
                .getListInfo(LectureBook::class.java, UserBookLectureList::class.java, userVid ?: "")

        // 同步key不一致时，先清掉本地该用户的听书列表
        if (listInfo.synckey != synckey) {
            WRKotlinService.of(UserService::class.java).removeUserBookLectureList(userVid!!)
        }

        for (lectureBook in data) {
            lectureBook.userVid = userVid
            lectureBook.updateOrReplaceAll(db)
        }
    }
}
