/*
 * Resends one offline book inventory through service.doAddBookInventory and counts finished adds
 * in a counter kept on the service. When that counter reaches totalAddBookInventoryCount, the
 * service's resendOfflineBookInventoryOpt runs.
 */
package com.tencent.calvaza.bookinventory

import com.tencent.calvaza.model.customizeDomain.BookInventory

import rx.Observable
import rx.functions.Action0
import rx.functions.Func1

internal class ResendOfflineBookInventory(private val service: BookInventoryService) : Func1<BookInventory, Observable<*>> {
    override fun call(bookInventory: BookInventory): Observable<*> {
        service.doAddBookInventory(bookInventory, bookInventory.booklistId, Action0 {
            service.currentAddBookInventoryCount++
            if (service.currentAddBookInventoryCount == service.totalAddBookInventoryCount) {
                service.resendOfflineBookInventoryOpt()
            }
        })
        // Emits null at once, without waiting for the add to finish.
        return Observable.just<Any>(null)
    }
}

/** The resend step BookInventoryService hands to doResend for inventories saved offline. */
@Suppress("UNCHECKED_CAST")
internal fun resendOfflineBookInventoryFunc(service: BookInventoryService): Func1<BookInventory, Observable<Any>> =
        ResendOfflineBookInventory(service) as Func1<BookInventory, Observable<Any>>
