/*
 * Reads single users from the User cache, keyed by an integer id, and turns query cursors into
 * lists of User.
 */
package com.tencent.calvaza.userservice.model

import android.database.Cursor
import com.tencent.moai.database.sqlite.SQLiteOpenHelper
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.modelComponent.CalvaZaKotlinSqliteHelper
import moai.storage.Cache

open class UserSQLiteHelper(sqLiteOpenHelper: SQLiteOpenHelper) : CalvaZaKotlinSqliteHelper(sqLiteOpenHelper) {

    fun getUserById(id: Int): User? {
      return  Cache.of(User::class.java)?.get(id) as User?
    }

    fun getUserByUserVid(userVid: String?): User? {
      // The vid is first mapped to the cache key with User.generateId, so this is the same lookup
      // as getUserById.
      return  Cache.of(User::class.java)?.get(User.generateId(userVid)) as User?
    }

    fun parseUserList(cursor: Cursor?): MutableList<User> {
        var userList = mutableListOf<User>()
        // A null cursor yields an empty list. use closes the cursor once the rows are read, even
        // if conversion throws.
        cursor?.use {
            if (it.moveToFirst()) {
                do {
                    var user = User()
                    user.convertFrom(it)
                    userList.add(user)
                } while (it.moveToNext())
            }
        }
        return userList
    }

}
