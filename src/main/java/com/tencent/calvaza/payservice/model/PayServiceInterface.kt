/*
 * Declares the pay-service operations: account balance lookups, buying books and chapters, marking
 * chapters paid or unpaid, and claiming free, limited-free and gift membership benefits. Most
 * operations return rx Observables, so callers get results by subscribing. The exceptions are
 * handlePriceChangedError, isNormalBookPaid and the two update methods, which return directly. It
 * also declares Cursor extension helpers for walking query results.
 */
package com.tencent.calvaza.payservice.model

import android.content.Context
import android.database.Cursor
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.payservice.domain.AccountBalance
import com.tencent.calvaza.payservice.domain.AutoBuyType
import com.tencent.calvaza.payservice.domain.BuyBookOrChapterResult
import com.tencent.calvaza.payservice.domain.ExchangeItems
import com.tencent.calvaza.payservice.domain.InfiniteResult
import com.tencent.calvaza.pay.model.PayOperation
import com.tencent.calvaza.payservice.domain.QueryGiftMemberCardResult
import com.tencent.calvaza.payservice.domain.ReceiveGiftMemberCardResult
import moai.rx.ObservableResult
import com.trello.rxlifecycle.LifecycleProvider
import com.trello.rxlifecycle.android.FragmentEvent
import retrofit2.HttpException
import rx.Observable

interface PayServiceInterface {
    /**
     * NO_SNAPSHOT and SNAPSHOT are the values accepted by the noSnapshot parameters below, and
     * SNAPSHOT is their default.
     */
    val NO_SNAPSHOT: Int
    val SNAPSHOT: Int

    fun resendOfflinePayFreeBook()
    /**
     * Kotlin does not let overriding implementations redeclare these default arguments. Callers
     * that omit noSnapshot always get SNAPSHOT.
     */
    fun getAccountBalance(noSnapshot: Int = SNAPSHOT): Observable<ObservableResult<AccountBalance>>
    fun syncAccountBalance(noSnapshot: Int = SNAPSHOT): Observable<Double>
    /**
     * Turns an HttpException into a PayOperation synchronously, unlike the Observable-based buy
     * methods.
     */
    fun handlePriceChangedError(book: Book, error: HttpException): PayOperation
    fun handleBuyBook(context: Context, book: Book, cpName: String = ""): Observable<PayOperation>
    /**
     * The chapters are passed as one String. updateChapterPaid, by contrast, takes an IntArray of
     * chapter uids and updateChapterUnPaid takes a single uid.
     */
    fun handleBuyChapters(context: Context, bookId: String, autoBuyType: AutoBuyType, chapters: String, totalPrice: Float, isMCard: Boolean): Observable<PayOperation>
    fun buyBook(book: Book, cpName: String, addToShelf :Boolean): Observable<BuyBookOrChapterResult>
    fun autoBuyFreeChapters(bookId: String, chapters: List<Chapter>, autobuy: Int): Observable<Boolean>
    fun buyChapterByCoupon(bookId: String, chapterIds: String): Observable<PayOperation>
    fun updateChapterPaid(bookId: String, chapterUids: IntArray)
    fun updateChapterUnPaid(bookId: String, chapterUid: Int)
    fun isNormalBookPaid(bookId: String): Boolean
    /**
     * These are member extensions, so a caller can use them only with a PayServiceInterface
     * instance in scope as the dispatch receiver.
     */
    fun Cursor.loopIndex(block: (Int) -> Unit)
    fun Cursor.loop(block: () -> Unit)
    fun Cursor.moveToFirst(block: () -> Unit)
    fun Cursor.moveAndLoop(block: (Cursor) -> Unit)
    fun loadDepositAmounts(): Observable<Boolean>

    fun newQueryInfinite(action: String, from: String): Observable<InfiniteResult>
    fun newReceiveInfinite(action: String, from: String): Observable<Int>
    fun obtainLimitFree(): Observable<Int>
    fun checkAddLimitFreeBookPushTips(fragment: LifecycleProvider<FragmentEvent>, book: Book?)

    fun noCostObtainBook(bookId: String): Observable<Boolean>

    fun receiveInfinite(bitmapId: String, type: String, source: String): Observable<Boolean>

    fun queryGiftMemberCard(source: String, mac: String): Observable<QueryGiftMemberCardResult>

    fun receiveGiftMemberCard(source: String, mac: String): Observable<ReceiveGiftMemberCardResult>

    fun queryFreeCardExchangeMemberCard(): Observable<ExchangeItems>
}
