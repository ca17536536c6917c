package com.tencent.calvaza.user.model

import android.util.Log
import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.account.model.AccountService
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.modelComponent.networkDomain.GlobalListInfo
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.user.follow.model.FollowSQLiteHelper
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.watcher.FollowWatcher
import moai.core.watcher.Watchers

class WeChatUserList : GlobalListInfo<WeChatUserList.WechatUser>() {
    @get:JSONField(name = "users")
    @set:JSONField(name = "users")
    override var data: List<WechatUser>? = null

    override var updated: List<WechatUser>? = null

    @set:JSONField(name = "currentState")
    var currentState = 0

    /**
     * Stays -1 when the server sends no value.
     */
    @set:JSONField(name = "wxFriendSecret")
    var wxFriendSecret = -1

    var hint: String? = null

    init {
        // A fixed id makes every instance read and write the same sync key record.
        listInfoId = SYNCKEY_PRIMARY_KEY
    }

    override fun clearAll(db: SQLiteDatabase) {
        super.clearAll(db)
        // Clearing the list also deletes the stored WeChat friend rows, so they cannot outlive the
        // sync key.
        FollowSQLiteHelper.clearAllWeChatFriend(db)
    }

    override fun handleData(db: SQLiteDatabase,
                            data: List<WechatUser>) {
        var newUnreadCount = 0
        data.forEach { wechatUser ->
            val userInfo = WRKotlinService.of(AccountService::class.java).getUserInfoLocal(wechatUser.user!!.userVid)
            // The liked count is only ever raised to the locally known total, never lowered.
            if (userInfo != null && userInfo.totalLikedCount > wechatUser.reviewLikedCount) {
                wechatUser.reviewLikedCount = userInfo.totalLikedCount
            }

            if (wechatUser.isNewWechatFriend) {
                newUnreadCount++
            }
        }

        // New friends add to the stored unread count instead of replacing it. For example, a
        // stored 3 plus 2 new friends gives 5. When notifications are disabled, nothing is counted
        // and no watcher is told.
        if (newUnreadCount > 0 && !AccountSettingManager.getInstance().disableWeChatNotify) {
            AccountSettingManager.getInstance().weChatUnReadCount += newUnreadCount
            WRLog.log(Log.INFO, "WeChatUserList", "newUnreadCount:" + newUnreadCount + " wholeCount:" + AccountSettingManager.getInstance().weChatUnReadCount)
            Watchers.of(FollowWatcher::class.java).onFollowChanged()
        }
    }


    class WechatUser {
        var user: User? = null

        /**
         * 上次查看的微信朋友阅读喜欢量
         */
        var reviewLikedCount: Int = 0

        /**
         * 微信朋友阅读的书数量
         */
        var finishedBookCount: Int = 0
        /**
         * 微信朋友阅读的时长
         */
        var totalReadingTime: Long = 0L

        /**
         *  个人中心-微信朋友页-个人显示样式
         */
        var showType: Int = 0

        /**
         * 微信朋友的注册时间
         */
        var signUpTime: Long = 0L

        /**
         * 微信朋友的注册weread的时间
         */
        var calvazaSignUpTime: Long = 0L

        /**
         * 是否是新增的微信朋友
         */
        var isNewWechatFriend: Boolean = false

        /**
         * 笔记数量
         */
        var reviewCount: Int = 0
    }

    companion object {
        val SYNCKEY_PRIMARY_KEY = IncrementalDataList.generateListInfoId(WechatUser::class.java, WeChatUserList::class.java)

        /** The list-info id every WeChatUserList reads and writes its synckey under. */
        fun generateListInfoId(): String = SYNCKEY_PRIMARY_KEY
    }
}
