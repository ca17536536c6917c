/*
 * Fetches a gift detail from the network, saves it to the local database and rebuilds it from the
 * stored rows. loadGiftDetail calls the delegated ViewDetail, stamps the gift id onto the detail,
 * saves it, and reads it back with getGiftDetailFromDB. That read resolves the book through the
 * shared getBookById function and fills status, receivers and refund with one query each. The two
 * delete methods remove the Promote row whose id Promote.generateId derives from a key.
 */
package com.tencent.calvaza.giftservice

import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.PresentDetail
import com.tencent.calvaza.model.domain.PresentReceiveInfo
import com.tencent.calvaza.model.domain.PresentRefund
import com.tencent.calvaza.model.domain.PresentStatus
import com.tencent.calvaza.model.domain.Promote
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService

import rx.Observable

class GiftService(impl: BaseGiftService) : CalvaZaKotlinService(), BaseGiftService by impl, GiftServiceInterface {
    companion object {
        // Looks up a book by its id; replaced through GiftServiceModule.init
        var getBookById: (Int) -> Book? = { _ -> null }

        private val sqlGetGiftDetail = "SELECT "+PresentDetail.getAllQueryFields()+" FROM PresentDetail WHERE pid=?"

        /**
         * Joins on the sender, so a status whose sender has no User row is not found.
         */
        private val sqlGetGiftStatus = "SELECT "+ PresentStatus.getAllQueryFields()+","+ User.getAllQueryFields()+ " FROM PresentStatus,User WHERE PresentStatus.giftId=? AND PresentStatus.sender=User.id"

        /**
         * Newest receipts come first. The inner join drops any receipt row that has no matching
         * User.
         */
        private val sqlGetGiftReceiveInfo = "SELECT "+PresentReceiveInfo.getAllQueryFields()+","+User.getAllQueryFields()+" FROM PresentReceiveInfo INNER JOIN User on PresentReceiveInfo.user = User.id WHERE pid=? ORDER BY time DESC"

        private val sqlGetGiftHistoryRefund = "select "+PresentRefund.getAllQueryFields()+" from PresentRefund where giftId=?"

        private val sqlDeletePromoteById = "DELETE FROM Promote WHERE id=?"
    }

    /**
     * Reads only the first refund row for the gift, or returns null when there is none.
     */
    private fun getGiftHistoryRefund(giftId: String) : PresentRefund? {
        val db = this.readableDatabase
        val cursor = db.rawQuery(sqlGetGiftHistoryRefund, arrayOf(giftId))
        var refund: PresentRefund? = null
        cursor?.use {
            if (it.moveToFirst()) {
                refund = PresentRefund()
                refund?.convertFrom(it)
            }
        }
        return refund
    }

    /**
     * Builds one receive info per row, with a User parsed from the same cursor row. Returns an
     * empty list when no rows match.
     */
    private fun getGiftReceiveInfo(giftId : String) : List<PresentReceiveInfo>{
        val list = ArrayList<PresentReceiveInfo>()
        val db = this.readableDatabase
        val cursor = db.rawQuery(sqlGetGiftReceiveInfo, arrayOf(giftId))
        cursor?.use {
            if (it.moveToFirst()) {
                do {
                    val receiveInfo = PresentReceiveInfo().apply { convertFrom(it) }
                    val user = User().apply { convertFrom(it) }
                    receiveInfo.user = user
                    list.add(receiveInfo)
                } while (it.moveToNext())
            }
        }
        return list
    }

    /**
     * Converts only the first matching row. Returns null when there is no row.
     */
    private fun getGiftStatus(giftId: String) : PresentStatus?{
        val db = this.readableDatabase
        val cursor = db.rawQuery(sqlGetGiftStatus, arrayOf(giftId))
        var status: PresentStatus? = null
        cursor?.use {
            if (it.moveToFirst()) {
                status = PresentStatus()
                status?.convertFrom(it)
            }
        }
        return status
    }

    /**
     * Receivers and the refund take the detail's pid, so the later queries by pid and giftId can
     * find them. A null detail writes nothing.
     */
    private fun saveGiftDetail(giftDetail : PresentDetail?){
        if (null!=giftDetail){
            giftDetail.receiver?.forEach {
                it.pid = giftDetail.pid
            }
            giftDetail.refund?.giftId = giftDetail.pid
            giftDetail.updateOrReplaceAll(this.writableDatabase)
        }
    }

    /**
     * Mobile sync uses the fixed key "mobilesync"; deletePromoteByBookId uses the book id as the
     * key.
     */
    override fun deleteMobileSyncPromote() {
        writableDatabase.execSQL(sqlDeletePromoteById, arrayOf(Promote.generateId("mobilesync").toString()))
    }

    override fun deletePromoteByBookId(bookId: String) {
        writableDatabase.execSQL(sqlDeletePromoteById, arrayOf(Promote.generateId(bookId).toString()))
    }

    /**
     * Returns null when no detail row matches or the row has no book column. Only the book column
     * of this row is read; the other fields come from their own tables.
     */
    override fun getGiftDetailFromDB(giftId: String) : PresentDetail?{
        val db = this.readableDatabase
        val cursor = db.rawQuery(sqlGetGiftDetail, arrayOf(giftId))
        cursor?.let {
            it.use {
                if (it.moveToFirst()) {
                    // Looks up the column "PresentDetail_book", which is the dotted name with its
                    // dot turned into an underscore.
                    val bookColumnIndex = it.getColumnIndex("PresentDetail.book".replace(".", "_"))
                    var bookId = -1
                    if (bookColumnIndex > -1) {
                        bookId = it.getInt(bookColumnIndex)
                    } else {
                        // Returning from inside use still closes the cursor.
                        return null
                    }
                    return PresentDetail().apply {
                        book = getBookById.invoke(bookId)
                        gift = getGiftStatus(giftId)
                        receiver = getGiftReceiveInfo(giftId)
                        refund = getGiftHistoryRefund(giftId)
                    }
                }
            }
        }
        return null
    }

    /**
     * Emits the reloaded detail rather than the network one, so the value is null when the stored
     * row cannot be read back.
     */
    override fun loadGiftDetail(giftId: String) : Observable<PresentDetail> {
        return ViewDetail(giftId).map {
            // This is set before saving because saveGiftDetail copies pid onto the receivers and
            // the refund.
            it.pid = giftId
            saveGiftDetail(it)
            getGiftDetailFromDB(giftId)
        }
    }
}
