/*
 * Reports the cursor's own totalEstimateCount as the total page count, labelled 估算总页数 for display.
 */
package com.tencent.calvaza.book.feature

import com.tencent.calvaza.reader.cursor.WRReaderCursor

class ProgressRemainDebugOff: ProgressRemain {
    override fun getTotalPage(cursor: WRReaderCursor): Int = cursor.totalEstimateCount

    override fun toString(): String {
        return "估算总页数"
    }
}
