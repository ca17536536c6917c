/*
 * Holds reading and listening lists, related users and counters for a book. The three data getters
 * expose only the mixed lists; readingList, readingUsers and listenUsers are set and read
 * directly.
 */
package com.tencent.calvaza.review.model

import com.tencent.calvaza.model.domain.BookRelatedUser
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.readingstatservice.domain.MixReadingItem
import com.tencent.calvaza.readingstatservice.domain.MixSimpleReadingListeningItem
import com.tencent.calvaza.readingstatservice.domain.ReadingItem

class ReadingList {
    var mixReadingList: List<MixReadingItem> = ArrayList()
    var readingList: List<ReadingItem> = ArrayList()
    var mixReadingUsers: List<MixSimpleReadingListeningItem> = ArrayList()
    var readingUsers: List<BookRelatedUser> = ArrayList()
    var mixListenUsers: List<MixSimpleReadingListeningItem> = ArrayList()
    var listenUsers: List<BookRelatedUser> = ArrayList()
    var recommendUsers: List<User> = ArrayList()
    /**
     * The reading counters start at -1, so an unset reading count can be told apart from zero. The
     * listening counters start at 0, so they cannot.
     */
    var friendReadingCount = -1
    var todayReadingCount = -1
    var readingCount = -1
    var friendListeningCount = 0
    var listenCount = 0
    var todayListeningCount = 0

    val readingListData: List<MixReadingItem>
        get() = mixReadingList

    val readingUsersData: List<MixSimpleReadingListeningItem>
        get() = mixReadingUsers

    val listenUsersData: List<MixSimpleReadingListeningItem>
        get() = mixListenUsers
}
