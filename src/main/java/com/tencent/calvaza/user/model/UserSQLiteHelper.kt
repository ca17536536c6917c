/*
 * Reads users for the user model. The id lookups go to the in-memory User cache rather than to the
 * database, and parseUserList turns a query cursor into User objects.
 */
package com.tencent.calvaza.user.model

import android.database.Cursor
import com.tencent.moai.database.sqlite.SQLiteOpenHelper
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.modelComponent.CalvaZaKotlinSqliteHelper
import java.util.ArrayList
import moai.storage.Cache

open class UserSQLiteHelper(sqLiteOpenHelper: SQLiteOpenHelper) : CalvaZaKotlinSqliteHelper(sqLiteOpenHelper) {

    fun getUserById(id: Int): User? {
        // When no cache exists for User, the result is null.
        return Cache.of(User::class.java)?.get(id)
    }

    fun getUserByUserVid(userVid: String?): User? {
        return Cache.of(User::class.java)?.get(User.generateId(userVid))
    }

    fun parseUserList(cursor: Cursor?): List<User> {
        val users = ArrayList<User>()

        // use closes the cursor once it has been read; a null cursor gives an empty list.
        cursor?.use { c ->
            if (c.moveToFirst()) {
                do {
                    val user = User()
                    user.convertFrom(c)
                    users.add(user)
                } while (c.moveToNext())
            }
        }
        return users
    }
}
