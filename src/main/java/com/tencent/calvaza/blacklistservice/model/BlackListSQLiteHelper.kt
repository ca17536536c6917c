/*
 * Reads and resets the local black-list state, kept as two flag columns, isBlackList and
 * isBlackMe, on the User table. Counting queries back the yes/no checks, and the list query
 * returns flagged users newest first. The clear methods reset the flags but leave the user rows in
 * place.
 */
package com.tencent.calvaza.blacklistservice.model

import com.tencent.moai.database.sqlite.SQLiteOpenHelper
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.modelComponent.CalvaZaKotlinSqliteHelper
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.userservice.model.UserServiceInterface

class BlackListSQLiteHelper(sqLiteOpenHelper: SQLiteOpenHelper): CalvaZaKotlinSqliteHelper(sqLiteOpenHelper) {

    val blackListUser: List<User>
        get() {
            val cursor = readableDatabase.rawQuery(sqlQueryBlackListUsers, EMPTY_STRING_ARRAY)
            val userService: UserServiceInterface = ServiceHolder.userService()
            // The cursor carries the columns from User.getAllQueryFields, and the user service
            // turns its rows into User objects.
            return userService.parseUserList(cursor)
        }

    fun clearAllBlackListUser() {
        // Only the flag is reset, so each user row and its other columns remain.
        writableDatabase.execSQL(sqlClearAllBlackListUser)
    }

    fun clearAllBlackMeListUser() {
        writableDatabase.execSQL(sqlClearAllBlackMeListUser)
    }

    fun isBlackMeUser(vid: String?): Boolean {
        // Any count above zero means the vid is flagged; a null vid is passed to getValueFromDB
        // unchanged.
        val count = getValueFromDB(sqlQueryBlackMeUser, vid)
        return count != 0     }

    fun isBlackUser(vid: String?): Boolean {
        val count = getValueFromDB(sqlQueryBlackUser, vid)
        return count != 0
    }

    fun isExistBlackMeUser(): Boolean {
        // Counts every user with isBlackMe set, so true means the black-me list is non-empty.
        val count = getValueFromDB(sqlQueryCountBlackMeUser)
        return count != 0
    }

    fun isExistBlackUser(): Boolean {
        val count = getValueFromDB(sqlQueryCountBlackUser)
        return count != 0
    }

    companion object {
        private val sqlQueryBlackListUsers = ("SELECT "
                + User.getAllQueryFields()
                + " FROM User WHERE isBlackList = 1 ORDER BY User.blackTime DESC ")

        private const val sqlQueryBlackUser = "SELECT COUNT(*) FROM User WHERE isBlackList = 1 AND User.userVid = ?"
        private const val sqlClearAllBlackListUser = "UPDATE User SET isBlackList = 0 WHERE isBlackList = 1"
        private const val sqlClearAllBlackMeListUser = "UPDATE User SET isBlackMe = 0 WHERE isBlackMe = 1"

        private const val sqlQueryBlackMeUser = "SELECT COUNT(*) FROM User WHERE isBlackMe = 1 AND User.userVid = ?"

        private const val sqlQueryCountBlackMeUser = "SELECT COUNT(*) FROM User WHERE isBlackMe = 1"

        private const val sqlQueryCountBlackUser = "SELECT COUNT(*) FROM User WHERE isBlackList = 1"
    }
}
