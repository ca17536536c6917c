/*
 * Removes one group of shelf books. The list comes from the map entry's value, and the entry's key
 * and true are passed to removeBookFromShelf.
 */
package com.tencent.calvaza.home.fragment

import com.tencent.calvaza.shelfservice.model.ShelfBook
import com.tencent.calvaza.bookshelf.model.ShelfService
import com.tencent.calvaza.network.WRKotlinService

import rx.Observable
import rx.functions.Func1

internal object RemoveShelfBooksFunc : Func1<Map.Entry<Int, List<ShelfBook>>, Observable<Boolean>> {
    override fun call(entry: Map.Entry<Int, List<ShelfBook>>): Observable<Boolean> {
        return WRKotlinService.of(ShelfService::class.java)
                .removeBookFromShelf(entry.value, entry.key, true)
    }
}
