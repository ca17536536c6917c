/*
 * Base class for lists of audio columns parsed from a JSON "columns" array. It turns off update
 * handling and list-info saving, so subclasses only implement handleData.
 */
package com.tencent.calvaza.fm.model

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.model.domain.AudioColumn
import com.tencent.calvaza.model.domain.IncrementalDataList

abstract class ColumnList : IncrementalDataList<AudioColumn>() {

    /**
     * Both overrides pass straight through to the base class and add nothing but the fastjson
     * mapping to the columns key.
     */
    @JSONField(name = "columns")
    override fun getData(): List<AudioColumn> {
        return super.getData()
    }

    @JSONField(name = "columns")
    override fun setData(data: MutableList<AudioColumn>) {
        super.setData(data)
    }

    override fun handleUpdated(db: SQLiteDatabase, updated: MutableList<AudioColumn>): Boolean {
        return false
    }

    override fun handleSaveListInfo(db: SQLiteDatabase) {

    }

    protected abstract override fun handleData(db: SQLiteDatabase, data: List<AudioColumn>)
}
