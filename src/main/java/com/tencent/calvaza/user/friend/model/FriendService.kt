package com.tencent.calvaza.user.friend.model

import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.storeSearch.model.StoreSearchService
import rx.Observable

/**
 * 与好友有关的服务
 */
class FriendService(impl: BaseFriendService)
    : CalvaZaKotlinService(), BaseFriendService by impl {

    /**
     * 推荐好友评价反馈
     */
    fun sendSuggestedFriendsFeedBack(bookId: String?): Observable<BooleanResult> = WRKotlinService.of(StoreSearchService::class.java)
            .sendFeedBack("reading", 1, bookId!!, 0, "", "")

    /**
     * 同步邀请过的好友: the list is stored (its users) as the suggested list is, then handed on;
     * a response without a list gives an empty list.
     */
    fun syncInviteUsers(): Observable<List<InviteUser>> {
        return InviteUsers()
                .map { list ->
                    if (list?.data != null) {
                        list.handleResponse(writableDatabase)
                    }
                    list?.data ?: emptyList()
                }
    }

    /**
     * 同步推荐好友列表
     */
    fun syncSuggestedFriends(bookId: String?): Observable<SuggestedUserList> {
        // The result is written to the database only when it carries a list. The same object is
        // passed on either way, so subscribers also receive empty or null responses.
        return SuggestedFriends(bookId, "reading")
                .map { data ->
                    if (data?.data != null) {
                        // This runs inside map, so the database write finishes before any
                        // subscriber receives the list.
                        data.handleResponse(writableDatabase)
                    }
                    data
                }
    }
}
