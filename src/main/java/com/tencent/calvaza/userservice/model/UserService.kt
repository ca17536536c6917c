/*
 * Combines the remote getUser, delegated to the BaseUserService passed in, with the local User
 * cache and SQLite tables. getUserInfo reads the cache first and only falls back to loadUser,
 * which fetches remotely and writes the result to the database. getUsersByVids builds an IN query
 * from a comma-separated vid string and returns the rows in input order.
 */
package com.tencent.calvaza.userservice.model

import android.database.Cursor
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import moai.storage.Cache
import rx.Observable

class UserService(imp: BaseUserService) : CalvaZaKotlinService(), BaseUserService by imp, UserServiceInterface {

    private val userSQLiteHelper = UserSQLiteHelper(sqliteHelper)

    /**
     * The cache key is User.generateId(userVid), the same key that getUserByUserVid uses
     * synchronously.
     */
    override fun getLocalUserInfo(userVid: String?): Observable<User?> {
        return Cache.of(User::class.java).async(User.generateId(userVid))
    }

    override fun getUserInfo(userVid: String?): Observable<User?> {
        return getLocalUserInfo(userVid)
                .flatMap { user ->
                    if (user != null) {
                        Observable.just(user)
                    } else {
                        loadUser(userVid)
                    }
                }
    }

    override fun getUsersByVids(vids: String): MutableList<User> {
        if(vids.isEmpty()) return mutableListOf()
        // For example, "('a','b')" becomes ["a","b"]. Spaces after commas are kept as part of each
        // vid.
        val idsVidArray = vids.replace("'", "").replace("(", "").replace(")", "").split(",").toTypedArray()
        val idsList = idsVidArray.toList()
        // 去掉引号后的 vid 再加引号拼进 SQL，避免注入
        val quotedIds = idsList.joinToString(",", "(", ")") { "'$it'" }
        // The database is queried only once, whatever the number of vids.
        val resultCursor = readableDatabase.rawQuery(sqlQueryUsersByVids.replace("#ids#", quotedIds), arrayOf())
        val usersMap = hashMapOf<String, User>()
        resultCursor?.use {
            if (it.moveToFirst()) {
                do {
                    val user = User()
                    user.convertFrom(it)
                    usersMap.put(user.userVid, user)
                } while (it.moveToNext())
            }
        }
        val sortedUserlist = mutableListOf<User>()
        // Results follow the input order rather than the row order. Vids without a row are
        // skipped, and a vid repeated in the input appears repeatedly in the result.
        idsList.forEach {
            usersMap.get(it)?.let {
                sortedUserlist.add(it)
            }
        }
        return sortedUserlist
    }

    override fun loadUser(userVid: String?): Observable<User?> {
        // A null response is passed through without being written.
        return getUser(userVid).doOnNext { user ->
            user?.updateOrReplace(writableDatabase)
        }
    }

    @Deprecated("User GetCurrentUser instead")
    override val loginUser: User?
        get() = getUserByUserVid(AccountManager.getInstance().getCurrentLoginAccountVid())

    override fun saveUser(user: User) {
        user.updateOrReplaceAll(writableDatabase)
    }

    override fun getUserById(id: Int): User? {
        return userSQLiteHelper.getUserById(id)
    }

    override fun getUserByUserVid(userVid: String?): User? {
        return userSQLiteHelper.getUserByUserVid(userVid)
    }

    override fun parseUserList(cursor: Cursor?): MutableList<User> {
        return userSQLiteHelper.parseUserList(cursor)
    }

    companion object{
        private val sqlQueryUsersByVids: String = "SELECT " + User.getAllQueryFields() + " FROM User WHERE User.userVid IN #ids#"
    }
}
