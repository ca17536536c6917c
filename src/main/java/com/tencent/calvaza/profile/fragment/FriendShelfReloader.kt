/*
 * Turns the server sync signal into a fresh local shelf read; the hasNext value is not used.
 */
package com.tencent.calvaza.profile.fragment

import com.tencent.calvaza.profile.model.FriendShelf

import rx.Observable
import rx.functions.Func1

internal class FriendShelfReloader(val dataSource: FriendShelfDataSource): Func1<Boolean, Observable<FriendShelf>> {
    override fun call(hasNext: Boolean): Observable<FriendShelf> {
        return dataSource.getDataFromDB()
    }
}
