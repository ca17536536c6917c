/*
 * Gift operations: every BaseGiftService request is forwarded to the injected implementation, and
 * local SQLite caching is added for gift details, promotes and gift history. Gift details take a
 * fixed path: fetch from the server, stamp the gift id, write it to several tables, then rebuild
 * it from those tables with one query per part. The history sync reads a stored synckey, fetches
 * changes since that key, lets the response write itself to the database, and then counts the
 * account's stored rows. Sending a gift or buying one emits only the new giftId from the server's
 * result.
 */
package com.tencent.calvaza.gift.model

import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.model.CalvaZaKotlinService
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.PresentDetail
import com.tencent.calvaza.model.domain.SendGiftResult
import com.tencent.calvaza.model.domain.PresentReceiveInfo
import com.tencent.calvaza.model.domain.PresentRefund
import com.tencent.calvaza.model.domain.PresentStatus
import com.tencent.calvaza.model.domain.Promote
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.pay.model.PayService
import com.tencent.calvaza.pay.model.RedPacket
import com.tencent.calvaza.storeSearch.model.PromoBookList
import com.tencent.calvaza.storeSearch.model.StoreSearchService

import retrofit2.HttpException
import retrofit2.http.GET
import retrofit2.http.Query

import rx.Observable

/**
 * Kotlin delegation (`by impl`) forwards every BaseGiftService method to impl unless this class
 * overrides it, so the wrappers below reach the network through impl.
 */
class GiftService(private val impl: BaseGiftService): CalvaZaKotlinService(), BaseGiftService by impl
{
    // An error from the promo list request becomes an empty stream, so subscribers see completion
    // with no list rather than an error.
    fun getPromoBookList(): Observable<List<Book>> {
        return WRKotlinService.of(StoreSearchService::class.java)
                .getZYDYPromoList("zydy")
                .onErrorResumeNext(Observable.empty<PromoBookList>())
                .map { it.books }

    }

    // The detail is saved and then read back, so what is emitted is the stored version and can be
    // null if no PresentDetail row has this pid. The pid must be set before saving, because
    // saveGiftDetail copies it onto the receivers and the refund.
    fun loadGiftDetail(giftId: String): Observable<PresentDetail?> {
        return ViewDetail(giftId)
                .map { it.apply { pid = giftId } }
                .map { it.also { saveGiftDetail(it)} }
                .map { it.let { getGiftDetailFromDB(giftId) } }
    }

    // Only the book id is taken from the PresentDetail row; the book comes from BookService, and
    // the other parts are rebuilt from their own tables. A missing row gives null.
    fun getGiftDetailFromDB(giftId: String): PresentDetail? {
        return readableDatabase.rawQuery(sqlGetGiftDetail, arrayOf(giftId))?.use {cursor ->
            if(!cursor.moveToFirst()){
                return null
            }
            // 列名中的 "." 在结果集中为 "_"
            val book = cursor.getInt(cursor.getColumnIndex("PresentDetail.book".replace(".","_")))
            // Each part is loaded by its own query keyed on giftId. A gift with no receivers
            // therefore gets an empty list, and one with no status or refund gets null for that
            // part.
            return PresentDetail().apply {
                this.book = of(BookService::class.java).getBookById(book)
                this.gift = getGiftStatus(giftId)
                this.receiver = getGiftReceiveInfo(giftId)
                this.refund = getGiftHistoryRefund(giftId)
            }
        }
    }

    // The WHERE clause joins on sender, so a status whose sender has no User row is not found and
    // gives null.
    private fun getGiftStatus(giftId: String): PresentStatus? {
        return readableDatabase.rawQuery(sqlGetGiftStatus, arrayOf(giftId))?.use {cursor1 ->
            if(cursor1.moveToFirst()){
                PresentStatus().apply {
                    convertFrom(cursor1)
                }
            }
            else{
                null
            }
        }
    }

