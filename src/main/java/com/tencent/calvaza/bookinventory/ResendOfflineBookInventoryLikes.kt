/*
 * Resends a like for one inventory. If the service marks the inventory as offline, it is added
 * first and liked in the add's completion action; otherwise it is liked at once.
 */
package com.tencent.calvaza.bookinventory

import com.tencent.calvaza.model.customizeDomain.BookInventory

import rx.Observable
import rx.functions.Action0
import rx.functions.Func1

internal class ResendOfflineBookInventoryLikes(private val service: BookInventoryService) : Func1<BookInventory, Observable<*>> {
    override fun call(bookInventory: BookInventory): Observable<*> {
        if (service.isOfflineBookInventory(bookInventory)) {
            service.doAddBookInventory(bookInventory, bookInventory.booklistId, Action0 { service.doLikeBookInventory(bookInventory) })
        } else {
            service.doLikeBookInventory(bookInventory)
        }
        // Emits null at once; the add and the like finish on their own.
        return Observable.just<Any>(null)
    }
}

/** The resend step BookInventoryService.resendOfflineBookInventoryLikes hands to doResend. */
@Suppress("UNCHECKED_CAST")
internal fun resendOfflineBookInventoryLikesFunc(service: BookInventoryService): Func1<BookInventory, Observable<Any>> =
        ResendOfflineBookInventoryLikes(service) as Func1<BookInventory, Observable<Any>>
