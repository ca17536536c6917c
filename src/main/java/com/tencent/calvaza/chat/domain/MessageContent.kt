/*
 * Holds the JSON payload of one chat message, with one field per kind of content, and each message
 * class fills its own field through message(). The get…Message methods build view objects from the
 * plain text and image fields on first use. They cache those objects in fields that are excluded
 * from serialization.
 */
package com.tencent.calvaza.chat.domain

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.calvaza.chat.message.ArticleMessage
import com.tencent.calvaza.chat.message.BookInventoryMessage
import com.tencent.calvaza.chat.message.BookMessage
import com.tencent.calvaza.chat.message.ChapterMessage
import com.tencent.calvaza.chat.message.CommonContentMessage
import com.tencent.calvaza.chat.message.ImgMessage
import com.tencent.calvaza.chat.message.LinkMessage
import com.tencent.calvaza.chat.message.ProfileMessage
import com.tencent.calvaza.chat.message.SystemMessage
import com.tencent.calvaza.chat.message.TextMessage

class MessageContent : Cloneable {
    var text: String? = null
    var imgUrl: String? = null
    var imgWidth = 0
    var imgHeight = 0
    var commonContent: CommonContentMessage? = null
    var userProfile: ProfileMessage? = null
    var book: BookMessage? = null
    var chapter: ChapterMessage? = null
    /**
     * It is serialized under "booklist", which is the path the book list summary expression reads
     * ($.booklist.name).
     */
    @JSONField(name = "booklist")
    var bookInventoryMessage: BookInventoryMessage? = null
    var cardContent: ArticleMessage? = null
    var link: LinkMessage? = null
    var error: String? = null

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    @JSONField(serialize = false)
    private var textMessage: TextMessage? = null

    /**
     * The cache is filled on the first call and never refreshed, so setting text later does not
     * change the returned TextMessage. A null text becomes "".
     */
    fun getTextMessage(): TextMessage {
        textMessage?.let {
            return it
        }
        textMessage = TextMessage(text ?: "")
        return textMessage!!
    }

    @JSONField(serialize = false)
    private var imgMessage: ImgMessage? = null

    /**
     * Width and height are captured on the first call along with the URL, and the same caching
     * rule applies.
     */
    fun getImgMessage(): ImgMessage {
        imgMessage?.let {
            return it
        }
        imgMessage = ImgMessage(imgUrl ?: "", imgWidth, imgHeight)
        return imgMessage!!
    }

    @JSONField(serialize = false)
    private var systemMessage: SystemMessage? = null

    /**
     * It is built from the same text field as getTextMessage but cached separately.
     */
    fun getSystemMessage(): SystemMessage {
        systemMessage?.let {
            return it
        }
        systemMessage = SystemMessage(text ?: "")
        return systemMessage!!
    }

    /**
     * Builds a summary for display in logs: text takes priority over imgUrl, and every other kind
     * of content yields "".
     */
    override fun toString(): String {
        if (null != text) {
            return "text=$text"
        }
        if (null != imgUrl) {
            return "imgUrl=$imgUrl"
        }
        return ""
    }
}
