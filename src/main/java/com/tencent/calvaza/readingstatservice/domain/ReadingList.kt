/*
 * Holds reading and listening counts plus several user and item lists; the three read-only
 * properties hand back the mixed lists unchanged.
 */
package com.tencent.calvaza.readingstatservice.domain

import com.tencent.calvaza.model.domain.BookRelatedUser
import com.tencent.calvaza.model.domain.User

class ReadingList {
    /**
     * The reading counts and friendReadingCount start at -1, while each listening count starts at
     * 0.
     */
    var readingCount: Int = -1
    var listenCount: Int = 0
    var todayReadingCount: Int = -1
    var todayListeningCount: Int = 0
    var friendReadingCount: Int = -1
    var friendListeningCount: Int = 0

    /**
     * Every list starts as an empty ArrayList, so none is null before it is set.
     */
    var mixReadingList: List<MixReadingItem> = ArrayList()
    var readingList: List<ReadingItem> = ArrayList()
    var mixReadingUsers: List<MixSimpleReadingListeningItem> = ArrayList()
    var readingUsers: List<BookRelatedUser> = ArrayList()

    var mixListenUsers: List<MixSimpleReadingListeningItem> = ArrayList()
    var listenUsers: List<BookRelatedUser> = ArrayList()

    var recommendUsers: List<User> = ArrayList()

    /**
     * Returns the mixReadingList reference itself; readingList is not used by these properties.
     */
    val readingListData: List<MixReadingItem>
        get() = mixReadingList

    val readingUsersData: List<MixSimpleReadingListeningItem>
        get() = mixReadingUsers

    val listenUsersData: List<MixSimpleReadingListeningItem>
        get() = mixListenUsers
}
