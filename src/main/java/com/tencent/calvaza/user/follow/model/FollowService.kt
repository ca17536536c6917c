/*
 * Carries out follow actions for users by calling the remote follow endpoints and then writing the
 * outcome into the local SQLite tables, and keeps the WeChat friend list and the pending
 * follow-request list in step with the server. The UI entry points chain these calls:
 * cancelMutualUsers runs the batch unfollow and calls removeFollowers only when that unfollow
 * reports success. followUser may first ask for confirmation in a dialog. The follow and unfollow
 * paths finish by calling refreshTimeLine. Local state goes through writableDatabase and a
 * FollowSQLiteHelper built over the inherited sqliteHelper. The sync methods read their saved
 * synckey from ListInfoService before the request.
 */
package com.tencent.calvaza.user.follow.model

import android.content.Context
import android.util.Log

import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.account.model.AccountSettingManager
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.home.LightReadFeed.model.LightTimeLineService
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.model.domain.UserFollow
import com.tencent.calvaza.model.domain.UserInfo
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.ui.DialogHelper
import com.tencent.calvaza.user.UserHelper
import com.tencent.calvaza.user.blacklist.model.BlackListService
import com.tencent.calvaza.user.follow.OverMaxFollowError
import com.tencent.calvaza.user.model.UserFollowList
import com.tencent.calvaza.user.model.WeChatUserList
import com.tencent.calvaza.user.model.WechatAuthStatus
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import com.tencent.calvaza.util.rxutilies.TransformerGenerateKey

import com.google.common.base.Joiner
import com.google.common.collect.Lists

import java.util.Date

import moai.rx.TransformerShareTo

import rx.Observable

/**
 * 管理关注信息
 */
abstract class FollowService : CalvaZaKotlinService(), BaseFollowService {
    companion object {
        const val FOLLOWED_FIELD = 2
        const val FOLLOWING_FIELD = 1
    }

    /**
     * Created once per service instance over the inherited sqliteHelper; the count and
     * applying-user queries and the clear and delete helpers below all go through it.
     */
    private val followSQLiteHelper = FollowSQLiteHelper(sqliteHelper)

    private fun follow(userVid: Int): Observable<FollowResult> {
        // unFollow calls the same endpoint and differs only in passing 1 for both trailing
        // arguments.
        return Follow(userVid, 0, 0)
    }

    /**
     * 主动刷新首页时间线
     */
    private fun refreshTimeLine() {
        // The flag is set at once, before the sync has run. Because onErrorResumeNext swaps a
        // failed sync for an empty stream that completes, doOnCompleted still stamps the modified
        // time when the sync fails, and the bare subscribe() never sees an error.
        ModuleContext.TIME_LINE_DATA_SET_CHANGE_UN_FOLLOW_USER = true
        WRKotlinService.of(LightTimeLineService::class.java).syncTimeline()
                .onErrorResumeNext(Observable.empty())
                .doOnCompleted { ModuleContext.TIME_LINE_MODIFIED_TIME = System.currentTimeMillis() }
                .subscribe()
    }

