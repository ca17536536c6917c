/*
 * Supplies the shelf shown on a friend's profile. sync asks the server to sync the user's shelf,
 * then FriendShelfReloader discards that result and rereads the local shelf.
 * FriendShelfSyncSubscriber stores what that read emits.
 */
package com.tencent.calvaza.profile.fragment

import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.profile.model.FriendShelf
import com.tencent.calvaza.profile.model.FriendShelfService
import com.tencent.calvaza.profile.model.ProfileDataSource

import rx.Observable

class FriendShelfDataSource(val profileFragment: ProfileFragment, dataSource: FriendShelf?): ProfileDataSource<FriendShelf>(dataSource) {

    override fun sync() {
        profileFragment.bindObservable(WRKotlinService.of<FriendShelfService>()
                .syncSomeoneShelf(profileFragment.mUser.userVid, false)
                .flatMap(FriendShelfReloader(this)),
                FriendShelfSyncSubscriber(this))
    }

    override fun getDataFromDB(): Observable<FriendShelf> {
        return WRKotlinService.of<FriendShelfService>().getLocalFriendsShelf(profileFragment.mUser.userVid, true, false)
    }

    override fun isEmpty(): Boolean {
        val isEmpty =  data?.isEmpty()
        // Null data counts as empty.
        return isEmpty == null || isEmpty == true
    }

    override fun refreshDataFromFuture() {
        // Unlike the list-based sources, this assigns the result directly, so a null result clears
        // the shelf; isLoaded turns true in either case.
        data = dataFuture?.get()
        isLoaded = true
    }
}
