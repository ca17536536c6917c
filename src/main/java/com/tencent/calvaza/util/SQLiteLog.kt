/*
 * Adapts an MLog instance to the SQLiteDebug.SQLiteLogger interface so that database debug output
 * goes to the app logger; each level passes tag and message unchanged to the MLog method of the
 * same name.
 */
package com.tencent.calvaza.util

import com.tencent.moai.database.sqlite.SQLiteDebug
import moai.log.MLog

class SQLiteLog(private val mLogger: MLog) : SQLiteDebug.SQLiteLogger {
    override fun d(tag: String, log: String) {
        mLogger.d(tag, log)
    }

    override fun e(tag: String, log: String) {
        mLogger.e(tag, log)
    }

    override fun i(tag: String, log: String) {
        mLogger.i(tag, log)
    }

    override fun v(tag: String, log: String) {
        mLogger.v(tag, log)
    }

    override fun w(tag: String, log: String) {
        mLogger.w(tag, log)
    }
}
