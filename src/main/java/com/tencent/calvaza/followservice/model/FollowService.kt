/*
 * Sends follow, unfollow and follower-removal requests as Rx Observables. As each result passes
 * through a map step, it writes the new follow state of the affected User rows into the local
 * SQLite database and then passes the same result on. It also pulls the WeChat friend list and
 * pending follow applications, using synckeys stored in ListInfoService, and saves the responses
 * in transactions. Local reads and deletes go through followSQLiteHelper, while writes use the
 * inherited writableDatabase. Unfollows call the shared refreshTimeLine hook on completion, and a
 * mutual cancellation unfollows first and only then removes followers.
 */
package com.tencent.calvaza.followservice.model

import android.util.Log

import com.google.common.base.Joiner
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.blacklistservice.model.BlackListServiceInterface
import com.tencent.calvaza.followservice.domain.FollowResult
import com.tencent.calvaza.followservice.domain.WechatAuthStatus
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.model.domain.UserFollow
import com.tencent.calvaza.model.domain.UserInfo
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.util.rxutilies.TransformerGenerateKey
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.user.model.UserFollowList
import com.tencent.calvaza.user.model.WeChatUserList
import com.tencent.calvaza.util.WRLog

import java.util.Date

import moai.rx.TransformerShareTo

import rx.Observable

abstract class FollowService : CalvaZaKotlinService(), BaseFollowService, FollowServiceInterface {

    /**
     * Built over the inherited sqliteHelper; the local read, count, clear and delete methods below
     * all delegate to it.
     */
    private val followSQLiteHelper: FollowSQLiteHelper = FollowSQLiteHelper(sqliteHelper)

    /**
     * A null list is logged as a data error, and null or empty data returns early without opening
     * a transaction. Otherwise handleResponse and every entry's writes share one non-exclusive
     * transaction. An exception in any write skips setTransactionSuccessful, rolls everything back
     * and propagates, so the closing info log is not reached.
     */
    private fun saveWeChatList(weChatList: WeChatUserList?) {
        if (weChatList == null) {
            WRLog.log(Log.ERROR, TAG, "saveWeChatList because of data error")
            return
        }

        val originData = weChatList.data
        if (originData == null || originData.isEmpty()) {
            return
        }

        val database = writableDatabase
        database.beginTransactionNonExclusive()

        try {
            weChatList.handleResponse(database)

            // Entries with a null user are skipped. For the rest, the reading stats go into a
            // fresh UserInfo keyed by the user's vid, and the new-friend flag is copied onto the
            // User before both rows are written.
            originData.forEach {
                val user = it.user
                if (user != null) {
                    user.newWechatFriend = it.isNewWechatFriend

                    val userInfo = UserInfo()
                    userInfo.userVid = user.userVid
                    userInfo.signUpTime = it.signUpTime
                    userInfo.calvazaSignUpTime = it.calvazaSignUpTime
                    userInfo.totalReadingTime = it.totalReadingTime
                    userInfo.finishedBookCount = it.finishedBookCount
                    userInfo.reviewCount = it.reviewCount
                    userInfo.reviewLikedCount = it.reviewLikedCount
                    userInfo.showType = it.showType

                    // A user not flagged as a WeChat friend is only logged; it is still saved.
                    if (!user.isWeChatFriend) {
                        WRLog.log(Log.ERROR, TAG, "wechat list but not return wechat friend")
                    }

                    userInfo.updateOrReplaceAll(database)
                    user.updateOrReplaceAll(database)
                }
            }

            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }

        WRLog.log(Log.INFO, TAG, "saveWeChatList done. users:" + originData.size)
    }

