/*
 * Invoked without arguments, it refreshes book data through the cursor's note action when
 * non-null.
 */
package com.tencent.calvaza.reader.pencil

import com.tencent.calvaza.reader.cursor.WRReaderCursor

class ReloadNoteActionCallback(private val cursor: WRReaderCursor) : () -> Unit {

    override fun invoke() {
        cursor.noteAction?.refreshBookData()
    }

}
