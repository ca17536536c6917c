/*
 * Fetches black lists from the server, mirrors them into the local User table, and answers
 * membership checks from that table. Each network getter maps the payload through BlackList into
 * flagged User lists. In one transaction it then clears the old flag and writes the new users, and
 * only after that emits them. Local checks and follower removal delegate to BlackListSQLiteHelper
 * and the Retrofit interface.
 */
package com.tencent.calvaza.blacklistservice.model

import com.tencent.calvaza.blacklistservice.domain.BlackList
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import rx.Observable

class BlackListService(impl: BaseBlackListService) : CalvaZaKotlinService(), BaseBlackListService by impl, BlackListServiceInterface {

    override val blackListFromNetwork: Observable<List<User>>
        get() {
            return GetBlackList(0)
                    .map { BlackList(it) }
                    .map { blackList ->
                        val users = blackList.blackListUser
                        // Runs inside map, so the database is updated only when the request emits;
                        // the users already carry isBlackList = true from BlackList.
                        writableDatabase.let { db ->
                            db.beginTransactionNonExclusive()
                            // Clearing inside the transaction makes the cleared flags and the
                            // rewritten users commit together. If a write throws, endTransaction
                            // runs without setTransactionSuccessful and rolls back the clear as
                            // well.
                            blackListSQLiteHelper.clearAllBlackListUser()
                            try {
                                users.forEach { user -> user.updateOrReplaceAll(db) }
                                db.setTransactionSuccessful()
                            } finally {
                                db.endTransaction()
                            }
                        }
                        users
                    }
        }

    override val blackMeListFromNetwork: Observable<List<User>>
        get() {
            return GetBlackList(1)
                    .map { BlackList(it) }
                    .map {
                        val users = it.blackMeListUser
                        writableDatabase.let { db ->
                            db.beginTransactionNonExclusive()
                            // Same pattern as above, applied to the isBlackMe flag.
                            blackListSQLiteHelper.clearAllBlackMeListUser()
                            try {
                                users.forEach { user -> user.updateOrReplaceAll(db) }
                                db.setTransactionSuccessful()
                            } finally {
                                db.endTransaction()
                            }
                        }
                        users
                    }
        }

    private val blackListSQLiteHelper = BlackListSQLiteHelper(sqliteHelper)


    override fun isBlackMeUserFromDB(vid: String?): Boolean {
        return blackListSQLiteHelper.isBlackMeUser(vid)
    }

    override fun isBlackUserFromDB(vid: String?): Boolean {
        return blackListSQLiteHelper.isBlackUser(vid)
    }

    override fun isExistBlackMeUser(): Boolean {
        return blackListSQLiteHelper.isExistBlackMeUser()
    }

    override fun isExistBlackUser(): Boolean {
        return blackListSQLiteHelper.isExistBlackUser()
    }

    override fun removeFollowerList(vids: List<Int?>): Observable<BooleanResult> {
        // Nulls are dropped before the request, so [3, null, 7] sends [3, 7].
        return removeFollowers(vids.filterNotNull())
    }

}
