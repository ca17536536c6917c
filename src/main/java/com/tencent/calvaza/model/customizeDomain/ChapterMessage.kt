/*
 * Turns a chapter into a chat message, optionally paired with its book. The constructor copies
 * index, uid and title from a Chapter. addBook stores a Book that message() then converts with
 * BookMessage.create, so addBook must run before message() for the book to appear. create is the
 * fastjson entry point and builds proxy instances through JavaBeanProxy.
 */
package com.tencent.calvaza.model.customizeDomain

import com.alibaba.fastjson.annotation.JSONCreator
import com.alibaba.fastjson.annotation.JSONField
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Chapter
import moai.proxy.JavaBeanProxy

open class ChapterMessage(): Chapter(), WRChatMessage {

    /**
     * Excluded from serialization; the book reaches JSON only through message().
     */
    @JSONField(serialize = false)
    private var book: Book? = null

    override fun addBook(book: Book) {
        this.book = book
    }

    override fun message(): MessageContent {
        val result = MessageContent()
        result.chapter = create(chapterUid, chapterIdx, title)
        // When no book was attached, the content holds only the chapter entry.
        this.book?.let { book ->
            result.book = BookMessage.create(book.bookId, book.title, book.cover,
                    book.author, book.format, book.bookStatus, book.type, book.payType)
        }
        return result
    }

    constructor(chapter: Chapter) : this() {
        this.chapterIdx = chapter.chapterIdx
        this.chapterUid = chapter.chapterUid
        this.title = chapter.title
    }

    override fun type(): Int {
        return 5
    }

    override fun messageDesc(): String {
        return "printf('[书籍]《%s》%s', json_extract(content, '\$.book.title'), json_extract(content, '\$.chapter.title'))"
    }

    companion object {
        @JSONCreator
        fun create(@JSONField(name = "chapterUid") chapterUid: Int,
                   @JSONField(name = "chapterIdx") chapterIdx: Int,
                   @JSONField(name = "title") title: String?): ChapterMessage {
            val chapterMessage = JavaBeanProxy.create(ChapterMessage::class.java)
            chapterMessage.chapterUid = chapterUid
            chapterMessage.chapterIdx = chapterIdx
            chapterMessage.title = title
            return chapterMessage
        }
    }
}
