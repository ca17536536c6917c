/*
 * Wraps an image as a chat message that carries its URL and pixel size. message() copies these
 * into a MessageContent, and type() tags it with code 3.
 */
package com.tencent.calvaza.model.customize

import android.graphics.BitmapFactory

import com.tencent.calvaza.model.domain.Book

class ImgMessage : WRChatMessage {

    companion object {
        const val FILE_PREFIX = "file://"
    }

    var imgWidth: Int = 0
    var imgHeight: Int = 0
    var imgUrl: String? = null

    constructor(url: String) : super() {
        if (url.startsWith(FILE_PREFIX)) {
            // Read only the image bounds of the local file
            val options = BitmapFactory.Options()
            // With density scaling off, outWidth and outHeight give the file's own pixel size.
            options.inScaled = false
            options.inJustDecodeBounds = true
            val filePath = url.substring(FILE_PREFIX.length)
            BitmapFactory.decodeFile(filePath, options)
            imgWidth = options.outWidth
            imgHeight = options.outHeight
        }
        imgUrl = url
    }

    constructor(imgUrl: String, imgWidth: Int, imgHeight: Int) : super() {
        this.imgUrl = imgUrl
        this.imgWidth = imgWidth
        this.imgHeight = imgHeight
    }


    override fun message(): MessageContent {
        val content = MessageContent()
        content.imgUrl = imgUrl
        content.imgWidth = imgWidth
        content.imgHeight = imgHeight
        return content
    }

    override fun type(): Int {
        return 3
    }

    /**
     * Wrapped in single quotes, unlike the json_extract expression that LinkMessage returns, so
     * the label is a fixed literal.
     */
    override fun messageDesc(): String = "'[图片]'"

    override fun addBook(book: Book) {}
}
