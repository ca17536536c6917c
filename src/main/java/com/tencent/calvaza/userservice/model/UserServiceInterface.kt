/*
 * Declares the user lookup contract: cache reads, remote fetch with local persistence, batch
 * lookup by vid, and cursor parsing.
 */
package com.tencent.calvaza.userservice.model

import android.database.Cursor
import com.tencent.calvaza.model.domain.User
import rx.Observable

interface UserServiceInterface{
    fun getLocalUserInfo(userVid: String?): Observable<User?>
    fun getUser(userVid: String?): Observable<User?>
    fun getUserInfo(userVid: String?): Observable<User?>
    fun getUsersByVids(vids: String): MutableList<User>
    fun loadUser(userVid: String?): Observable<User?>
    val loginUser: User?
    fun saveUser(user: User)
    fun getUserById(id: Int): User?
    fun getUserByUserVid(userVid: String?): User?
    fun parseUserList(cursor: Cursor?): MutableList<User>
    /**
     * These are member extensions, callable on a Cursor only where an implementation is the
     * dispatch receiver, such as inside the implementing class.
     */
    fun Cursor.loop(block: () -> Unit)
    fun Cursor.loopIndex(block: (Int) -> Unit)
    fun Cursor.moveAndLoop(block: Cursor.() -> Unit)
    fun Cursor.moveToFirst(block: () -> Unit)
}
