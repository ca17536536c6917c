/*
 * Turns a plain-text chapter stream into Paragraph nodes, one per line read from the
 * BufferedDuplexReader. When addPrefix is set, the iterator first yields a chapter-index node and
 * a title node, then body lines. hasNext reads at most one line into the queue, and next polls it
 * and moves the byte and char offsets past the previous line. The shared buffer field is set just
 * before each getNode call, and setNode copies it into the node and scans it for 《…》 references.
 * Calls must alternate hasNext then next, because next takes lines only from the queue.
 */
package com.tencent.calvaza.reader.cursor

import com.tencent.calvaza.book.domain.TranslateMode
import com.tencent.calvaza.book.isEnLanguage
import com.tencent.calvaza.bookservice.domain.ParagraphConfig
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.kvDomain.customize.Reference
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.reader.ThreadLocalWithCheck
import com.tencent.calvaza.reader.domain.NodeMeasureContext
import com.tencent.calvaza.reader.domain.Paragraph
import com.tencent.calvaza.reader.parser.css.CSSMap
import com.tencent.calvaza.storage.ChapterIndex
import java.io.IOException
import java.io.InputStream
import java.util.ArrayDeque
import java.util.HashMap
import java.util.Queue
import moai.io.BufferedDuplexReader
import okio.Buffer

