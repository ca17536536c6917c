package com.tencent.calvaza

import com.tencent.moai.database.DatabaseErrorHandler
import com.tencent.moai.database.sqlite.SQLiteDatabase
import moai.storage.Domain

/**
 * A zero restore result means recovery worked, and nothing else runs.
 */
object DatabaseCorruptionHandler : (SQLiteDatabase, DatabaseErrorHandler) -> Unit {
    override fun invoke(dbObj: SQLiteDatabase, defaultHandler: DatabaseErrorHandler) {
        // Only fall back to the default corruption handling when the restore fails
        if (SQLiteDatabase.restore(dbObj.path) != 0) {
            // Order: clean up domain state, run the default handler, then close the database.
            Domain.cleanUp()
            defaultHandler.onCorruption(dbObj)
            dbObj.close()
        }
    }
}
