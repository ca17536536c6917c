/*
 * Declares the follow service's contract: Rx operations for following, unfollowing, mutual
 * cancellation, follower removal, syncing and WeChat auth status, plus synchronous reads and
 * deletes on local follow data. The default arguments here (forceSync false, refresh 0) apply to
 * callers using this type.
 */
package com.tencent.calvaza.followservice.model

import android.database.Cursor

import com.tencent.calvaza.followservice.domain.FollowResult
import com.tencent.calvaza.followservice.domain.WechatAuthStatus
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.model.domain.UserFollow
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult

import rx.Observable

interface FollowServiceInterface {

    fun syncWechatUserList(forceSync: Boolean = false): Observable<Boolean>

    fun syncApplyingFollowUsers(): Observable<Boolean>

    fun clearFollowUser(fieldType: Int, userVid: String)

    fun getUserFollowLocalNewCount(): Int

    fun getWeChatUserListCount(): Int?

    fun getLocalApplyingFollowUsers(): List<UserFollow>

    fun followUser(user: User): Observable<FollowResult>

    fun unFollowUser(user: User): Observable<BooleanResult>

    fun unFollowUser(users: List<User>): Observable<BooleanResult>

    fun cancelMutualFollow(user: User): Observable<BooleanResult>

    fun cancelMutualUsers(users: List<User>): Observable<BooleanResult>

    fun removeFollowers(users: List<User>): Observable<BooleanResult>

    fun deleteUserFollowsFromDB(remove: List<String>)

    /**
     * These Cursor extensions are member extensions, so they can only be called where an
     * implementation is the dispatch receiver, such as inside it or within with(service).
     */
    fun Cursor.moveToFirst(block: () -> Unit)

    fun Cursor.loop(block: () -> Unit)

    fun Cursor.moveAndLoop(block: (cursor: Cursor) -> Unit)

    fun Cursor.loopIndex(block: (index: Int) -> Unit)

    fun getWechatAuthStatus(refresh: Int = 0): Observable<WechatAuthStatus>
}
