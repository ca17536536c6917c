/*
 * Extends SQLDelight's binding interface with the run and close calls both statement classes
 * implement.
 */
package com.tencent.calvaza.sqlite.driver

import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlPreparedStatement

internal interface AndroidStatement : SqlPreparedStatement {
    fun executeQuery(): SqlCursor
    fun execute()
    fun close()
}
