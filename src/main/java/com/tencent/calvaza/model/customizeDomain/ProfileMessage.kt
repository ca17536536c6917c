/*
 * Builds a user-card chat message from a User and an optional UserInfo. message() wraps the card
 * into MessageContent.userProfile, and type() reports it as kind 10. messageDesc returns an SQL
 * expression that builds the preview text from the stored JSON content.
 */
package com.tencent.calvaza.model.customizeDomain

import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.model.domain.UserInfo

/**
 *
 *
 *    user名片消息
 */
class ProfileMessage : WRChatMessage {
    var vid: Int = 0
    var avatarUrl: String? = null
    var signature: String? = null
    var finished: Int = 0
    var like: Int = 0
    var readingTime: Long = 0
    var review: Int = 0
    var name: String? = null
    var isV: Boolean = false

    constructor()

    /**
     * The signature falls back to info.signature only when vDesc is null or empty. Without info,
     * all counters stay 0. The review count adds book reviews and other reviews, for example 3 + 4
     * gives 7.
     */
    constructor(user: User, info: UserInfo?) {
        var selfSignature = user.vDesc
        if (selfSignature.isNullOrEmpty() && info != null) {
            selfSignature = info.signature
        }
        info?.let {
            finished = it.finishedBookCount
            like = it.totalLikedCount
            readingTime = it.totalReadingTime
            review = it.bookReviewCount + it.reviewCount
        }
        vid = Integer.valueOf(user.userVid)
        avatarUrl = user.avatar
        signature = selfSignature
        name = user.name
        isV = user.isV


    }


    override fun type(): Int {
        return 10
    }

    override fun addBook(book: Book) {
    }

    override fun message(): MessageContent {
        val messageContent = MessageContent()
        messageContent.userProfile = this
        return messageContent
    }

    /**
     * The CASE compares fromVid with a bound parameter. On a match it gives "你推荐了<name>",
     * otherwise "向你推荐了<name>". The name is read from $.userProfile.name in content, and Kotlin
     * keeps that $ literal because no identifier follows it.
     */
    override fun messageDesc(): String {
        return "(CASE fromVid WHEN '?' THEN printf('你推荐了%s', json_extract(content, '$.userProfile.name')) " +
                "ELSE printf('向你推荐了%s', json_extract(content, '$.userProfile.name')) END)"
    }
}
