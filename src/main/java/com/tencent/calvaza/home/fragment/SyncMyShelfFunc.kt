/*
 * Ignores its Boolean input and starts a shelf sync for the vid of the currently logged-in
 * account, so any upstream result leads to the same sync request.
 */
package com.tencent.calvaza.home.fragment

import com.tencent.calvaza.account.model.AccountManager
import com.tencent.calvaza.bookshelf.model.ShelfService
import com.tencent.calvaza.network.WRKotlinService

import rx.Observable
import rx.functions.Func1

object SyncMyShelfFunc : Func1<Boolean?, Observable<Boolean>> {
    override fun call(b: Boolean?): Observable<Boolean> {
        return WRKotlinService.of(ShelfService::class.java)
                .syncMyShelf(AccountManager.getInstance().currentLoginAccountVid)
    }
}
