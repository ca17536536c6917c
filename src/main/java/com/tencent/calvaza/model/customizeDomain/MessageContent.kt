/*
 * Holds one chat message payload, where each nullable field carries one kind of content (text,
 * image, link, book, chapter, profile and so on). The lazy getters wrap the raw text or image
 * fields into message objects. These objects are cached in private fields and kept out of fastjson
 * serialization. toString shows only the text or the image URL.
 */
package com.tencent.calvaza.model.customizeDomain

import com.alibaba.fastjson.annotation.JSONField

class MessageContent : Cloneable {

    var text: String? = null

    var imgUrl: String? = null
    var imgWidth: Int = 0
    var imgHeight: Int = 0

    var link: LinkMessage? = null

    var book: BookMessage? = null


    /**
     * Read from and written to the JSON key "booklist".
     */
    @JSONField(name = "booklist")
    var bookInventoryMessage: BookInventoryMessage? = null

    // 链接分享的消息
    var cardContent: ArticleMessage? = null

    var chapter: ChapterMessage? = null

    var userProfile: ProfileMessage? = null

    var error: String? = null

    var commonContent: CommonContentMessage? = null


    // 懒加载一下
    @JSONField(serialize = false)
    private var imgMessageField: ImgMessage? = null
    @get:JSONField(serialize = false)
    val imgMessage: ImgMessage
        get() {
            // Built on first access from the current imgUrl and size, with a null URL turned into
            // "". Changes to those fields after the first access are not reflected in the cached
            // object.
            if (imgMessageField == null) {
                imgMessageField = ImgMessage(imgUrl ?: "", imgWidth, imgHeight)
            }
            return imgMessageField!!
        }

    @JSONField(serialize = false)
    private var systemMessageField: SystemMessage? = null
    @get:JSONField(serialize = false)
    val systemMessage: SystemMessage
        get() {
            // Captures text on first access only, as imgMessage does. A null text becomes an empty
            // string.
            if (systemMessageField == null) {
                systemMessageField = SystemMessage(text ?: "")
            }
            return systemMessageField!!
        }

    @JSONField(serialize = false)
    private var textMessageField: TextMessage? = null
    @get:JSONField(serialize = false)
    val textMessage: TextMessage
        get() {
            if (textMessageField == null) {
                textMessageField = TextMessage(text ?: "")
            }
            return textMessageField!!
        }

    /**
     * Object.clone makes a shallow copy. The nested message objects and any cached wrappers are
     * shared between the original and the copy.
     */
    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    /**
     * Text takes precedence over the image: a message with both prints only "text=...". A message
     * with neither prints "".
     */
    override fun toString(): String {
        return when {
            text != null -> {
                "text=$text"
            }
            imgUrl != null -> {
                "imgUrl=$imgUrl"
            }
            else -> {
                ""
            }
        }
    }
}
