/*
 * Wraps one SQLite helper over a database named Dictionary under DB_DIR, onto which other SQLite
 * files are attached by alias. An in-memory set of aliases makes repeat attaches no-ops and backs
 * isDBAttached. Schema creation and upgrade do nothing, since this database only hosts the
 * attached files.
 */
package com.tencent.calvaza.dictionary

import android.content.Context
import com.google.common.base.Strings
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.model.storage.WRBaseSqliteHelper
import com.tencent.calvaza.modulecontext.ModuleContext
import java.io.File
import java.util.HashSet

class DictionaryStorage(context: Context) : WRBaseSqliteHelper(context, DB_DIR + File.separator
        + "Dictionary", null, 1) {
    companion object {
        /**
         * The instance is built lazily with the app context on first access.
         */
        val instance by lazy { DictionaryStorage(ModuleContext.app.context) }
    }

    private val attachedDBSet = HashSet<String>()

    override fun onCreate(sqliteDatabase: SQLiteDatabase?) {}

    override  fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {}

    fun attachDB(dbFile: String, alias: String) {
        // A null or empty alias throws rather than producing invalid ATTACH SQL.
        if ( Strings.isNullOrEmpty(alias)) {
            throw RuntimeException("alias should not be empty")
        }

        if ( isDBAttached(alias)) {
            return
        }
        // The alias is recorded before ATTACH runs, so if execSQL throws the alias stays in the
        // set and later attachDB calls return early.
        attachedDBSet.add(alias)
        writableDatabase.execSQL(("ATTACH DATABASE '" + dbFile + "' AS " + alias))
    }

    fun detachDB(alias: String) {
        attachedDBSet.remove(alias)
        writableDatabase.execSQL("DETACH DATABASE '$alias'")
    }


    fun isDBAttached(alias: String?): Boolean {
        return alias != null && attachedDBSet.contains(alias)
    }

}
