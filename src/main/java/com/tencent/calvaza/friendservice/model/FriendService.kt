/*
 * Adds local storage to the friend endpoint. Calls go through the delegated impl, and
 * syncSuggestedFriends writes any returned data to the database before passing the response on
 * unchanged.
 */
package com.tencent.calvaza.friendservice.model

import com.tencent.calvaza.friendservice.domain.SuggestedUserList
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService

import rx.Observable

class FriendService(impl: BaseFriendService) : CalvaZaKotlinService(), BaseFriendService by impl {
    fun syncSuggestedFriends(bookId: String?) : Observable<SuggestedUserList>{
        // A null bookId throws here before any request is made. The type is always "reading", and
        // a response without data is emitted without a write.
        return SuggestedFriends(bookId!!,"reading").map {
            it?.let {
                if (null!=it.data){
                    val db = this.writableDatabase
                    it.handleResponse(db)
                }
            }
            it
        }
    }
}
