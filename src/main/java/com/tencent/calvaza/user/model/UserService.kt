package com.tencent.calvaza.user.model

import android.database.Cursor
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.LectureBook
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.util.rxutilies.TransformerGenerateKey
import moai.storage.Cache
import rx.Observable
import rx.functions.Action1

/**
 * Methods not defined here are delegated to imp, so this class only adds the local queries and
 * sync helpers below.
 */
class UserService(imp: BaseUserService) : CalvaZaKotlinService(), BaseUserService by imp {

    private val userSQLiteHelper = UserSQLiteHelper(sqliteHelper)

    fun getLocalUserInfo(userVid: String?): Observable<User> {
        return Cache.of(User::class.java).async(com.tencent.calvaza.model.domain.User.generateId(userVid))
    }

    val loginUser: User?
        get() = getUserByUserVid(AccountManager.getInstance().currentLoginAccountVid)

    val randomUsers: List<User>
        get() {
            val cursor = readableDatabase.rawQuery(sqlUserRandom, arrayOf<String>())
            val users = ArrayList<User>()
            cursor?.use {
                if (it.moveToFirst()) {
                    do {
                        val result = User()
                        result.convertFrom(it)
                        users.add(result)
                    } while (it.moveToNext())
                }
            }
            return users
        }

    /**
     * The caller owns the returned cursor and must close it. Rows are ordered by LectureBook.sort,
     * highest first.
     */
    fun getUserBookLectureListCursor(userVid: String): Cursor {
        return writableDatabase.rawQuery(sqlQueryUserLectureListsByUserVid, arrayOf<String>(userVid))
    }

    fun getUserById(userId: Int): User? {
        return userSQLiteHelper.getUserById(userId)
    }

    fun getUserByUserVid(userVid: String?): User? {
        return userSQLiteHelper.getUserByUserVid(userVid)
    }

    /**
     * Reads the local cache first and goes to the network only when nothing is cached there.
     */
    fun getUserInfo(userVid: String?): Observable<User> {
        return getLocalUserInfo(userVid).flatMap { user ->
            if (user != null) {
                Observable.just(user)
            } else {
                loadUser(userVid)
            }
        }
    }

    fun getUsersByVids(vids: String): List<User> {
        if (vids.isEmpty()) {
            return ArrayList()
        }
        val originSQL = sqlQueryUsersByVids
        // Accepts either "a,b" or "('a','b')": quotes and parentheses are stripped, then the rest
        // is split on commas.
        val vidList = vids.replace("'", "").replace("(", "").replace(")", "").split(",").toTypedArray()
        val userMap = HashMap<String, User>()
        // Chunks of 500 keep each query under SQLite's default limit of 999 bound parameters. For
        // example, 1200 vids run as three queries of 500, 500 and 200.
        vidList.toList().chunked(500).forEach { chunk ->
            val sql = originSQL.replace("#ids#", chunk.joinToString(",", "(", ")") { "?" })
            val cursor = readableDatabase.rawQuery(sql, chunk.toTypedArray())
            cursor?.use {
                if (it.moveToFirst()) {
                    do {
                        val result = User()
                        result.convertFrom(it)
                        userMap[result.userVid] = result
                    } while (it.moveToNext())
                }
            }
        }
        // Results follow the input order. Vids with no stored user are dropped, and a repeated vid
        // yields the same user again.
        return vidList.map { userMap[it] }.filterNotNull()
    }

    fun loadUser(userVid: String?): Observable<User> {
        // Whatever the server returns is written to the local database before it reaches
        // subscribers.
        return getUser(userVid).doOnNext(Action1<User> { user ->
            if (user != null) {
                user.updateOrReplace(writableDatabase)
            }
        })
    }

    /**
     * A null userVid, or a null sync key, throws here.
     */
    fun loadUserBookLectureList(userVid: String?): Observable<Boolean> {
        return WRKotlinService.of(ListInfoService::class.java)
                .getSynckeyNotNegative(LectureBook::class.java, UserBookLectureList::class.java, userVid!!)
                .flatMap { key ->
                    SyncUserBookLectureList(userVid, key!!)
                            .compose(TransformerGenerateKey<UserBookLectureList, LectureBook>(LectureBook::class.java, UserBookLectureList::class.java, userVid))
                }
                .flatMap { response ->
                    if (response != null) {
                        response.userVid = userVid
                        response.handleResponse(writableDatabase)
                    }
                    // Emits true even when the response is null and nothing was stored.
                    Observable.just(true)
                }
    }

    fun removeUserBookLectureList(userVid: String) {
        writableDatabase.execSQL(sqlDeleteUserLectureListByUserVid, arrayOf<Any>(userVid))
    }

    fun saveUser(user: User) {
        user.updateOrReplaceAll(writableDatabase)
    }

    fun saveUsers(users: List<User>) {
        val database = writableDatabase
        // All users are saved in one transaction. If any save throws, endTransaction runs without
        // the success mark and every write is rolled back.
        database.beginTransactionNonExclusive()
        try {
            users.forEach { user -> user.updateOrReplaceAll(database) }
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    companion object {
        private const val sqlDeleteUserLectureListByUserVid = "DELETE FROM LectureBook WHERE LectureBook.userVid = ?"
        private val sqlQueryUserLectureListsByUserVid: String
        private val sqlQueryUsersByVids: String
        private val sqlUserRandom: String

        init {
            sqlQueryUserLectureListsByUserVid = "SELECT " + LectureBook.getAllQueryFields() +
                    "," + Book.getQueryFields("id", "bookId", "title", "author", "cover", "format", "soldout", "star") +
                    " FROM " + "LectureBook" + " JOIN " + "Book" + " ON " + "LectureBook" + "." + "book" + " = " + "Book" + "." + "id" + " WHERE " + "LectureBook" + "." + "userVid" + " = ? " + " ORDER BY " + "LectureBook" + "." + "sort" + " DESC"

            sqlQueryUsersByVids = "SELECT " + User.getAllQueryFields() +
                    " FROM " + "User" + " WHERE " + "User" + "." + "userVid" + " IN #ids#"

            // Returns at most five users, with no ORDER BY, so the order is not guaranteed.
            sqlUserRandom = "SELECT " + User.getAllQueryFields() +
                    " FROM " + "User" + " LIMIT 5 "

        }
    }
}
