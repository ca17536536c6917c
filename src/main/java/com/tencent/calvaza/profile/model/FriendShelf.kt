/*
 * Holds a friend's shelf as returned by the friend shelf request: separate book lists and counts
 * for recent, common, finished, lecture and published books, plus the friend and vip state. The
 * ViewShelf adapter members count, getItem and getItemId work on bookList only, while the derived
 * checks combine the other fields.
 */
package com.tencent.calvaza.profile.model

import com.tencent.calvaza.shelfservice.domain.ShelfLectureBook
import com.tencent.calvaza.shelfservice.model.ShelfBook
import com.tencent.calvaza.shelfservice.model.ViewShelf
import com.tencent.calvaza.model.domain.LectureBook
import com.tencent.calvaza.model.domain.Recent
import com.tencent.calvaza.model.domain.User

class FriendShelf : ViewShelf {
    override var bookList: List<ShelfBook> = arrayListOf()
    override val count: Int
        get() = bookList.size

    var commonReadBookCount = 0

    var commonReadBooks: List<ShelfBook> = arrayListOf()

    var finishReadBookCount = 0

    var finishReadBooks: List<ShelfBook> = arrayListOf()

    var friend: User? = null

    var isVip = false

    var lectureBookCount = 0

    var recentLectureBooks: List<ShelfLectureBook> = arrayListOf()

    var synckey: Long = 0

    override var userVid: String? = null

    var recent: List<Recent> = arrayListOf()

    var recentBooks: List<ShelfBook> = arrayListOf()

    var recentBookCount: Int = 0

    var recentLectureBookCount: Int = 0

    var lectureBooks: List<ShelfBook> = arrayListOf()

    var lectureBooksStat: List<LectureBook> = arrayListOf()

    var publishedBooks: List<ShelfBook> = arrayListOf()

    var publishedBookCount: Int = 0

    var publishedBooksStat: List<Sort> = arrayListOf()

    class Sort {
        var readingCount: Int = 0
        var sort: Long = 0
    }

    override fun getItem(position: Int): ShelfBook {
        return bookList[position]
    }

    override fun getItemId(position: Int): Long {
        return getItem(position).id.toLong()
    }

    /**
     * Sum of the two recent counts, e.g. 3 recent books and 2 recent lecture books give 5.
     */
    val shelfBookCount: Int get() {
        return recentBookCount + recentLectureBookCount
    }

    /**
     * True only when friend is non-null, hidden and not followed; a null friend yields false.
     */
    fun hideShelf(): Boolean {
        return friend?.isHide == true && friend?.isFollowing == false
    }

    /**
     * recentBooks and recentLectureBooks are not checked, so a shelf holding only those counts as
     * empty.
     */
    fun isEmpty(): Boolean {
        return bookList.isEmpty() && lectureBooks.isEmpty() && publishedBooks.isEmpty() && commonReadBooks.isEmpty() && finishReadBooks.isEmpty()
    }

    fun isNotEmpty(): Boolean {
        return !isEmpty()
    }

    val isShowVShelf: Boolean
        get() = isVip && (lectureBookCount > 0 || publishedBookCount > 0)
}
