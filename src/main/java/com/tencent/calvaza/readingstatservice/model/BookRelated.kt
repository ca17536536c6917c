/*
 * Gathers the friends linked to one book from a database cursor and sorts them by relation into
 * listeners, recommenders and readers. parse fills the three lists from each row's type and then
 * calls leftRepeat. leftRepeat merges the lists into one avatar list that holds each user once and
 * counts how many users each source added. The property forms and the function forms return the
 * same list objects, and @JvmName keeps their JVM getter names apart.
 */
package com.tencent.calvaza.readingstatservice.model

import android.database.Cursor
import com.tencent.calvaza.model.domain.BookRelatedUser
import com.tencent.calvaza.model.domain.User
import java.io.IOException

class BookRelated(val bookId: String) {
    /**
     * Counts users from this source who were not already among the avatars. Only leftRepeat raises
     * these counters.
     */
    var listenUnRepeatUserCount: Int = 0
        internal set
    var readingUnRepeatUserCount: Int = 0
        internal set
    var recommendUnRepeatUserCount: Int = 0
        internal set
    private val listenerList: MutableList<BookRelatedUser> = mutableListOf()
    private val recommendList: MutableList<BookRelatedUser> = mutableListOf()
    private val readingList: MutableList<BookRelatedUser> = mutableListOf()
    /**
     * Union of the three lists without repeats, in the order leftRepeat added the users.
     */
    private val avatarList: MutableList<BookRelatedUser> = mutableListOf()

    /**
     * Renamed on the JVM because the avatars property below already compiles to getAvatars().
     */
    @JvmName("avatarsOf")
    fun getAvatars() = avatarList

    /** The property form of getAvatars: each related user once (filled by leftRepeat). */
    val avatars: MutableList<BookRelatedUser>
        get() = avatarList

    fun getListenerUsers() = listenerList

    fun getRecommendUsers() = recommendList

    fun getReadingUsers() = readingList

    /**
     * These sizes are taken before deduplication, so a user who appears in two lists counts in
     * both.
     */
    fun getListenOriUserCount() = listenerList.size

    fun getReadingOriUserCount() = readingList.size

    fun getRecomOriUserCount() = recommendList.size

    // Property forms for Kotlin callers written against them; Java keeps the get...() functions.
    val listenerUsers: MutableList<BookRelatedUser> @JvmName("listenerUsersProperty") get() = listenerList

    val recommendUsers: MutableList<BookRelatedUser> @JvmName("recommendUsersProperty") get() = recommendList

    val readingUsers: MutableList<BookRelatedUser> @JvmName("readingUsersProperty") get() = readingList

    val listenOriUserCount: Int @JvmName("listenOriUserCountProperty") get() = listenerList.size

    val readingOriUserCount: Int @JvmName("readingOriUserCountProperty") get() = readingList.size

    val recomOriUserCount: Int @JvmName("recomOriUserCountProperty") get() = recommendList.size

    /**
     * Takes the larger of the deduplicated avatar count and the cached friend-reading count, which
     * reads 0 when absent or expired. For example, 3 avatars and a cached 10 give 10, and no cache
     * entry gives 3.
     */
    val unRepeatUserCount: Int
        get() = Math.max(avatarList.size, ReadingListeningCounts.getFriendReadingCount(bookId))

    /**
     * Compares users with User equality and scans the whole list, so leftRepeat's work grows
     * quadratically with the number of users.
     */
    private fun ifNotContainsUser(list: List<BookRelatedUser>, user: User): Boolean {
        for (item in list) {
            if (user == item.user) {
                return false
            }
        }

        return true
    }

    // Adds each user to the avatars only once, counting per source how many were new.
    fun leftRepeat() {
        // Recommenders are added first, then listeners, then readers, so a user found in several
        // lists is credited to the earliest one. A user who both recommends and reads adds 1 to
        // recommendUnRepeatUserCount and nothing to readingUnRepeatUserCount.
        for (user in recommendList) {
            if (ifNotContainsUser(avatarList, user.user)) {
                avatarList.add(user)
                recommendUnRepeatUserCount++
            }
        }
        for (user in listenerList) {
            if (ifNotContainsUser(avatarList, user.user)) {
                avatarList.add(user)
                listenUnRepeatUserCount++
            }
        }

        for (user in readingList) {
            if (ifNotContainsUser(avatarList, user.user)) {
                avatarList.add(user)
                readingUnRepeatUserCount++
            }
        }

    }
    /**
     * Declared to throw IOException, which getBookReadingOrListeningRelated catches and turns into
     * a null result.
     */
    @Throws(IOException::class)
    fun parse(c: Cursor?): BookRelated {
        // A null cursor returns this object unchanged without running leftRepeat. An empty cursor
        // still runs leftRepeat over whatever the lists already hold.
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    val user = BookRelatedUser()
                    user.convertFrom(c)
                    // Rows whose type matches none of the three constants are dropped.
                    when (user.type) {
                        BookRelated.TYPE_FRIEND_LISTENING -> getListenerUsers().add(user)
                        BookRelated.TYPE_FRIEND_RECOMMEND -> getRecommendUsers().add(user)
                        BookRelated.TYPE_FRIEND_READING -> getReadingUsers().add(user)
                    }
                } while (c.moveToNext())
            }
            // Must come after the loop, because deduplication needs all three lists complete.
            leftRepeat()
        }

        return this
    }

    /**
     * These values match the type column of BookRelatedUser rows. ReadingStatService stores
     * readers as 2 and recommenders as 1, and queries listeners with 0.
     */
    companion object {
        const val TYPE_FRIEND_LISTENING = 0
        const val TYPE_FRIEND_RECOMMEND = 1
        const val TYPE_FRIEND_READING = 2
    }
}
