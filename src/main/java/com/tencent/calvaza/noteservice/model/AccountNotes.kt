/*
 * Holds the account-wide notebook list and saves it. handleData runs a delete on the BookNotesInfo
 * table before writing each received BookNotesInfo, so the delete cannot remove rows written in
 * the same call. handleData can also copy a count into account settings. handleSaveListInfo stores
 * the synckey under an id built only from the two classes.
 */
package com.tencent.calvaza.noteservice.model

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.BookNotesInfo
import com.tencent.calvaza.modelComponent.network.BookList
import com.tencent.calvaza.modelComponent.network.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.serviceholder.ServiceHolder

class AccountNotes : BookList<BookNotesInfo>() {

    @set:JSONField(name = "books")
    @get:JSONField(name = "books")
    override var data : List<BookNotesInfo>? = null
    override var updated : List<BookNotesInfo>? = null
    /**
     * -1 means no value. handleData forwards any other value to accountSettingManager.noBookNotes,
     * so a missing field leaves the stored setting unchanged.
     */
    var noBookReviewCount = -1

    override fun handleData(db: SQLiteDatabase, data: List<BookNotesInfo>) {
        db.delete("BookNotesInfo", "", null)
        data.forEach { bookNotesInfo -> bookNotesInfo.updateOrReplaceAll(db) }
        if(noBookReviewCount != -1){
            ServiceHolder.accountSettingManager.noBookNotes = noBookReviewCount
        }
    }

    override fun handleSaveListInfo(db : SQLiteDatabase){
        val listInfo = WRKotlinService.of(ListInfoService::class.java).getListInfo(AccountNotes.generateListInfoId())
        listInfo.synckey = synckey
        listInfo.updateOrReplace(db)
    }

    companion object{
        fun generateListInfoId() : String{
            return IncrementalDataList.generateListInfoId(BookNotesInfo::class.java, AccountNotes::class.java)
        }
    }
}