    /**
     * Order matters: followers are removed only after the unfollow result reports success, and a
     * failed result is passed on unchanged. Because unFollowUser(List) turns errors into an empty
     * stream, an unfollow error ends this chain with no value and no follower removal.
     */
    override fun cancelMutualUsers(users: List<User>): Observable<BooleanResult> {
        return this.unFollowUser(users)
                .flatMap {
                    if (it.isSuccess) {
                        this.removeFollowers(users)
                    } else {
                        Observable.just(it)
                    }
                }
    }

    override fun cancelMutualFollow(user: User): Observable<BooleanResult> {
        return this.cancelMutualUsers(mutableListOf(user))
    }

    override fun removeFollowers(users: List<User>): Observable<BooleanResult> {
        // The blacklist service is taken from ServiceHolder and cast, and the server call receives
        // the vids as Ints.
        val blsi = ServiceHolder.blackListService.invoke() as BlackListServiceInterface

        val userVids = users.map { it.userVid.toInt() }
        return blsi.removeFollowerList(userVids).map {
            // Local rows change only on success: in one transaction, each user loses the follower
            // flag and its followerTime is set to the epoch. The server result is returned either
            // way.
            if (it.isSuccess) {
                writableDatabase.beginTransactionNonExclusive()
                try {
                    for (user in users) {
                        user.isFollower = false
                        user.followerTime = Date(0)
                        user.updateAll(writableDatabase)
                    }
                    writableDatabase.setTransactionSuccessful()
                } finally {
                    writableDatabase.endTransaction()
                }
            }
            it
        }
    }

    /**
     * If the response's applyVids holds this vid, the user is not marked as following; otherwise
     * isFollowing is set along with the current time. For example, applyVids [42] for vid 42
     * leaves the flags as they were. The row is written with updateAll in both cases.
     */
    override fun followUser(user: User): Observable<FollowResult> {
        return follow(user.userVid.toInt())
                .map { followResult ->
                    if (!followResult.applyVids.contains(user.userVid.toInt())) {
                        user.isFollowing = true
                        user.followingTime = Date()
                    }
                    user.updateAll(writableDatabase)
                    followResult
                }
    }

    /**
     * Runs the request on the background scheduler and clears the following flag and time only on
     * success. doOnCompleted sits before onErrorResumeNext, so refreshTimeLine fires only when the
     * request completes normally. An error becomes an empty stream, so subscribers complete
     * without a value and never see onError.
     */
    override fun unFollowUser(user: User): Observable<BooleanResult> {
        WRLog.log(Log.INFO, TAG, "unfollow user " + user.getUserVid())

        return unFollow(user.userVid.toInt())
                .subscribeOn(WRSchedulers.background())
                .map { result ->
                    if (result.isSuccess) {
                        user.isFollowing = false
                        user.followingTime = Date(0)
                        user.updateOrReplaceAll(writableDatabase)
                    }
                    result
                }
                .doOnCompleted {
                    refreshTimeLine()
                }
                .onErrorResumeNext(Observable.empty())
                .compose(TransformerShareTo<BooleanResult>("unFollowUser", user.userVid))
    }

    /**
     * All users are written in one transaction, so a failure partway through rolls every row back.
     * The share key joins each User's string form with no separator. As in the single-user
     * overload, refreshTimeLine runs only on normal completion and errors become an empty stream.
     */
    override fun unFollowUser(users: List<User>): Observable<BooleanResult> {
        val userVids = users.map { it.userVid.toInt() }
        return Follow(userVids, 1)
                .subscribeOn(WRSchedulers.background())
                .map {
                    with(writableDatabase) {
                        beginTransactionNonExclusive()
                        try {
                            for (user in users) {
                                user.isFollowing = false
                                user.followingTime = Date(0)
                                user.updateOrReplace(this)
                            }

                            setTransactionSuccessful()
                        } finally {
                            endTransaction()
                        }
                    }
                    it
                }
                .doOnCompleted {
                    refreshTimeLine()
                }
                .onErrorResumeNext { Observable.empty() }
                .compose(TransformerShareTo<BooleanResult>("unFollowUser", Joiner.on("").join(users)))
    }

