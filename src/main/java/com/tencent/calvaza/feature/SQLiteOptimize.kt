/*
 * Declares a feature hook that receives the SQLite database while it is being configured.
 */
package com.tencent.calvaza.feature

import com.tencent.moai.database.sqlite.SQLiteDatabase

import moai.feature.Feature

interface SQLiteOptimize: Feature {
    fun onConfigure(database: SQLiteDatabase)
}
