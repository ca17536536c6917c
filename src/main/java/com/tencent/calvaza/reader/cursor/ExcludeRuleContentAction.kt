/*
 * Reads the text of a character range on one page. The range is turned into bytes by the supplied
 * function and then fetched from the cursor's buffer as a start and a byte length.
 */
package com.tencent.calvaza.reader.cursor

import kotlin.jvm.internal.Ref

private class ExcludeRuleContentAction(
        private val block: (Int, Int) -> Pair<Int, Int>,
        private val impl: WRReaderCursorImpl,
        private val page: Int,
        private val clipPos: Ref.IntRef,
        private val uiStartInChar: Int,
        private val includingTitle: Boolean) : (Int, Int) -> String {
    override fun invoke(start: Int, end: Int): String {
        // An empty or reversed range gives an empty string and never touches the buffer.
        return if (start >= end) {
            ""
        } else {
            val bytePos = block.invoke(start, end)
            // The title flag is read from the shared clipPos ref at call time. It is true only
            // while clipPos equals uiStartInChar and includingTitle is set.
            impl.buffer!!.getContent(
                    page,
                    bytePos.first,
                    bytePos.second - bytePos.first,
                    clipPos.element == uiStartInChar && includingTitle
            )
        }
    }
}
