/*
 * Image chat message carrying a URL plus width and height, which message() copies into a
 * MessageContent; type() returns 3.
 */
package com.tencent.calvaza.model.customizeDomain

import android.graphics.BitmapFactory
import com.tencent.calvaza.model.domain.Book

class ImgMessage : WRChatMessage {

    var imgUrl: String? = null
    var imgWidth: Int = 0
    var imgHeight: Int = 0

    override fun addBook(book: Book) {

    }

    constructor(imgUrl: String, imgWidth: Int, imgHeight: Int) {
        this.imgUrl = imgUrl
        this.imgWidth = imgWidth
        this.imgHeight = imgHeight
    }

    constructor(url: String) {
        if (url.startsWith(FILE_PREFIX)) {
            // only the bounds are decoded to get the local image size
            with(BitmapFactory.Options()) {
                inScaled = false
                inJustDecodeBounds = true
                BitmapFactory.decodeFile(url.substring(FILE_PREFIX.length), this)
                this@ImgMessage.imgWidth = outWidth
                this@ImgMessage.imgHeight = outHeight
            }
        }
        this.imgUrl = url
    }

    override fun message(): MessageContent {
        val messageContent = MessageContent()
        messageContent.imgUrl = this.imgUrl
        messageContent.imgWidth = this.imgWidth
        messageContent.imgHeight = this.imgHeight
        return messageContent
    }

    override fun type(): Int {
        return 3
    }

    override fun messageDesc(): String {
        return "'[图片]'"
    }

    companion object {
        const val FILE_PREFIX = "file://"
    }
}
