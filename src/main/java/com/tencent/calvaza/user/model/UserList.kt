/*
 * Holds a follower or following list, read from the JSON key "following"; setFiledType chooses
 * which kind it is. handleData writes each item's user inside one transaction, marking new
 * followers or followings by that kind and copying follow times. handleRemoved drops relations by
 * vid through FollowService, and search matches the held items against a string. Both database
 * paths depend on the field type being set first: with the default -1, no new-flags are set and no
 * removals happen.
 */
package com.tencent.calvaza.user.model

import android.util.Log
import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.modelComponent.networkDomain.GlobalListInfo
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.user.UserHelper
import com.tencent.calvaza.user.follow.model.FollowService
import com.tencent.calvaza.util.WRLog
import d.c.b.a.m
import java.util.Date

class UserList: GlobalListInfo<UserList.FollowSearchItem>(), UserSearchList {

    // 2: 关注我的人，1: 我关注的人
    private var mFiledType = -1

    /**
     * 可能仅包含最近从微信联系人中导入的部分用户
     */
    var weChatUserList: UserList? = null

    var localSynckey: Long = 0

    companion object {
        /**
         * Host callbacks stored by FollowServiceModule.init: whether the current user follows,
         * or is followed by, the user of this id, and how to drop a follow relation (field type,
         * user vid). They must be set before they are read.
         */
        lateinit var following: (Int) -> Boolean
        lateinit var followed: (Int) -> Boolean
        lateinit var clearFollowUser: (Int, String) -> Unit

        /** Id of the list-info row that keeps the synckey of the follower list (mFiledType 2). */
        @JvmStatic
        fun generateFollowerListInfoId(): String =
                IncrementalDataList.generateListInfoId(FollowSearchItem::class.java, UserList::class.java, 2)

        /** Id of the list-info row that keeps the synckey of the following list (mFiledType 1). */
        @JvmStatic
        fun generateFollowingListInfoId(): String =
                IncrementalDataList.generateListInfoId(FollowSearchItem::class.java, UserList::class.java, 1)
    }

    override var updated: List<FollowSearchItem>? = null

    override var data: List<FollowSearchItem>? = null
        @JSONField(name = "following")
        get
        @JSONField(name = "following")
        set

    fun setFiledType(mFiledType: Int) {
        this.mFiledType = mFiledType
    }

    override fun handleUpdated(db: SQLiteDatabase, updated: List<FollowSearchItem>): Boolean {
        return false
    }

    override fun handleData(db: SQLiteDatabase, follows: List<FollowSearchItem>) {
        // One non-exclusive transaction wraps every write in the batch.
        db.beginTransactionNonExclusive()

        WRLog.log(Log.INFO, "UserList", "type:$mFiledType size:${follows.size}")

        try {
            for(follow in follows) {
                val user = follow.user
                if (user != null) {
                    // The new flag depends on the list kind: with type 2 a new item sets
                    // isNewFollower, and with 1 it sets isNewFollowing. An item that is not new
                    // leaves both flags as they already are on the user.
                    if (mFiledType == 2 && follow.isNew) {
                        user.isNewFollower = true
                    } else if (mFiledType == 1 && follow.isNew) {
                        user.isNewFollowing = true
                    }
                    // Times are copied only when present, so a null in the response does not clear
                    // a time already on the user.
                    if (follow.followerTime != null) {
                        user.followerTime = follow.followerTime
                    }
                    if (follow.followingTime != null) {
                        user.followingTime = follow.followingTime
                    }

                    user.updateOrReplaceAll(db)
                }
            }
            // Reached only when every item was written; an exception jumps past it, and
            // endTransaction still runs in finally.
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            "Error on UserList:$e"
        } finally {
            db.endTransaction()
        }
    }

    override fun handleRemoved(db: SQLiteDatabase, removed: List<String>) {
        if (mFiledType == 2
                || mFiledType == 1) {
            db.beginTransactionNonExclusive()
            try {
                for(vid in removed) {
                    // The list kind goes along with each vid, so the follower and following
                    // relations are cleared separately.
                    WRKotlinService.of(FollowService::class.java).clearFollowUser(mFiledType, vid)
                }
                db.setTransactionSuccessful()
            } catch (e: Exception) {
                WRLog.log(Log.ERROR, "UserList", "failed to remove follow user", e)
            } finally {
                db.endTransaction()
            }
        }
    }

    override fun search(target: String): List<FollowSearchItem> {
        // A null or empty list yields a new empty list without any matching.
        if (!data.isNullOrEmpty() && !m.a(target)) {
            val result = ArrayList<FollowSearchItem>()

            // One two-slot buffer is reused for all items. matchUser writes the matched start and
            // end into it, and they are read right after, before the next item overwrites them.
            val searchedRangeBuffer = IntArray(2)
            data!!.forEach {
                val user = it.user
                // Items without a user count as no match and are left out.
                val matchType = if (user == null) UserSearchItem.MatchType.None else UserHelper.matchUser(user, target, searchedRangeBuffer)
                if (matchType != UserSearchItem.MatchType.None) {
                    // Each hit becomes a new item that holds only the user and its match range;
                    // follow times and isNew are not carried over.
                    val followSearchItem = FollowSearchItem(user!!, matchType, searchedRangeBuffer[0], searchedRangeBuffer[1])
                    result.add(followSearchItem)
                }
            }

            if (result.isNotEmpty()) {
                result.sort()
            }

            return result
        } else {
            return ArrayList()
        }
    }

    /**
     * Each list entry carries the user with its follow times and new flag and, in search results,
     * the match type and range.
     */
    class FollowSearchItem : UserSearchItem {
        private var mUser: User? = null
        var followerTime: Date? = null
        var followingTime: Date? = null
        var isNew: Boolean = false

        constructor(user: User, matchType: MatchType, start: Int, end: Int)
                : super(matchType, start, end) {
            this.mUser = user
        }

        constructor() : super(MatchType.None, 0, 0) {}

        public override fun getUser(): User? {
            return mUser
        }

        fun setUser(mUser: User?) {
            this.mUser = mUser
        }

        /**
         * Two items are equal when user, match type and range all agree; the match type is
         * compared by identity.
         */
        override fun equals(other: Any?): Boolean {
            if (other is FollowSearchItem) {
                return (this.mUser == other.user
                        && this.matchType === other.matchType
                        && this.matchedStart == other.matchedStart
                        && this.matchedEnd == other.matchedEnd)
            }
            return false
        }

        /**
         * The hash leaves out the user, so equal items still hash alike, while items that differ
         * only in user share a hash.
         */
        override fun hashCode(): Int {
            var result = 17
            result = 31 * result + this.matchType.hashCode()
            result = 31 * result + this.matchedStart
            result = 31 * result + this.matchedEnd
            return result
        }
    }
}
