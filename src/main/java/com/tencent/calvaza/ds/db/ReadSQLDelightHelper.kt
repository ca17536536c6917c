/*
 * Fixes the Moai SQLDelight helper to CombineReadDatabase's schema and ReadSQLiteErrorHandler,
 * leaving only context, file name and debug flag to subclasses.
 */
package com.tencent.calvaza.ds.db

import android.content.Context
import com.tencent.calvaza.sqlite.driver.MoaiSQLDelightHelper

open class ReadSQLDelightHelper(
    context: Context,
    name: String,
    debug: Boolean = false
) : MoaiSQLDelightHelper(context, name, CombineReadDatabase.Schema, ReadSQLiteErrorHandler, debug)