    // The result is never null and is ordered newest first by time. The query selects both column
    // sets, so each row is read twice: once into the receive info and once into its User.
    private fun getGiftReceiveInfo(giftId: String): MutableList<PresentReceiveInfo>{
        val giftList = mutableListOf<PresentReceiveInfo>()
        readableDatabase.rawQuery(sqlGetGiftReceiveInfo, arrayOf(giftId))?.use {cursor2 ->
            if(cursor2.moveToFirst()){
                do{
                    giftList.add(PresentReceiveInfo().apply {
                        convertFrom(cursor2)
                        user = User().apply {
                            convertFrom(cursor2)
                        }
                    })
                }while (cursor2.moveToNext())
            }
        }
        return giftList
    }

    private fun getGiftHistoryRefund(giftId: String): PresentRefund? {
        return readableDatabase.rawQuery(sqlGetGiftHistoryRefund, arrayOf(giftId))?.use {cursor3 ->
            if(cursor3.moveToFirst()){
                PresentRefund().apply { convertFrom(cursor3) }

            }
            else{
                null
            }
        }
    }

    // A null detail is ignored. Receivers and the refund get the gift's pid so that the pid and
    // giftId lookups above find them later. A receiver list of null is skipped.
    internal fun saveGiftDetail(giftDetail: PresentDetail?) {
        if(null != giftDetail){
            giftDetail.receiver?.run {
                forEach {
                    it.pid = giftDetail.pid
                }
            }

            if(null != giftDetail.refund){
                giftDetail.refund.giftId = giftDetail.pid
            }

            giftDetail.updateOrReplaceAll(writableDatabase)
        }
    }

    fun getPromoteByBookId(bookId: String): Promote? {
        return getPromote(bookId);
    }

    fun getMobileSyncPromote(): Promote? {
        return getPromote("mobilesync")
    }

    // Book ids and the "mobilesync" key share one id space through Promote.generateId. Only the
    // first matching row is used, and no match gives null.
    private fun getPromote(id: String): Promote?{
        readableDatabase.rawQuery(sqlGetPromoteById, arrayOf(Promote.generateId(id).toString()))?.use {cursor ->
            if(cursor.moveToFirst()){
                return Promote().apply { convertFrom(cursor) }
            }
        }
        return null
    }


    /** This account's sent gifts, latest first, each row with its book joined in. */
    val bookGiftHistoryCursor: android.database.Cursor
        get() = readableDatabase.rawQuery(sqlGetGiftHistory,
                arrayOf(com.tencent.calvaza.account.AccountManager.getInstance().currentLoginAccountId.toString()))

    fun deleteMobileSyncPromote() {
        writableDatabase.execSQL(sqlDeletePromoteById, arrayOf(Promote.generateId("mobilesync").toString()))

    }

    fun deletePromoteByBookId(bookId: String) {
        writableDatabase.execSQL(sqlDeletePromoteById, arrayOf(Promote.generateId(bookId).toString()))
    }

    /**
     * Makes a gift of the book with no payment; emits the new giftId.
     */
    fun present(book: Book, msg: String, audioId: String, duration: Int, type: GiftType): Observable<String> {
        // The gift type travels as its numeric code from value().
        return Present(book.bookId, msg, audioId, duration, type.value()).map { it.giftId }
    }

    /**
     * Buys count copies of the book as a gift at the given total price; emits the new giftId.
     */
    fun buyGift(book: Book, msg: String, audioId: String, duration: Int, count: Int, price: Double, source: String): Observable<String> {
        return BuyGift(book.bookId, msg, audioId, duration, count, price, source).map { it.giftId }
    }

    fun getPacketSendId(bookId: String, type: Int): Observable<SendGiftResult> {
        return PacketSendId(bookId, type)
    }

    fun packetReceive(packetId: String): Observable<RedPacket> {
        return PacketReceive(packetId)
    }

    fun loadGiftDefaultMsg(bookId: String): Observable<GiftDefaultMsg> {
        return GiftDefaultMsg(bookId)
    }