    override fun getLocalApplyingFollowUsers(): List<UserFollow> {
        return followSQLiteHelper.getApplyingUsers()
    }

    override fun getUserFollowLocalNewCount(): Int {
        return followSQLiteHelper.getUserFollowLocalNewCount()
    }

    /**
     * Returns null rather than 0 when the account has not granted the WeChat user list, so callers
     * can tell a missing grant from an empty list.
     */
    override fun getWeChatUserListCount(): Int? {
        if (!ServiceHolder.accountSettingManager.isWeChatUserListGranted) {
            return null
        }
        return followSQLiteHelper.getWeChatUserListCount()
    }

    override fun clearFollowUser(fieldType: Int, userVid: String) {
        followSQLiteHelper.clearFollowUser(fieldType, userVid)
    }

    /**
     * Sends the synckey last stored for the UserFollowList list info. The response is tagged with
     * that same synckey as localSynckey before handleResponse writes it, and the map emits
     * handleResponse's Boolean. Any error becomes false, so this never emits onError.
     */
    override fun syncApplyingFollowUsers(): Observable<Boolean> {
        val synckey = WRKotlinService.of(ListInfoService::class.java).getSynckey(UserFollowList.generateListInfoId())

        return ApplyingFollowUsers(synckey)
                .compose(TransformerGenerateKey(UserFollow::class.java, UserFollowList::class.java))
                .map {
                    it.localSynckey = synckey
                    it.handleResponse(writableDatabase)
                }
                .onErrorResumeNext { Observable.just(false) }
    }

    override fun deleteUserFollowsFromDB(remove: List<String>) {
        followSQLiteHelper.deleteApplyingUsers(remove)
    }

    /**
     * Both helpers pass the vid to Follow and differ only in the two numeric arguments.
     */
    private fun follow(vid: Int): Observable<FollowResult> {
        return Follow(vid, 0, 0)
    }

    private fun unFollow(vid: Int): Observable<FollowResult> {
        return Follow(vid, 1, 1)
    }

    /**
     * With no logged-in vid it fails at once with IllegalStateException and does not call
     * WechatAuthScope. Otherwise refresh is passed through unchanged (0 by default through the
     * interface).
     */
    override fun getWechatAuthStatus(refresh: Int): Observable<WechatAuthStatus> {
        val userVid = AccountManager.getInstance().currentLoginAccountVid
        if (userVid.isEmpty()) {
            return Observable.error(IllegalStateException())
        }

        return WechatAuthScope(userVid, refresh)
    }

    override fun syncWechatUserList(forceSync: Boolean): Observable<Boolean> {
        // fromCallable defers reading the stored list info until subscription. Negative synckey or
        // syncver values are clamped to 0: for example, synckey -1 with syncver 7 sends (0, 7).
        // forceSync is sent as 1 or 0.
        return Observable.fromCallable {
                    val info = WRKotlinService.of(ListInfoService::class.java).getListInfo(WeChatUserList.generateListInfoId())
                    arrayOf(
                            if (info.synckey < 0) 0L else info.synckey,
                            if (info.syncver < 0) 0L else info.syncver
                    )
                }
                .flatMap { (synckey, syncver) ->
                    WechatFriend(synckey, syncver, 0, if (forceSync) 1 else 0)
                            .map {
                                // A null response emits false without saving; otherwise the list
                                // is saved and true is emitted. Unlike syncApplyingFollowUsers,
                                // errors here, including ones from saveWeChatList, reach the
                                // subscriber.
                                if (it != null) {
                                    saveWeChatList(it)
                                    true
                                } else {
                                    false
                                }
                            }
                }
    }

    companion object {
        /**
         * A no-op until assigned; being internal, it can be set by code in the same module, and
         * both unFollowUser overloads call it after a request completes normally.
         */
        internal var refreshTimeLine: () -> Unit = {}
    }
}
