/*
 * Handles a request to downgrade the database from oldVersion to newVersion by logging both
 * versions at level 4, then clearing all data and exiting the app through AppVersionUpgrader.
 */
package com.tencent.calvaza

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.moai.database.sqlite.SQLiteException
import com.tencent.calvaza.upgrader.app.AppVersionUpgrader
import com.tencent.calvaza.util.WRLog
import java.io.IOException

object DatabaseDowngradeHandler : (SQLiteDatabase, Int, Int) -> Unit {
    override fun invoke(sqLiteDatabase: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        val msg = String.format("current db oldVersion %s need to downgrade newVersion %s",
                oldVersion, newVersion)
        WRLog.log(4, ModuleInitializer.loggerTag, msg)
        try {
            AppVersionUpgrader.clearAllDataAndExitApp()
        } catch (e: IOException) {
            // An IOException from the clearing step is rethrown as SQLiteException with the
            // original as its cause, so the database layer sees a database failure.
            throw SQLiteException("Fail on downgrading database from \$oldVersion to \$newVersion", e)
        }
    }
}
