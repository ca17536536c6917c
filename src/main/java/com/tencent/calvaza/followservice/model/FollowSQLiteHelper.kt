/*
 * Runs raw SQL against the User and UserFollow tables for the follow feature. It counts WeChat
 * friends and locally new follow records, clears follow flags, and reads or deletes follow
 * applications. Reads use readableDatabase and writes use writableDatabase, both inherited from
 * CalvaZaKotlinSqliteHelper over the given open helper. A follow application row holds only a user
 * id, so each row's User is loaded separately through the user service.
 */
package com.tencent.calvaza.followservice.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.moai.database.sqlite.SQLiteOpenHelper
import com.tencent.calvaza.model.domain.UserFollow
import com.tencent.calvaza.model.storage.SqliteUtil
import com.tencent.calvaza.modelComponent.CalvaZaKotlinSqliteHelper
import com.tencent.calvaza.serviceholder.ServiceHolder

class FollowSQLiteHelper(sqLiteOpenHelper: SQLiteOpenHelper) : CalvaZaKotlinSqliteHelper(sqLiteOpenHelper) {

    companion object {
        /**
         * These are selector values for clearFollowUser. Any other value makes that method do
         * nothing.
         */
        const val FOLLOWING_FIELD = 1
        const val FOLLOWED_FIELD = 2
        /**
         * This count leaves out the User row with id 0.
         */
        private val sqlQueryAllFriendsList = "SELECT COUNT(*) FROM User WHERE User.id != 0 AND User.isWeChatFriend = 1"

        private val sqlQueryUserFollowLocalNewCount = "SELECT COUNT(*) FROM UserFollow WHERE UserFollow.isLocalNew != 0"

        /**
         * Returns applications newest first, by updateTime.
         */
        private val sqlQueryApplyingUsers = "SELECT " + UserFollow.allQueryFields + " FROM UserFollow ORDER BY UserFollow.updateTime DESC "

        /**
         * Resets isWeChatFriend on every User row. It takes the database as a parameter, so no
         * helper instance is needed.
         */
        @JvmStatic
        fun clearAllWeChatFriend(db: SQLiteDatabase) {
            db.execSQL("UPDATE User SET isWeChatFriend=0")
        }
    }

    fun getUserFollowLocalNewCount(): Int {
        return getValueFromDB(sqlQueryUserFollowLocalNewCount)
    }

    fun getWeChatUserListCount(): Int {
        return getValueFromDB(sqlQueryAllFriendsList)
    }

    /**
     * For example, clearFollowUser(FOLLOWED_FIELD, "v") runs "UPDATE User SET isFollower = 0 WHERE
     * isFollower = 1 AND userVid = ?" with "v" bound. The column name can only be one of two
     * literals, while userVid is passed as a bound argument.
     */
    fun clearFollowUser(fieldType: Int, userVid: String) {
        val fieldName: String
        if(fieldType == FOLLOWING_FIELD) {
            fieldName = "isFollowing"
        } else if(fieldType == FOLLOWED_FIELD) {
            fieldName = "isFollower"
        } else {
            return
        }

        val sql = "UPDATE User SET $fieldName = 0 WHERE $fieldName = 1 AND userVid = ?"
        writableDatabase.execSQL(sql, arrayOf(userVid))
    }

    fun deleteApplyingUsers(vids:List<String>){
        val self = SqliteUtil.getInClause(vids)
        // Deletes UserFollow rows whose user matches the id of any User with one of the given
        // userVids. A vid with no matching User row deletes nothing.
        val sql = "DELETE FROM UserFollow WHERE user IN ( SELECT User.id FROM User WHERE User.userVid IN " + self + ")"
        writableDatabase.execSQL(sql, EMPTY_STRING_ARRAY)
    }

    fun getApplyingUsers(): List<UserFollow> {
        val cursor = readableDatabase.rawQuery(sqlQueryApplyingUsers, EMPTY_STRING_ARRAY)
        val listToReturn = mutableListOf<UserFollow>()
        // use closes the cursor after reading. A null cursor or an empty result gives an empty
        // list.
        cursor?.use {
            cursor ->
            if (cursor.moveToFirst()) {
                do {
                    val myObj = UserFollow()
                    myObj.convertFrom(cursor)
                    // Looks up the column "UserFollow_user". If the column is absent (index -1),
                    // user keeps whatever convertFrom set.
                    val indexOfUserInteral = cursor.getColumnIndex("UserFollow.user".replace(".", "_"))
                    if (indexOfUserInteral > -1) {
                        val id = cursor.getInt(indexOfUserInteral)
                        myObj.user = ServiceHolder.userService().getUserById(id)
                    }
                    listToReturn.add(myObj)
                } while (cursor.moveToNext())
            }
        }
        return listToReturn
    }
}
