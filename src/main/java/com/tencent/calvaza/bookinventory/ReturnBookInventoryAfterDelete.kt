/*
 * Ignores the BooleanResult of the delete and emits the inventory given at construction, so the
 * chain continues with that inventory.
 */
package com.tencent.calvaza.bookinventory

import com.tencent.calvaza.model.customizeDomain.BookInventory
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult

import rx.Observable
import rx.functions.Func1

internal class ReturnBookInventoryAfterDelete(private val bookInventory: BookInventory) : Func1<BooleanResult, Observable<BookInventory>> {
    override fun call(booleanResult: BooleanResult): Observable<BookInventory> {
        return Observable.just(bookInventory)
    }
}
