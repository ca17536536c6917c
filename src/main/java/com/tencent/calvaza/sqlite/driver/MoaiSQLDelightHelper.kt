/*
 * Opens the database through a SQLiteOpenHelper whose version is taken from the SQLDelight schema,
 * and lets that schema create or migrate tables when the helper reports a new or outdated
 * database. Both callbacks wrap the database they receive in a MoaiDriver, so the schema's SQL
 * runs on the connection being opened.
 */
package com.tencent.calvaza.sqlite.driver

import android.content.Context

import com.squareup.sqldelight.db.SqlDriver
import com.tencent.moai.database.DatabaseErrorHandler
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.moai.database.sqlite.SQLiteOpenHelper

open class MoaiSQLDelightHelper(
    context: Context,
    name: String,
    private val schema: SqlDriver.Schema,
    errorHandler: DatabaseErrorHandler?,
    internal val debug: Boolean = false
) : SQLiteOpenHelper(
    context, name,
    null,
    schema.version, errorHandler
) {

    override fun onCreate(db: SQLiteDatabase?) {
        if (debug) {
            schema::class.qualifiedName
        }
        schema.create(MoaiDriver(null, db, 1))
    }

    override fun onUpgrade(
        db: SQLiteDatabase?, oldVersion: Int, newVersion: Int
    ): Unit {
        if (debug) {
            schema::class.qualifiedName
        }
        // The helper supplies oldVersion and newVersion, with newVersion matching the
        // schema.version given to the constructor.
        schema.migrate(MoaiDriver(null, db, 1), oldVersion, newVersion)
    }

    companion object {
        private const val TAG = "MoaiSQLDelightHelper"
    }
}
