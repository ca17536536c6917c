/*
 * Ends the friend shelf sync chain, storing each non-null shelf and reporting completion or an
 * error to the fragment.
 */
package com.tencent.calvaza.profile.fragment

import com.tencent.calvaza.profile.model.FriendShelf

import rx.Subscriber

class FriendShelfSyncSubscriber(val dataSource: FriendShelfDataSource): Subscriber<FriendShelf>() {
    override fun onCompleted() {
        dataSource.profileFragment.onSynFinished(dataSource.profileFragment.mFriendShelfDataSource)
    }

    override fun onError(throwable: Throwable) {
        dataSource.profileFragment.onSynFinished(dataSource.profileFragment.mFriendShelfDataSource, throwable)
    }

    override fun onNext(shelf: FriendShelf?) {
        shelf?.let {
            // Writes to the fragment's mFriendShelfDataSource, not to the dataSource held here; a
            // null shelf keeps the old data.
            dataSource.profileFragment.mFriendShelfDataSource.data = it
        }
    }
}