class WRParserCursor(val chapter: Chapter,
                     input: InputStream,
                     private val inputSize: Long,
                     cursor: CSSCursor,
                     paragraphConfig: ParagraphConfig,
                     language: String?) : AbstractReaderCursor() {

    private val reader: BufferedDuplexReader = BufferedDuplexReader(input, null, BookHelper.isUploadBook(chapter.bookId))

    /**
     * Holds the line read ahead by hasNext; it holds at most one line, since hasNext reads only
     * when the queue is empty.
     */
    private val queue: Queue<String> = ArrayDeque()
    /**
     * Collects the start byte offset of each body line as a 4-byte int; offset 0 of the first line
     * is never written.
     */
    val lines = Buffer()

    private val isEn = isEnLanguage(language)
    private val translateMode: TranslateMode = paragraphConfig.translateMode

    private val bookTitle: String? = paragraphConfig.bookTitle
    // 是否添加每章标题
    private val addPrefix: Boolean = paragraphConfig.addPrefix
    /**
     * Char lengths of the index and title nodes; their sum shifts reference positions and becomes
     * each node's prefixOffset.
     */
    private var parsedChapterIndexSize = 0

    private var parsedChapterIndex: Boolean = false
    private var parsedTitleSize: Int = 0
    private var parsedTitle: Boolean = false

    /**
     * Text of the node being built; setNode reads it, so it must be assigned before every getNode
     * call.
     */
    private var buffer: String? = null
    /**
     * Start offsets of the current line, in bytes and chars; the latest sizes are its UTF-8 byte
     * and char lengths. Example: after a 3-byte line "ab\n", a line "中\n" starts at byte 3 and
     * char 3, and spans 4 bytes and 2 chars.
     */
    private var currentLine: Int = 0
    private var currentLineInChar: Int = 0
    private var latestBufferSize: Int = 0
    private var latestBufferSizeInChar: Int = 0

    fun getCharCount() = parsedChars()
    fun getCount() = parsedBytes()

    /**
     * Passes the index prefix length and the title length to the CSS cursor; a null title counts
     * as 0.
     */
    init {
        if (addPrefix) {
            val prefix = ChapterIndex.getPrefix(chapter.chapterIdx)
            cursor.initPrefixForRawText(chapter.chapterUid,
                                        prefix.length,
                                        chapter.title?.length ?: 0)
        }
    }

    /**
     * Declared after the init block, so cursor.get runs only after initPrefixForRawText.
     */
    private val styles: CSSMap = cursor.get(chapter.chapterUid)

    /**
     * Created on first use by searchBookTitle and keyed by the text between the brackets.
     */
    var referenceBookTitles: MutableMap<String, Reference>? = null;

    /**
     * Pairs each 》 with the latest unmatched 《, so a repeated 《 restarts the match and an unclosed
     * one is dropped. Example: in "看《ab》", start=1 and i=4 give len=4 and text "ab" at
     * posInChar+1. A len of 2 (an empty 《》) is skipped, as are lengths of 200 or more and the
     * book's own title.
     */
    private fun searchBookTitle(node: Paragraph) {
        val buffer: CharArray? = node.buffer
        if (buffer == null || buffer.isEmpty()) {
            return
        }
        if (referenceBookTitles == null) referenceBookTitles = HashMap()
        var start = -1
        val prefixSize = parsedChapterIndexSize + parsedTitleSize
        for (i in 0 until buffer.size) {
            val char = buffer[i]
            if (char == '《') {
                start = i
            } else if (start >= 0) { // pair
                if (char == '》') {
                    val len = i - start + 1 // '》'，与 start 处的'《'配对
                    if (len > 2 && len < 200) {
                        val pos = node.posInChar() + start
                        val text: String = String(buffer, start + 1, len - 2)
                        if (text != bookTitle) {
                            val reference = referenceBookTitles!!.get(text)?:Reference(text).apply { referenceBookTitles!![text] = this }
                            // Adds the prefix size so positions count the index and title
                            // characters shown before the body.
                            reference.addPos(pos + prefixSize, len)
                        }
                    }
                    start = -1
                }
            }
        }
    }


    /**
     * A failure to close is only printed, never rethrown.
     */
    override fun close() {
        try {
            reader.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * The page argument is only passed on to getNode; initPages always reports a single page.
     */
    override fun iterator(page: Int): ParagraphIterator {
        return object : ParagraphIterator() {

            private val measureContext = NodeMeasureContext(isEn)

            override fun getPageEnd(): Int = parsedBytes()

            override fun getPageStart(): Int = 0

            override fun getTranslateMode(): TranslateMode = translateMode

            override fun hasNext(): Boolean {
                try {
                    // Prefix nodes are still pending, so this returns true without reading input.
                    if (addPrefix && (!parsedTitle || !parsedChapterIndex)) {
                        return true
                    }

                    val isQueueEmpty: Boolean = queue.peek() == null
                    // Reports the end once every byte counted by parsedBytes has been handed out
                    // and nothing is queued.
                    if (isQueueEmpty && parsedBytes() >= inputSize) {
                        return false
                    }

                    if (!isQueueEmpty) {
                        return true
                    }

                    // A null line at the end leaves the queue empty, so this returns false; an
                    // IOException also ends up returning false.
                    val line: String? = reader.readLineWithCRLF()
                    line?.run {
                        queue.add(line)
                    }

                    return queue.peek() != null
                } catch (e: IOException) {
                    e.printStackTrace()
                }

                return false
            }

            override fun next(): Paragraph {

                if (hasNext()) {

                    if (addPrefix) {
                        // A null title is normalized to an empty string, so the checks below see
                        // it as empty.
                        if (chapter.title == null) {
                            chapter.title = ""
                        }
                        if (!parsedChapterIndex) {
                            // The index node is emitted only for a non-empty title.
                            if (!chapter.title.isNullOrEmpty()) {
                                buffer = ChapterIndex.getPrefix(chapter.chapterIdx)
                                val node = getNode(-1, page, measureContext)
                                parsedChapterIndexSize = buffer!!.length
                                parsedChapterIndex = true
                                return node
                            } else {
                                // 章节title为空，不添加章节序号
                                parsedChapterIndex = true
                            }
                        }
                        if (!parsedTitle) {
                            // With an empty title, the index prefix becomes the title text
                            // instead, so it still appears once.
                            buffer = if (!chapter.title.isNullOrEmpty()) chapter.title else ChapterIndex.getPrefix(chapter.chapterIdx)
                            val node = getNode(-2, page, measureContext)
                            parsedTitleSize = buffer!!.length
                            parsedTitle = true
                            return node
                        }
                    }

                    // buffer is null only before the first node. The prefix nodes leave
                    // latestBufferSize at 0, so the first body line still starts at byte 0.
                    if (buffer != null) {
                        currentLine = parsedBytes()
                        currentLineInChar = parsedChars()
                    }
                    buffer = queue.poll()

                    if (currentLine > 0) {
                        lines.writeInt(currentLine)
                    }

                    latestBufferSizeInChar = buffer!!.length
                    latestBufferSize = buffer!!.toByteArray(Charsets.UTF_8).size
                    return getNode(currentLine, page, measureContext)
                }

                // Thrown when next is called with no line and no pending prefix node.
                throw IndexOutOfBoundsException(String.format("currentPage=%d, currentPosition=%d, maxSize=%d",
                                                              page, currentLine, buffer!!.length))
            }
        }
    }

    override fun initPages(): IntArray {
        return intArrayOf(0)
    }

    /**
     * Hands out the per-thread Paragraph from the pool matching the language, and ignores the
     * position.
     */
    override fun obtainNode(position: Int, measureContext: NodeMeasureContext): Paragraph = (if (isEn) staticEnNodePool else staticNodePool).getWithCheck().apply { setTranslateMode(this@WRParserCursor.translateMode) }

    /**
     * Each node covers one whole line, so it both begins and ends a paragraph at offset 0.
     */
    override fun setNode(position: Int, page: Int, node: Paragraph?) {
        node!!.setPos(currentLine)
        node.setPosInChar(currentLineInChar)
        node.buffer = buffer!!.toCharArray()
        node.offset = 0
        node.setBOP(true)
        node.setEOP(true)
        node.prefixOffset = parsedChapterIndexSize + parsedTitleSize
        node.styles = styles
        searchBookTitle(node)
    }

    /**
     * Byte offset just past the current line; getPageEnd and the end check in hasNext use it.
     */
    protected fun parsedBytes(): Int {
        return currentLine + latestBufferSize
    }

    protected fun parsedChars(): Int {
        return currentLineInChar + latestBufferSizeInChar
    }

    companion object {

        private val staticNodePool = ParagraphPool(false)
        private val staticEnNodePool = ParagraphPool(true)

        /**
         * Keeps one Paragraph per thread for each language, and get resets it on every call.
         */
        private class ParagraphPool(private val isEn: Boolean) : ThreadLocalWithCheck<Paragraph>() {

            public override fun initialValue(): Paragraph {
                return Paragraph(NodeMeasureContext(isEn))
            }

            override fun get(): Paragraph {
                return super.get()!!.reset() as Paragraph
            }

            // An instance counts as valid only while it has not been measured.
            override fun checkValueValidate(paragraph: Paragraph): Boolean {
                return !paragraph.hasMeasured()
            }

            override fun clearInValidateValue(paragraph: Paragraph) {
                paragraph.reset()
            }
        }
    }
}
