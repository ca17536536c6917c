/*
 * Ignores the cursor and always reports 30 total pages, labelled 30页.
 */
package com.tencent.calvaza.book.feature

import com.tencent.calvaza.reader.cursor.WRReaderCursor

class ProgressRemainDebugOn: ProgressRemain {
    override fun getTotalPage(cursor: WRReaderCursor): Int = 30

    override fun toString(): String {
        return "30页"
    }
}
