/*
 * Column list that saves each received audio column with updateOrReplace, unlike SingleColumn,
 * which uses updateOrReplaceAll.
 */
package com.tencent.calvaza.fm.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.model.domain.AudioColumn

class UserColumn : ColumnList() {

    override fun handleData(db: SQLiteDatabase, data: List<AudioColumn>) {
        for (i in data.indices) {
            data[i].updateOrReplace(db)
        }
    }
}
