/*
 * Processes follow applications read from the JSON key "apply". handleData stores each incoming
 * application, keeping the local-new flag of a matching stored one. It then recounts the locally
 * new applications; when that count differs from the unread count kept in account settings, it
 * saves the new count, logs it and notifies FollowWatcher. handleRemoved deletes applications by
 * id. localSynckey, set by the caller, decides the flag for applications not yet stored locally.
 */
package com.tencent.calvaza.user.model

import android.util.Log
import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.model.domain.UserFollow
import com.tencent.calvaza.modelComponent.networkDomain.GlobalListInfo
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.user.follow.model.FollowService
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.watcher.FollowWatcher
import moai.core.watcher.Watchers

/**
 * 申请好友的数据
 */
class UserFollowList: GlobalListInfo<UserFollow>() {
    var localSynckey: Long = 0

    override var updated: List<UserFollow>? = null

    override var data: List<UserFollow>? = null
        @JSONField(name = "apply")
        get
        @JSONField(name = "apply")
        set

    override fun handleUpdated(db: SQLiteDatabase, updated: List<UserFollow>): Boolean {
        return false
    }

    override fun handleData(db: SQLiteDatabase, data: List<UserFollow>) {

        if (data.isNotEmpty()) {
            val localApplyingFollowUsers =
                    WRKotlinService.of(FollowService::class.java).getLocalApplyingFollowUsers()
            data.filter{ it.user != null }.forEach {
                val oldUserFollow = localApplyingFollowUsers.find{ f -> f == it }
                // A stored match keeps its own isLocalNew; an unseen application is marked new
                // unless localSynckey is 0. For example, with localSynckey 0 a fresh application
                // gets false, and with 15 it gets true.
                it.isLocalNew = oldUserFollow?.isLocalNew ?: (localSynckey != 0L)
                // Every stored application is reset to not agreed locally.
                it.isLocalAgreed = false
                it.updateOrReplaceAll(db)
            }
        }

        // This recount runs even when data is empty, so an empty response still brings the stored
        // unread count in line with the database.
        val old = AccountSettingManager.getInstance().applyUnReadCount
        // 去获取一下客户端未读
        val localNewCount: Int = WRKotlinService.of(FollowService::class.java).userFollowLocalNewCount

        if (old != localNewCount) {
            AccountSettingManager.getInstance().applyUnReadCount = localNewCount
            // The logged network count only counts items flagged isNew in this response.
            val newCount = data.count { it.isNew}
            WRLog.log(Log.INFO, TAG, "networkNewCount:$newCount oldNewCount:$old localNewCount:$localNewCount wholeCount:${AccountSettingManager.getInstance().applyUnReadCount}")
            Watchers.of(FollowWatcher::class.java).onFollowChanged()
        }
    }

    override fun handleRemoved(db: SQLiteDatabase, removed: List<String>) {
        WRKotlinService.of(FollowService::class.java).deleteUserFollowsFromDB(removed)
    }

    companion object {
        private const val TAG = "UserFollowList"

        /** Id of the list-info row that keeps this list's synckey (the follow applications). */
        fun generateListInfoId(): String =
                IncrementalDataList.generateListInfoId(UserFollow::class.java, UserFollowList::class.java)
    }
}
