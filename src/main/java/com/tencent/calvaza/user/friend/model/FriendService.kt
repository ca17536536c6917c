package com.tencent.calvaza.user.friend.model

import com.tencent.calvaza.book.ReaderManager
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.storeSearch.model.StoreSearchService
import com.tencent.calvaza.user.UserHelper
import com.tencent.calvaza.user.model.UserCollection
import com.tencent.calvaza.user.model.UserList
import com.tencent.calvaza.user.model.UserService
import rx.Observable

/**
 * 与好友有关的服务
 */
open class FriendService(impl: BaseFriendService)
    : CalvaZaKotlinService(), BaseFriendService by impl {

    /** For the generated proxy (WRService.of): the endpoints come from the Retrofit service. */
    constructor() : this(WRKotlinService.of(BaseFriendService::class.java))

    /**
     * 推荐好友评价反馈
     */
    open fun sendSuggestedFriendsFeedBack(bookId: String?): Observable<BooleanResult> = WRKotlinService.of(StoreSearchService::class.java)
            .sendFeedBack("reading", 1, bookId!!, 0, "", "")

    /**
     * 同步邀请过的好友: the list is stored (its users) as the suggested list is, then handed on;
     * a response without a list gives an empty list.
     */
    open fun syncInviteUsers(): Observable<List<InviteUser>> {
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
    open fun syncSuggestedFriends(bookId: String?): Observable<SuggestedUserList> {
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

    /**
     * 本地的好友: stored users this account follows or is followed by, wrapped in a UserList.
     */
    open fun getFriendUserList(): Observable<UserList> {
        return Observable.fromCallable { UserList().apply { data = FriendSQLiteHelper(sqliteHelper).friendUserList } }
    }

    /**
     * 最近联系的好友 (at most count): the list's users are stored as SimpleUserList does, then handed on.
     */
    open fun getRecentContactFriends(count: Int): Observable<SimpleUserList> {
        return recommendFriend(0, count)
                .map { list ->
                    if (list?.data != null) {
                        list.handleResponse(writableDatabase)
                    }
                    list
                }
    }

    /**
     * Groups friends by letter, with the stored users of preferUserVids first (in the given order)
     * under preferHint.
     */
    open fun getUserCollectionWithPrefers(friends: List<User>?, preferUserVids: List<String>?,
                                          preferHint: String): Observable<UserCollection?> {
        return Observable.fromCallable {
            val prefers = if (preferUserVids == null || preferUserVids.isEmpty()) emptyList()
            else WRKotlinService.of(UserService::class.java).getUsersByVids(preferUserVids.joinToString(","))
            UserHelper.convertToUserCollection(friends, prefers, preferHint, emptySet())
        }
    }

    /**
     * 同步好友排行 since the stored synckey (all of it when refreshAll); the ranking is stored through
     * handleResponse, and the result tells whether that succeeded.
     */
    open fun syncFriendsRankList(refreshAll: Boolean): Observable<Boolean> {
        val synckey = if (refreshAll) 0L
        else ReaderManager.getInstance().getListInfo(FriendsRankList.generateListInfoId()).synckey
        return FriendsRank(synckey, 0)
                .map { list -> list != null && list.handleResponse(writableDatabase) }
    }
}
