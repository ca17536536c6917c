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

    fun hasCollageCardStateChanged(): Boolean

    fun getCollageIdsHasRedDot(): MutableList<String>

    fun getLocalMemberCard(): MutableList<MemberShipCard>

    fun getLocalCardBenefits(): List<CardBenefit>

    fun removeCollageRedDots(collageIds: MutableList<String>)

    fun getPromotion(): MemberCardPromotion?

    fun getLocalMemberCard(productId: String): MemberShipCard?

    fun getNetworkMemberShipInfo(): Observable<MemberCardInfo>

    fun getLocalMemberCardInfo(productId: String): Observable<MemberShipCard>

    fun syncMemberCardSummary(source: String, snapshot: Int): Observable<MemberCardInfo>

    // Runs block for each remaining row
    fun Cursor.loop(block: () -> Unit) {
        // Starts from the cursor's current position. A fresh cursor visits every row, but one
        // already on its first row skips that row.
        while (moveToNext()) {
            block()
        }
    }

    // Runs block for each remaining row with a running index
    fun Cursor.loopIndex(block: (Int) -> Unit) {
        // The index counts rows visited by this call, starting at 0, not the cursor's absolute
        // position.
        var index = 0
        while (moveToNext()) {
            block(index++)
        }
    }

    // Moves to the first row and runs block for every row
    fun Cursor.moveAndLoop(block: (Cursor) -> Unit) {
        // Rewinds to the first row whatever the current position. An empty cursor never calls
        // block.
        if (moveToFirst()) {
            do {
                block(this)
            } while (moveToNext())
        }
    }

    // Runs block once if the cursor has a first row
    fun Cursor.moveToFirst(block: () -> Unit) {
        // This overload takes a block, so the inner call resolves to Cursor's own no-argument
        // moveToFirst and does not recurse.
        if (moveToFirst()) {
            block()
        }
    }
}
