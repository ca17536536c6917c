/*
 * Wraps a user's public profile as a chat message of type 10. It is filled from a User and an
 * optional UserInfo, then placed in the userProfile field of a new MessageContent.
 */
package com.tencent.calvaza.model.customize

import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.model.domain.UserInfo

class ProfileMessage : WRChatMessage {
    var vid: Int = 0
    var avatarUrl: String? = null
    var signature: String? = null
    var name: String? = null
    var isV: Boolean = false
    var finished: Int = 0
    var readingTime: Long = 0
    var like: Int = 0
    var review: Int = 0


    constructor()

    /**
     * The signature is user.vDesc, falling back to userInfo.signature only when vDesc is null or
     * empty. With a null userInfo, each count keeps its default of 0. review adds both counts, so
     * 3 reviews and 5 book reviews give 8.
     */
    constructor(user: User, userInfo: UserInfo?) {
        var signature = user.vDesc
        if ((signature == null || signature.isEmpty()) && userInfo != null) {
            signature = userInfo.signature
        }
        finished = userInfo?.finishedBookCount ?: finished
        like = userInfo?.totalLikedCount ?: like
        readingTime = userInfo?.totalReadingTime ?: readingTime
        review = userInfo?.run {
            reviewCount + bookReviewCount
        } ?: review

        vid = Integer.valueOf(user.userVid)
        avatarUrl = user.avatar
        this.signature = signature
        name = user.name
        isV = user.isV
    }

    override fun addBook(book: Book) {

    }

    override fun message(): MessageContent {
        val message = MessageContent()
        message.userProfile = this
        return message
    }

    /**
     * Returns an SQL expression, not display text. It reads userProfile.name from the JSON content
     * column and picks the sent or received wording by fromVid.
     */
    override fun messageDesc(): String {
        return "(CASE fromVid WHEN '?' THEN printf('你推荐了%s', json_extract(content, '$.userProfile.name')) " +
         "ELSE printf('向你推荐了%s', json_extract(content, '$.userProfile.name')) END)"
    }

    override fun type(): Int {
        return 10
    }

}
