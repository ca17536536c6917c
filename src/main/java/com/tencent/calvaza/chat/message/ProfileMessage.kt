/*
 * User-profile card message, type code 10, built from a User plus optional UserInfo statistics and
 * stored whole as userProfile in MessageContent; attached books are ignored.
 */
package com.tencent.calvaza.chat.message

import com.tencent.calvaza.chat.domain.MessageContent
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.model.domain.UserInfo

class ProfileMessage : WRChatMessage {
    override fun type(): Int {
        return 10
    }

    override fun addBook(book: Book) {

    }

    var avatarUrl: String? = null
    var signature: String? = null //描述
    var name: String? = null
    var isV: Boolean = false
    var vid: Int = 0
    var finished: Int = 0
    var like: Int = 0
    var readingTime: Long = 0
    var review: Int = 0

    /**
     * The signature falls back to userInfo.signature only when vDesc is null or empty; without
     * userInfo the four counters stay 0, and review sums both counts, e.g. 3 reviews plus 5 book
     * reviews gives 8.
     */
    public constructor (user: User, userInfo: UserInfo?) {
        var userDescription = user.vDesc
        if(userDescription.isNullOrEmpty() && userInfo != null){
            userDescription = userInfo?.signature
        }
        userInfo?.apply {
            finished = finishedBookCount
            like = totalLikedCount
            readingTime = totalReadingTime
            review = reviewCount + bookReviewCount
        }
        vid = Integer.valueOf(user.userVid)
        avatarUrl = user.avatar
        signature = userDescription
        name = user.name
        isV = user.isV
    }

    public constructor()

    /**
     * SQL expression that picks one of two printf phrases around the stored userProfile name,
     * depending on fromVid.
     */
    override fun messageDesc(): String {
        return "(CASE fromVid WHEN '?' THEN printf('你推荐了%s', json_extract(content, '$.userProfile.name')) ELSE printf('向你推荐了%s', json_extract(content, '$.userProfile.name')) END)"
    }

    override fun message(): MessageContent {
        return MessageContent().apply {
            userProfile = this@ProfileMessage
        }
    }
}
