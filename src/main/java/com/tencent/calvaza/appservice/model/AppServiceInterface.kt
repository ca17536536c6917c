/*
 * Declares the app service contract: consumption logging with resend of offline records, generic
 * log reporting, mobile sync, and Cursor iteration helpers.
 */
package com.tencent.calvaza.appservice.model

import android.database.Cursor

import com.tencent.calvaza.appservice.domain.CGILogItem
import com.tencent.calvaza.appservice.domain.InfiniteConsumeLogItem
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult

import rx.Observable

/**
 * mobileSync, report
 */
interface AppServiceInterface {

    fun consumeReport(data: InfiniteConsumeLogItem)

    fun resendOfflineConsumeInfo()

    fun <T : CGILogItem> callReport(item: T): Observable<BooleanResult>

    /**
     * limitSync defaults to false, so callers may pass only inBackground.
     */
    fun mobileSync(inBackground: Boolean, limitSync: Boolean = false): Observable<Boolean>

    /**
     * These are member extensions, so they can only be called where an implementation is in scope
     * as a receiver.
     */
    fun Cursor.loopIndex(block: (Int) -> Unit)

    fun Cursor.loop(block: () -> Unit)

    fun Cursor.moveToFirst(block: () -> Unit)

    fun Cursor.moveAndLoop(block: (cursor: Cursor) -> Unit)
}
