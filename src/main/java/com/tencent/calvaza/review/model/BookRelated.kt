/*
 * Sorts a book's friend activity rows into listening, recommending and reading lists, then merges
 * them into one de-duplicated avatars list. parse reads each cursor row into a BookRelatedUser and
 * routes it by type, then calls leftRepeat. leftRepeat fills avatars and the three unrepeated
 * counts. Every count read from the lists is only meaningful after parse has run.
 */
package com.tencent.calvaza.review.model

import android.database.Cursor
import com.tencent.calvaza.model.domain.BookRelatedUser
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.readingstat.ReadingListeningCounts
import java.io.IOException

class BookRelated(val bookId: String) {
    var readingUnRepeatUserCount = 0
        internal set
    var listenUnRepeatUserCount = 0
        internal set
    var recommendUnRepeatUserCount = 0
        internal set
    val listenerUsers: MutableList<BookRelatedUser>
    val recommendUsers: MutableList<BookRelatedUser>
    val readingUsers: MutableList<BookRelatedUser>
    val avatars: MutableList<BookRelatedUser>

    init {
        listenerUsers = ArrayList<BookRelatedUser>()
        recommendUsers = ArrayList<BookRelatedUser>()
        readingUsers = ArrayList<BookRelatedUser>()
        avatars = ArrayList<BookRelatedUser>()
    }

    /**
     * Linear scan comparing users with ==; returns true for an empty list or when no item holds an
     * equal user.
     */
    private fun ifNotContainsUser(list: List<BookRelatedUser>, user: User): Boolean {
        var contains = false
        if (list.isNotEmpty()) {
            for (item in list) {
                if (user == item.user) {
                    contains = true
                    break
                }
            }
        }
        return !contains
    }

    val listenOriUserCount: Int
        get() {
            return listenerUsers!!.size
        }

    val readingOriUserCount: Int
        get() {
            return readingUsers!!.size
        }

    val recomOriUserCount: Int
        get() {
            return recommendUsers!!.size
        }

    /**
     * Takes the larger of the de-duplicated avatar count and the stored friend reading count for
     * bookId; with 3 avatars and a stored count of 5 it returns 5.
     */
    val unRepeatUserCount: Int
        get() {
            val avatarCount = avatars!!.size
            val readingCount: Int = ReadingListeningCounts.getFriendReadingCount(bookId).toInt()
            return Math.max(avatarCount, readingCount)
        }

    /**
     * The loop order gives credit: a user who both recommends and reads is added once and counted
     * only under recommend. Users already in avatars are skipped, so the three unrepeated counts
     * sum to the avatars added here.
     */
    fun leftRepeat() {
        for (item in recommendUsers) {
            if (ifNotContainsUser(avatars, item.user)) {
                avatars!!.add(item)
                recommendUnRepeatUserCount++
            }
        }
        for (item in listenerUsers) {
            if (ifNotContainsUser(avatars, item.user)) {
                avatars!!.add(item)
                listenUnRepeatUserCount++
            }
        }
        for (item in readingUsers) {
            if (ifNotContainsUser(avatars, item.user)) {
                avatars!!.add(item)
                readingUnRepeatUserCount++
            }
        }
    }

    @Throws(IOException::class)
    fun parse(cursor: Cursor?): BookRelated {
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    val related = BookRelatedUser()
                    related.convertFrom(cursor)
                    // Rows whose type matches none of the three constants are dropped.
                    when (related.type) {
                        TYPE_FRIEND_LISTENING -> listenerUsers.add(related)
                        TYPE_FRIEND_RECOMMEND -> recommendUsers.add(related)
                        TYPE_FRIEND_READING -> readingUsers.add(related)
                    }
                } while (cursor.moveToNext())
            }
            // Runs even when the cursor has no rows; a null cursor skips it and returns this
            // unchanged.
            leftRepeat()
        }
        return this
    }

    companion object {
        /**
         * 用于Type区分朋友们的行为
         */
        const val TYPE_FRIEND_LISTENING = 0
        const val TYPE_FRIEND_RECOMMEND = 1
        const val TYPE_FRIEND_READING = 2
    }
}
