/*
 * Conversion options for one book: bookId is required, isArticle defaults to false and chapterUids
 * to null.
 */
package com.tencent.calvaza.bookdownloadservice.domain

/**
 * description: 下载epub/mobi书籍的时候，需要将整本书转换成一个章节(一个html/xhtml)
 */
class ConvertConfig {
    var bookId: String = ""
    var isArticle = false // 书籍是否为文章类型的书
    var chapterUids: List<Int>? = null //是否指定了这本书要转换哪几个章节，如果是null，代表要转换全书

    constructor(bookId: String) {
        this.bookId = bookId
    }
}
