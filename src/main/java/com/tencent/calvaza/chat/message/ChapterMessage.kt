/*
 * Represents a chat message that shares a chapter, optionally tied to its book. addBook stores the
 * book in a field that is not serialized. message() writes a fresh chapter copy made by create,
 * plus a BookMessage copy of the book if one was attached. addBook must therefore be called before
 * message() for the book to appear.
 */
package com.tencent.calvaza.chat.message

import com.alibaba.fastjson.annotation.JSONCreator
import com.alibaba.fastjson.annotation.JSONField
import com.tencent.calvaza.chat.domain.MessageContent
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Chapter

import moai.proxy.JavaBeanProxy

open class ChapterMessage : Chapter, WRChatMessage {
    /**
     * This field is excluded from JSON so the chapter payload holds only chapter fields, and the
     * book travels separately as MessageContent.book.
     */
    @JSONField(serialize = false)
    private var book: Book? = null

    constructor()

    /**
     * Only the index, uid and title are copied.
     */
    constructor(chapter: Chapter) {
        chapterIdx = chapter.chapterIdx
        chapterUid = chapter.chapterUid
        title = chapter.title
    }


    companion object {
        /**
         * This is the fastjson factory for chapter JSON. The parameter order is uid and then
         * index, which is the reverse of the field order in the secondary constructor.
         */
        @JSONCreator
        fun create(
                @JSONField(name = "chapterUid") chapterUid: Int,
                @JSONField(name = "chapterIdx") chapterIdx: Int,
                @JSONField(name = "title") title: String?): ChapterMessage {
            val chapterMessage = JavaBeanProxy.create(ChapterMessage::class.java)
            chapterMessage.chapterUid = chapterUid
            chapterMessage.chapterIdx = chapterIdx
            chapterMessage.title = title
            return chapterMessage
        }
    }

    override fun message(): MessageContent = MessageContent().apply {
        chapter = create(chapterUid, chapterIdx, title)
        // The qualified receivers are needed because both this message and MessageContent have a
        // member named book.
        this@ChapterMessage.book?.let {
            this@apply.book = BookMessage.create(
                    it.bookId,
                    it.title,
                    it.cover,
                    it.author,
                    it.format,
                    it.bookStatus,
                    it.type,
                    it.payType
            )
        }
    }

    override fun addBook(book: Book) {
        this.book = book
    }

    override fun type(): Int = 5

    override fun messageDesc(): String {
        // The summary joins the book title and the chapter title, so the book part depends on
        // addBook having filled $.book.
        return "printf('[书籍]《%s》%s', json_extract(content, '$.book.title'), json_extract(content, '$.chapter.title'))"
    }
}
