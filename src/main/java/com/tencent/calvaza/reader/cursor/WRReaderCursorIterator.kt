/*
 * Walks one page of a chapter paragraph by paragraph, taking each node from the cursor. The
 * iterator keeps no position of its own. hasNext and next read only the cursor's lastPos and
 * range, so iteration moves only as those cursor fields change. Each call to next adds the
 * previous node's length to charOffsetInPage and then requests the node at lastPos + range. Page
 * bounds come from the cursor's pages offsets.
 */
package com.tencent.calvaza.reader.cursor

import com.tencent.calvaza.book.domain.TranslateMode
import com.tencent.calvaza.reader.domain.NodeMeasureContext
import com.tencent.calvaza.reader.domain.Paragraph

class WRReaderCursorIterator constructor(measureFlag: Boolean,
                                         private val isChapterReady: Boolean,
                                         private val cursor: WRReaderCursorImpl,
                                         private val max: Int,
                                         private val page: Int,
                                         private val translateMode: TranslateMode) : ParagraphIterator() {

    private val measureContext = NodeMeasureContext(measureFlag)

    override fun getTranslateMode(): TranslateMode = translateMode

    override fun getIndex(): Array<IntArray> = cursor.buffer!!.getIndex(page)

    override fun getFullChapterTitle(): String = cursor.getFullChapterTitle(page)

    /**
     * Page 0 always starts at 0. An out-of-range page or a null pages array gives -1.
     */
    override fun getPageStart(): Int = if (page >= 0 && page < (cursor.pages?.size ?: 0))
            if (page == 0) 0 else cursor.pages!![page]
        else -1

    override fun getPageEnd(): Int = if (page >= 0 && page < (cursor.pages?.size ?: 0))
            /**
             * The last page ends at the buffer's maxSize. For example, with 3 pages, page 2 ends
             * at maxSize and page 1 ends at pages[2].
             */
            if (page + 1 == (cursor.pages?.size ?: 0)) cursor.buffer!!.maxSize else cursor.pages!![page + 1]
        else -1

    override fun hasNext(): Boolean =
            isChapterReady && cursor.lastPos + cursor.range < max

    override fun next(): Paragraph {
        if (!hasNext()) {
            throw IndexOutOfBoundsException(String.format(
                    "currentPage=%d, currentPosition=%d, maxSize=%d",
                    page, cursor.buffer!!.position, cursor.buffer!!.maxSize))
        }
        cursor.charOffsetInPage += cursor.lastNodeLength
        val node = cursor.getNode(cursor.lastPos + cursor.range, page, measureContext)
        node.setTranslateMode(translateMode)
        return node
    }
}
