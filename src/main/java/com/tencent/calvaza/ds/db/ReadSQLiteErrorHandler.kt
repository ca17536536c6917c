/*
 * Delegates to the library's default error handler. On corruption it calls that handler first and
 * then logs the database path and version. SQLite exceptions pass straight through unchanged.
 */
package com.tencent.calvaza.ds.db

import com.tencent.moai.database.DatabaseErrorHandler
import com.tencent.moai.database.DefaultDatabaseErrorHandler
import com.tencent.moai.database.SQLException
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.ds.logger

object ReadSQLiteErrorHandler : DatabaseErrorHandler {
    private const val TAG = "ReadSQLiteErrorHandler"

    private val defaultHandle = DefaultDatabaseErrorHandler()
    override fun onCorruption(dbObj: SQLiteDatabase?) {
        // With a null database only a warning is logged, and the default handler is not called.
        if (dbObj == null) {
            logger.warn(TAG, "onCorruption: null")
            return
        }

        // Any throwable from the default handler or from reading path and version is caught and
        // logged instead of propagating; if the handler throws, the path and version line is
        // skipped.
        try {
            defaultHandle.onCorruption(dbObj)

            logger.warn(TAG, "onCorruption: ${dbObj.path} ${dbObj.version}")
        } catch (e: Throwable) {
            logger.warn(TAG, "onCorruption: failed to get db info", e)
        }
    }

    override fun onSQLiteException(db: SQLiteDatabase?, e: SQLException?) {
        defaultHandle.onSQLiteException(db, e)
    }
}
