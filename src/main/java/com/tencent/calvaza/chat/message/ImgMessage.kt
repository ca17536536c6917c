/*
 * Image chat message holding a URL and pixel size, with type code 3; message() copies these three
 * values into a MessageContent, and attached books are ignored.
 */
package com.tencent.calvaza.chat.message

import android.graphics.BitmapFactory

import com.tencent.calvaza.chat.domain.MessageContent
import com.tencent.calvaza.model.domain.Book

class ImgMessage: WRChatMessage{
    override fun type(): Int {
        return 3
    }

    override fun addBook(book: Book) {

    }

    companion object {
        const val FILE_PREFIX = "file://"
    }
    var imgUrl: String? = null
    var imgWidth: Int = 0
    var imgHeight: Int = 0

    constructor(imgUrl: String, imgWidth: Int, imgHeight: Int) {
        this.imgUrl = imgUrl
        this.imgWidth = imgWidth
        this.imgHeight = imgHeight
    }

    public constructor (url: String) {
        if (url.startsWith(FILE_PREFIX)) {
            val options = BitmapFactory.Options()
            options.inScaled = false
            options.inJustDecodeBounds = true
            val path = url.substring(FILE_PREFIX.length)
            BitmapFactory.decodeFile(path, options)
            imgWidth = options.outWidth
            imgHeight = options.outHeight
        }
        imgUrl = url
    }

    /**
     * Unlike the other message types, yields a fixed quoted SQL literal instead of a json_extract
     * over content.
     */
    override fun messageDesc(): String {
        return "'[图片]'"
    }

    override fun message(): MessageContent {
        return MessageContent().apply {
            imgUrl = this@ImgMessage.imgUrl
            imgWidth = this@ImgMessage.imgWidth
            imgHeight = this@ImgMessage.imgHeight
        }
    }
}