    /**
     * A free gift that failed because the book's price changed (-2281): the new price is stored
     * on the book (PayService.handlePriceChangedError) and, when only the price changed, the
     * handler gets it so the page renders again. Other errors are left to the caller.
     */
    fun handleSendFreeGiftError(book: Book, error: Throwable, priceChangeHandler: (Float) -> Unit) {
        // Only an HttpException with code -2281 is handled here; every other error returns without
        // any action.
        if (error is HttpException && error.errorCode == -2281) {
            val operation = WRKotlinService.of(PayService::class.java).handlePriceChangedError(book, error)
            // When isNeedRefresh is false, the price is still updated on the book but the handler
            // is not called.
            if (operation.isNeedRefresh) {
                priceChangeHandler(book.price)
            }
        }
    }

    /**
     * Syncs this account's gift history from the stored synckey and emits how many gifts are
     * stored for the account.
     */
    fun loadBookGiftHistories(): Observable<Int> {
        // The response is tagged with the same listInfoId the synckey was read under before
        // handleResponse writes it.
        val listInfoId = PresentHistoryList.generateListInfoId()
        return WRKotlinService.of(ListInfoService::class.java).getSynckeyNotNegative(listInfoId)
                .flatMap { SyncBookGiftHistories(it) }
                .map {
                    it.listInfoId = listInfoId
                    it.handleResponse(writableDatabase)
                    // The count is read after the write, so it includes the rows just synced. It
                    // counts all stored rows for the current account, not only new ones.
                    bookGiftHistoryCount
                }
    }

    // The value is 0 if the query returns no cursor or no row.
    private val bookGiftHistoryCount: Int
        get() = readableDatabase.rawQuery(sqlGetGiftHistoryCount,
                arrayOf(com.tencent.calvaza.account.AccountManager.getInstance().currentLoginAccountId.toString()))?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getInt(0) else 0
        } ?: 0

    /**
     * The gift was opened: its history row is no longer unread.
     */
    fun markGiftHistoryRead(giftId: String) {
        // An unknown giftId changes no row and raises no error.
        writableDatabase.execSQL(sqlMarkGiftHistoryRead, arrayOf(giftId))
    }

    // This explicit override still forwards to impl, so it behaves like the delegated version.
    @GET("/gift/detail")
    override fun ViewDetail(@Query("giftId") giftId: String): Observable<PresentDetail> {
        return impl.ViewDetail(giftId)
    }

    // These SQL strings are built once, when the companion object is initialised. Each takes its
    // values through ? bindings.
    companion object{
        private val sqlGetGiftDetail = "SELECT " + PresentDetail.getAllQueryFields() + " FROM PresentDetail WHERE pid=?"
        private val sqlGetGiftStatus = "SELECT " + PresentStatus.getAllQueryFields() + "," + User.getAllQueryFields()+
                " FROM PresentStatus,User WHERE PresentStatus.giftId=? AND PresentStatus.sender=User.id"

        private val sqlGetGiftReceiveInfo = "SELECT " + PresentReceiveInfo.getAllQueryFields() + "," +
                User.getAllQueryFields() + " FROM PresentReceiveInfo " +
                "INNER JOIN User on PresentReceiveInfo.user = User.id " +
                "WHERE pid=? ORDER BY time DESC"

        private val sqlGetGiftHistoryRefund = "select " +
                PresentRefund.getAllQueryFields() + " from PresentRefund where giftId=?"
        private val sqlGetPromoteById = "SELECT " + Promote.getAllQueryFields() + " FROM Promote WHERE id=?"

        private var sqlDeletePromoteById = "DELETE FROM Promote WHERE id=?"

        /**
         * The count is scoped to one account, which is bound as a string.
         */
        private val sqlGetGiftHistoryCount = "SELECT COUNT(*) FROM PresentHistory WHERE PresentHistory.accountId = ?"

        private val sqlMarkGiftHistoryRead = "UPDATE PresentHistory SET unread = 0 WHERE giftId = ?"

        /**
         * Newest gifts come first, ordered by begTime.
         */
        private val sqlGetGiftHistory = "SELECT " + com.tencent.calvaza.model.domain.PresentHistory.getAllQueryFields() + "," +
                Book.getAllQueryFields() + " FROM PresentHistory LEFT JOIN Book ON PresentHistory.book = Book.id" +
                " WHERE PresentHistory.accountId = ? ORDER BY PresentHistory.begTime DESC"

    }

}
