/*
 * Declares the member card operations MemberCardService offers: syncs that load remote data, store
 * it and return RxJava Observables, plus synchronous reads and deletes on the local card, benefit
 * and red-dot tables.
 */
package com.tencent.calvaza.membercardservice.model

import android.database.Cursor

import com.tencent.calvaza.membercardservice.domain.MemberCardInfo
import com.tencent.calvaza.membercardservice.domain.MemberCardPromotion
import com.tencent.calvaza.membercardservice.domain.MemberShipCard
import com.tencent.calvaza.model.domain.CardBenefit

import rx.Observable

interface MemberCardServiceInterface {
    fun syncMemberCard(source: String): Observable<MemberCardInfo>

    fun syncMemberCardInfo(): Observable<MutableList<MemberShipCard>>

    fun syncMemberCardInfos(): Observable<Boolean>

    fun loadMemberInfoAndSummary(): Observable<MemberCardInfo>

    fun loadMemberInfoAndSummary(snapshot: Int): Observable<MemberCardInfo>

    fun syncMemCardBenefits(): Observable<Boolean>

    /**
     * True when any collage red dot for the current account has a changed state.
     */
    fun hasCollageCardStateChanged(): Boolean

    fun getCollageIdsHasRedDot(): MutableList<String>

    fun getLocalMemberCard(): MutableList<MemberShipCard>

    fun getLocalCardBenefits(): List<CardBenefit>

    fun removeCollageRedDots(collageIds: MutableList<String>)

    fun getPromotion(): MemberCardPromotion?

    fun getLocalMemberCard(productId: String): MemberShipCard?

    fun getNetworkMemberShipInfo(): Observable<MemberCardInfo>

    fun getLocalMemberCardInfo(productId: String): Observable<MemberShipCard>

    /**
     * syncMemberCard and loadMemberInfoAndSummary both lead here; source is logged and snapshot is
     * passed on to the summary load.
     */
    fun syncMemberCardSummary(source: String, snapshot: Int): Observable<MemberCardInfo>

    // Cursor helpers, implemented once by CalvaZaKotlinService (the base of MemberCardService):
    // loop and loopIndex run block from the current row on, moveAndLoop from the first row,
    // moveToFirst once when there is a first row.
    fun Cursor.loop(block: () -> Unit)

    fun Cursor.loopIndex(block: (Int) -> Unit)

    fun Cursor.moveAndLoop(block: (Cursor) -> Unit)

    fun Cursor.moveToFirst(block: () -> Unit)
}
