/*
 * Shows the lecture and publish books of the user with the given vid as a single, non-paged list.
 * queryCursor fetches the rows from FriendShelfService, and getItem turns one row into a
 * ProfilePublishBook when asked.
 */
package com.tencent.calvaza.profile.cursor

import android.database.Cursor

import com.tencent.calvaza.model.domain.ProfilePublishBook
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.profile.model.FriendShelfService
import com.tencent.calvaza.store.cursor.AbstractListCursor

class ProfileLectureAndPublishCursor(private val mUserVid: String): AbstractListCursor<ProfilePublishBook>() {

    override fun getItem(i: Int): ProfilePublishBook? {
        // A null cursor or a position the cursor cannot move to gives null instead of a book.
        val getInfoByDeleteSql = cursor?.moveToPosition(i)
        if (getInfoByDeleteSql == true) {
            val book = ProfilePublishBook()
            book.convertFrom(cursor)
            return book
        }
        return null
    }

    override fun queryCursor(): Cursor {
        return WRKotlinService.of(FriendShelfService::class.java)
                .getLectureAndPublishBookCursor(mUserVid)
    }

    override fun queryCanLoadMore(): Boolean {
        return false
    }
}
