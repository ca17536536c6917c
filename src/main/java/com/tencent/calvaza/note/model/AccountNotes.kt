/*
 * Holds the account-wide notebook list from the notebooks sync and writes it into the local
 * database. When BookList hands over the data, handleData runs a delete on the BookNotesInfo table
 * and then writes each entry. It then copies the no-book review count into account settings if the
 * response carried one. The sync key is kept apart, in a list-info record under one fixed id.
 */
package com.tencent.calvaza.note.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.BookNotesInfo
import com.tencent.calvaza.modelComponent.networkDomain.BookList
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService

class AccountNotes : BookList<BookNotesInfo>() {
    /**
     * -1 means the response set no count, and handleData then leaves the stored account setting as
     * it was.
     */
    var noBookReviewCount = -1
    override var data: List<BookNotesInfo>? = null
    override var updated: List<BookNotesInfo>? = null

    override fun handleData(db: SQLiteDatabase, data: List<BookNotesInfo>) {
        // The delete runs before the loop, so the rows written below are not removed by it.
        db.delete("BookNotesInfo", "", null)
        for (bookNotesInfo in data) {
            bookNotesInfo.updateOrReplaceAll(db)
        }
        if (this.noBookReviewCount != -1) {
            AccountSettingManager.getInstance().noBookNotes = this.noBookReviewCount
        }
    }

    override fun handleSaveListInfo(db: SQLiteDatabase) {
        // The id comes from generateListInfoId with no arguments, so every sync reads and
        // overwrites the same record.
        val listInfo = WRKotlinService.of(ListInfoService::class.java).getListInfo(generateListInfoId())
        listInfo.synckey = this.synckey
        listInfo.updateOrReplace(db)
    }

    companion object {

        /**
         * The id is built from the item class and the list class only; BookmarkList and
         * UserBookReviewList pass extra keys to the same helper.
         */
        fun generateListInfoId(): String {
            return IncrementalDataList.generateListInfoId(BookNotesInfo::class.java, AccountNotes::class.java)
        }
    }
}
