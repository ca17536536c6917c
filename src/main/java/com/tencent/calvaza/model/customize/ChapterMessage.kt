/*
 * ChapterMessage is a chapter shared as a chat message of type 5, which may be paired with its
 * book. addBook stores the book, and message() puts into MessageContent a fresh chapter built by
 * create. When a book was added, message() also includes a BookMessage built from that book. The
 * stored book is excluded from serialization, so it reaches the JSON only through message().
 */
package com.tencent.calvaza.model.customize

import com.alibaba.fastjson.annotation.JSONCreator
import com.alibaba.fastjson.annotation.JSONField
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Chapter
import moai.proxy.JavaBeanProxy

open class ChapterMessage : Chapter, WRChatMessage {
    constructor() : super()

    constructor(chapter: Chapter): this() {
        chapterIdx = chapter.chapterIdx
        chapterUid = chapter.chapterUid
        title = chapter.title
    }

    @JSONField(serialize = false)
    private var book: Book? = null

    override fun addBook(book: Book) {
        this.book = book
    }

    override fun message(): MessageContent {
        return MessageContent().apply {
            chapter = create(chapterUid, chapterIdx, title)
            // Without a prior addBook call the content has no book entry, and the preview's
            // $.book.title lookup finds nothing.
            this@ChapterMessage.book?.let {
                this.book = BookMessage.create(it.bookId, it.title, it.cover, it.author, it.format, it.bookStatus, it.type, it.payType)
            }
        }
    }

    override fun messageDesc(): String {
        // The preview joins the book title from $.book.title with the chapter title from
        // $.chapter.title.
        return "printf('[书籍]《%s》%s', json_extract(content, '$.book.title'), json_extract(content, '$.chapter.title'))"
    }

    override fun type(): Int {
        return 5
    }

    companion object {
        /**
         * fastjson uses this factory to rebuild a chapter message from its chapterUid, chapterIdx
         * and title keys.
         */
        @JSONCreator
        fun create(@JSONField(name = "chapterUid") chapterUid: Int,
                   @JSONField(name = "chapterIdx") chapterIdx: Int,
                   @JSONField(name = "title") title: String? ): ChapterMessage {
            return JavaBeanProxy.create(ChapterMessage::class.java).let {
                it.chapterUid = chapterUid
                it.chapterIdx = chapterIdx
                it.title = title
                it
            }
        }
    }
}
