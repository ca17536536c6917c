/*
 * Carries one chat message's payload: whichever content field is set is serialized with fastjson.
 * Three private views wrapping the text or image fields are built lazily on first request and kept
 * out of the JSON.
 */
package com.tencent.calvaza.model.customize

import com.alibaba.fastjson.annotation.JSONField

class MessageContent : Cloneable {

    var text: String? = null

    var imgUrl: String? = null

    var imgWidth: Int = 0

    var imgHeight: Int = 0

    var chapter: ChapterMessage? = null

    var book: BookMessage? = null

    var link: LinkMessage? = null

    var userProfile: ProfileMessage? = null

    var cardContent: ArticleMessage? = null

    var error: String? = null

    @JSONField(name = "booklist")
    var bookInventoryMessage: BookInventoryMessage? = null

    var commonContent: CommonContentMessage? = null

    @JSONField(serialize = false)
    private var imgMessage: ImgMessage? = null

    @JSONField(serialize = false)
    private var textMessage: TextMessage? = null

    @JSONField(serialize = false)
    private var systemMessage: SystemMessage? = null

    /**
     * Object.clone is shallow, so the copy shares nested messages and any cached views already
     * built with the original.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * The view is built once from the current imgUrl, width and height, with a null URL turned
     * into an empty string. Later changes to those fields do not reach the cached view, and the
     * two text getters below work the same way.
     */
    fun getImgMessage(): ImgMessage {
        if (imgMessage == null) {
            imgMessage = ImgMessage(imgUrl ?: "", imgWidth, imgHeight)
        }
        return imgMessage!!
    }

    fun getSystemMessage(): SystemMessage {
        if (systemMessage == null) {
            systemMessage = SystemMessage(text ?: "")
        }
        return systemMessage!!
    }

    fun getTextMessage(): TextMessage {
        if (textMessage == null) {
            textMessage = TextMessage(text ?: "")
        }
        return textMessage!!
    }


    /**
     * text wins when both are set, and the result is empty when neither is.
     */
    override fun toString(): String {
        return when {
            text != null -> "text=$text"
            imgUrl != null -> "imgUrl=$imgUrl"
            else -> ""
        }
    }

}
