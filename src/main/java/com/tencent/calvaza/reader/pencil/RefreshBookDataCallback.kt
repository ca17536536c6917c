/*
 * Callback that asks the cursor's note action to refresh book data, if present.
 */
package com.tencent.calvaza.reader.pencil

import com.tencent.calvaza.reader.cursor.WRReaderCursor

class RefreshBookDataCallback(private val cursor: WRReaderCursor) : () -> Unit {
    override fun invoke() {
        cursor.noteAction?.refreshBookData()
    }
}
