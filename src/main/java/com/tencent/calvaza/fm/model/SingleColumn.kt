/*
 * Column list that saves each received audio column with updateOrReplaceAll, in list order, and
 * logs each saved column at debug level.
 */
package com.tencent.calvaza.fm.model

import android.util.Log
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.model.domain.AudioColumn
import com.tencent.calvaza.util.WRLog

class SingleColumn : ColumnList() {

    override fun handleData(db: SQLiteDatabase, data: List<AudioColumn>) {
        for (ac in data) {
            ac.updateOrReplaceAll(db)
            WRLog.log(Log.DEBUG, TAG, "save audioColumn,${ac}")
        }
    }

    companion object {
        private val TAG = SingleColumn::class.java.simpleName
    }
}
