/*
 * Reads and updates the User and UserFollow tables through the database of the wrapped
 * SQLiteOpenHelper. It clears the WeChat-friend and follow flags, deletes and lists pending follow
 * applications, and counts rows. getApplyingUsers fills each UserFollow from its row and then
 * resolves the user by id through UserService, not through a join. Both counts run a COUNT(*)
 * statement through the base class's getValueFromDB.
 */
package com.tencent.calvaza.user.follow.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.moai.database.sqlite.SQLiteOpenHelper
import com.tencent.calvaza.model.domain.UserFollow
import com.tencent.calvaza.model.storage.SqliteUtil
import com.tencent.calvaza.modelComponent.CalvaZaKotlinSqliteHelper
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.user.model.UserService
import com.tencent.calvaza.user.model.UserList
import com.tencent.calvaza.user.model.UserSearchItem
import com.tencent.calvaza.model.domain.User
import android.database.Cursor
import kotlin.jvm.JvmStatic

class FollowSQLiteHelper(sqLiteOpenHelper: SQLiteOpenHelper) : CalvaZaKotlinSqliteHelper(sqLiteOpenHelper) {

    companion object {
        /**
         * The User rows of [cursor] as follow-list items (no search match), in cursor order; the
         * cursor is closed. A null cursor gives an empty list.
         */
        @JvmStatic
        fun parseFollowUserList(cursor: Cursor?): List<UserList.FollowSearchItem> {
            val items = ArrayList<UserList.FollowSearchItem>()
            cursor?.use { c ->
                if (c.moveToFirst()) {
                    // The do/while runs only after moveToFirst succeeds, so the first row is read
                    // and an empty cursor adds nothing.
                    do {
                        val user = User()
                        user.convertFrom(c)
                        items.add(UserList.FollowSearchItem(user, UserSearchItem.MatchType.None, 0, 0))
                    } while (c.moveToNext())
                }
            }
            return items
        }

        @JvmStatic
        fun clearAllWeChatFriend(db: SQLiteDatabase) {
            // There is no WHERE clause, so every User row is reset. It runs on the database the
            // caller passes, not on this helper's writableDatabase.
            val clearWeChatFriendSql = "UPDATE User SET isWeChatFriend=0"
            db.execSQL(clearWeChatFriendSql)
        }

        /**
         * Only rows with a non-zero id and isWeChatFriend exactly 1 are counted.
         */
        private const val sqlQueryAllFriendsList = "SELECT COUNT(*) FROM User WHERE User.id != 0 AND User.isWeChatFriend = 1"

        /**
         * The query is built once, when the companion is initialised. It lists every UserFollow
         * row, newest updateTime first, with the columns given by UserFollow.allQueryFields.
         */
        private val sqlQueryApplyingUsers = StringBuilder()
                .append("SELECT ")
                .append(UserFollow.allQueryFields)
                .append(" FROM ")
                .append("UserFollow")
                .append(" ORDER BY ")
                .append("UserFollow.updateTime")
                .append(" DESC ")
                .toString()

        private const val sqlQueryUserFollowLocalNewCount =  "SELECT COUNT(*) FROM UserFollow WHERE UserFollow.isLocalNew != 0"
    }

    /**
     * andOperator 1 clears isFollowing and 2 clears isFollower; any other value returns without
     * touching the database. For example, (2, "x") runs UPDATE User SET isFollower = 0 WHERE
     * isFollower = 1 AND userVid = ? with "x" bound.
     */
    fun clearFollowUser(andOperator: Int, userVid: String) {
        val fieldName: String
        when (andOperator) {
            1 -> {
                fieldName = "isFollowing"
            }
            2 -> {
                fieldName = "isFollower"
            }
            else -> {
                return
            }
        }
        val clearWeChatFriendSql = "UPDATE " +
                "User" +
                " SET " +
                fieldName +
                " = 0" +
                " WHERE " +
                fieldName +
                " = 1" +
                " AND " +
                "userVid" +
                " = ?"

        writableDatabase.execSQL(clearWeChatFriendSql, arrayOf(userVid))
    }

    fun deleteApplyingUsers(vids: List<String>) {
        // UserFollow.user holds a User.id, so the subquery maps the given userVids to ids before
        // deleting.
        val sql = "DELETE FROM UserFollow WHERE user IN ( SELECT User.id FROM User WHERE User.userVid IN ${SqliteUtil.getInClause(vids)})"
        writableDatabase.execSQL(sql, CalvaZaKotlinSqliteHelper.EMPTY_STRING_ARRAY)
    }

    fun getApplyingUsers(): List<UserFollow> {
        val userFollowList = readableDatabase.rawQuery(sqlQueryApplyingUsers, CalvaZaKotlinSqliteHelper.EMPTY_STRING_ARRAY)
        val applyingUserList = ArrayList<UserFollow>()
        userFollowList?.use { cursor ->
            if (cursor.moveToFirst()) {
                do {
                    val userFollow = UserFollow()
                    userFollow.convertFrom(cursor)
                    // column aliases in the joined query use "_" instead of "."
                    val userId = cursor.getInt(cursor.getColumnIndex("UserFollow.user".replace(".", "_")))
                    // If no user is found, a NullPointerException leaves the loop and no list is
                    // returned; use still closes the cursor.
                    val user = WRKotlinService.of(UserService::class.java).getUserById(userId) ?: throw kotlin.NullPointerException()
                    userFollow.user = user
                    applyingUserList.add(userFollow)
                } while (cursor.moveToNext())
            }
        }
        return applyingUserList
    }

    fun getUserFollowLocalNewCount(): Int {
        return getValueFromDB(sqlQueryUserFollowLocalNewCount)
    }

    fun getWeChatUserListCount(): Int {
        return getValueFromDB(sqlQueryAllFriendsList)
    }

}