    /**
     * 保存微信-好友列表数据
     */
    internal fun saveWeChatList(wechatFriend: WeChatUserList?) {
        // A null response is logged as an error. An empty or null friend list returns quietly
        // without opening a transaction, so handleResponse does not run for it.
        if (wechatFriend == null) {
            WRLog.log(Log.ERROR, TAG, "saveWeChatList because of data error")
            return
        }
        val friendList = wechatFriend.data
        if (friendList == null || friendList.isEmpty()) {
            return
        }
        val database = writableDatabase
        database.beginTransactionNonExclusive()
        // handleResponse and every row write share one transaction. If any write throws,
        // endTransaction runs without setTransactionSuccessful and all of them are rolled back.
        try {
            wechatFriend.handleResponse(database)
            val size = friendList.size
            for (i in 0 until size) {
                val friend = friendList[i]
                val user = friend.user
                // Entries without a user are skipped. A user whose isWeChatFriend flag is false is
                // only logged and is still saved.
                if (user != null) {
                    user.newWechatFriend = friend.isNewWechatFriend
                    // 微信关系还要更新 userinfo 里面的用户阅读数据
                    val userInfo = UserInfo()
                    userInfo.userVid = user.userVid
                    userInfo.signUpTime = friend.signUpTime
                    userInfo.calvazaSignUpTime = friend.calvazaSignUpTime
                    userInfo.totalReadingTime = friend.totalReadingTime
                    userInfo.finishedBookCount = friend.finishedBookCount
                    userInfo.reviewCount = friend.reviewCount
                    userInfo.reviewLikedCount = friend.reviewLikedCount
                    userInfo.showType = friend.showType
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
        // The logged count is the full list size and includes any skipped entries that had no
        // user.
        WRLog.log(Log.INFO, TAG, "saveWeChatList done. users:${friendList.size}")
    }

    val weChatUserListCount: Int?
        get() {
            // Returns null rather than 0 when the WeChat list permission is not granted, so
            // callers can tell "not allowed" apart from "no friends".
            if (AccountSettingManager.getInstance().isWeChatUserListGranted()) {
                return followSQLiteHelper.getWeChatUserListCount()
            } else {
                return null
            }
        }

    /**
     * 取消关注接口
     * @param userVid 远程id
     * @return 取消关注的结果
     */
    private fun unFollow(userVid: Int): Observable<FollowResult> {
        return Follow(userVid, 1, 1)
    }

    /**
     * 解除相互关系 UI 交互的入口, 请优先使用此接口
     */
    fun cancelMutualFollow(user: User): Observable<BooleanResult> {
        val users = Lists.newArrayList(user)
        return cancelMutualUsers(users)
    }

    /**
     * 解除相互关系 UI 交互的入口, 请优先使用此接口
     */
    fun cancelMutualUsers(users: List<User>): Observable<BooleanResult> {
        // The report is logged when this method is called, not when the returned stream is
        // subscribed.
        OsslogCollect.logReport(OsslogDefine.UserFollow.MYFOLLOWING_BREAKRELATIONSHIP_CONFIRM)
        return unFollowUser(users)
                .flatMap { basicResult: BooleanResult ->
                    if (basicResult.isSuccess) {
                        return@flatMap removeFollowers(users)
                    } else {
                        return@flatMap Observable.just<BooleanResult>(basicResult)
                    }
                }
    }

    fun clearFollowUser(type: Int, userVid: String) {
        followSQLiteHelper.clearFollowUser(type, userVid)
    }

    fun deleteUserFollowsFromDB(remove: List<String>) {
        // Delegates to deleteApplyingUsers, so the ids given are removed from the applying-user
        // records.
        followSQLiteHelper.deleteApplyingUsers(remove)
    }

    /**
     * 关注某个用户
     * ui 侧关注与申请的入口, 请优先使用此接口
     */
    fun followUser(context: Context, user: User): Observable<BooleanResult> {
        OsslogCollect.logReport(OsslogDefine.UserFollow.FOLLOW_CLICK)
        WRLog.log(Log.INFO, TAG, "follow user vid:${user.userVid} hide:${user.isHide}")
        val userSendApplyObservable: Observable<*>
        // For a hidden user the follow is sent only after the dialog. The filter lets through only
        // the button whose text equals follow_send_apply, so Cancel ends the stream with no
        // request sent.
        if (user.isHide) {
            val title = context.getString(R.string.follow_send_apply_title)
            val msg = context.getString(R.string.follow_send_apply_msg)
            val userName = UserHelper.getUserNameShowForMySelf(user)
            // Gender value 2 selects "她" and anything else selects "他".
            val heIsGirl = user.gender == 2
            val he = if (heIsGirl) "她" else "他"
            val she = if (heIsGirl) "她" else "他"
            val resultMsg = String.format(msg, userName, he, she)
            userSendApplyObservable = DialogHelper.showTitleMessageDialog(context,
                    title, resultMsg, context.getString(com.tencent.calvaza.aidl.R.string.cancel),
                    context.getString(R.string.follow_send_apply))
                    .filter { it == context.resources.getString(R.string.follow_send_apply) }
                    .doOnNext { OsslogCollect.logReport(OsslogDefine.UserFollow.FOLLOW_CLICK_APPLY) }
        } else {
            // A visible user needs no confirmation, so a single item is emitted at once to start
            // the follow.
            userSendApplyObservable = Observable.just<Any>(Unit)
        }
        return userSendApplyObservable
                .observeOn(WRSchedulers.background())
                .flatMap {
                    WRKotlinService.of(FollowService::class.java)
                            .follow(user.userVid.toInt())
                            .map { followResult: FollowResult ->
                                if (followResult.applyVids.contains(user.userVid.toInt())) {
                                    if (!user.isHide) {
                                        var message = context.getString(R.string.follow_send_apply_msg_local_data_error)
                                        val userName = UserHelper.getUserNameShowForMySelf(user)
                                        message = String.format(message, userName)
                                        Toasts.s(message)
                                    }
                                } else {
                                    user.isFollowing = true
                                    user.followingTime = Date()
                                }
                                // The user row is written in both branches, so any fields changed
                                // above are saved.
                                user.updateAll(writableDatabase)
                                followResult
                            }
                            .doOnNext {
                                if (user.isHide) {
                                    Toasts.s("发送成功")
                                }
                            }
                            .doOnCompleted { refreshTimeLine() }
                            .onErrorResumeNext(OverMaxFollowError())  // 处理超过最大限制
                            .compose(TransformerShareTo("followUser", user.userVid))
                }
    }

    /**
     * The users recommended to follow, fetched from the server (on the retrofit scheduler) and
     * waited for; a failed fetch is logged and gives an empty list.
     */
    fun getRecommendUsers(): List<com.tencent.calvaza.model.domain.RecommendUserProfile> {
        return RecommendUsers()
                .map { it.users ?: emptyList() }
                .doOnError { WRLog.log(Log.ERROR, TAG, "getRecommendUsers failed", it) }
                .onErrorReturn { emptyList() }
                .toBlocking()
                .firstOrDefault(emptyList())
    }

    fun getLocalApplyingFollowUsers(): List<UserFollow> {
        return followSQLiteHelper.getApplyingUsers()
    }

    val userFollowLocalNewCount: Int
        get() = followSQLiteHelper.getUserFollowLocalNewCount()

    /**
     * 获取微信好友授权的状态
     */
    fun getWechatAuthStatus(needFetch: Int = 0): Observable<WechatAuthStatus> {
        val accountVid = AccountManager.getInstance().currentLoginAccountVid
        if (accountVid.isEmpty()) {
            return Observable.error(IllegalStateException())
        }
        return WechatAuthScope(accountVid, needFetch)
    }

    fun removeFollowers(users: List<User>): Observable<BooleanResult> {
        // Local rows change only when the server reports success. Each user gets isFollower false
        // and followerTime set to Date(0), the epoch, and all users are written in one
        // transaction.
        return WRKotlinService.of(BlackListService::class.java)
                .removeFollowers(users.map { it.userVid.toInt() })
                .map { result: BooleanResult ->
                    if (result.isSuccess) {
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
                    result
                }
    }

    /**
     * 申请关注相关列表
     */
    fun syncApplyingFollowUsers(): Observable<Boolean> {
        val listInfoService = WRKotlinService.of(ListInfoService::class.java)
        // The synckey is read before the request and stored on the response as localSynckey before
        // handleResponse, whose Boolean becomes the emitted value.
        val synckey = listInfoService.getSynckey(UserFollow::class.java, UserFollowList::class.java)
        return ApplyingFollowUsers(synckey)
                .compose(TransformerGenerateKey(UserFollow::class.java, UserFollowList::class.java))
                .map { userFollowList: UserFollowList ->
                    userFollowList.localSynckey = synckey
                    userFollowList.handleResponse(writableDatabase)
                }
                .onErrorResumeNext { Observable.just(false) }
    }

    /**
     * 增量同步微信好友列表
     */
    fun syncWechatUserList(forceSync: Boolean = false): Observable<Boolean> {
        // fromCallable defers the list-info read until subscription. A negative synckey or syncver
        // is sent as 0, for example a synckey of -1 becomes 0L.
        return Observable.fromCallable {
            val listInfoService = WRKotlinService.of(ListInfoService::class.java)
            val listInfo = listInfoService.getListInfo(WeChatUserList.SYNCKEY_PRIMARY_KEY)
            longArrayOf(if (listInfo.synckey < 0) 0L else listInfo.synckey, if (listInfo.syncver < 0) 0L else listInfo.syncver)
        }.flatMap { syncInfo ->
            WechatFriend(syncInfo[0], syncInfo[1], 0, if (forceSync) 1 else 0)
                    .map { wechatFriend ->
                        if (wechatFriend != null) {
                            saveWeChatList(wechatFriend)
                            true
                        } else {
                            false
                        }
                    }
        }
    }

    fun unFollowUser(users: List<User>): Observable<BooleanResult> {
        OsslogCollect.logReport(OsslogDefine.UserFollow.MYFOLLOWING_UNFOLLOW_CONFIRM)
        val followService: BaseFollowService = WRKotlinService.of(FollowService::class.java)
        // One batch request for all the vids, subscribed on the background scheduler.
        return followService.Follow(users.map { it.userVid.toInt() }, 1)
                .subscribeOn(WRSchedulers.background())
                .map { result: BooleanResult ->
                    writableDatabase.beginTransactionNonExclusive()
                    try {
                        for (user in users) {
                            user.isFollowing = false
                            user.followingTime = Date(0)
                            user.updateOrReplace(writableDatabase)
                        }
                        writableDatabase.setTransactionSuccessful()
                    } finally {
                        writableDatabase.endTransaction()
                    }
                    result
                }
                .doOnCompleted { refreshTimeLine() }
                .onErrorResumeNext { Observable.empty() }
                .compose(TransformerShareTo("unFollowUser", Joiner.on("").join(users)))
    }

    fun unFollowUser(user: User): Observable<BooleanResult> {
        WRLog.log(Log.INFO, TAG, "unfollow user ${user.userVid}")
        OsslogCollect.logReport(OsslogDefine.UserFollow.MYFOLLOWING_UNFOLLOW_CONFIRM)
        return unFollow(user.userVid.toInt())
                .subscribeOn(WRSchedulers.background())
                .map { basicResult: FollowResult ->
                    if (basicResult.isSuccess) {
                        user.isFollowing = false
                        user.followingTime = Date(0)
                        user.updateOrReplaceAll(writableDatabase)
                    }
                    basicResult
                }
                .doOnCompleted { refreshTimeLine() }
                .onErrorResumeNext(Observable.empty())
                .compose(TransformerShareTo("unFollowUser", user.userVid))
    }
}
