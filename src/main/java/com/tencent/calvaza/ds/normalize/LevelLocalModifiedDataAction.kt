package com.tencent.calvaza.ds.normalize

import com.tencent.calvaza.ds.kv.DataSourceLevelDB
import kotlinx.serialization.json.JsonObject

fun interface LevelLocalModifiedDataAction {
    /**
     * Modify Data built with Local Domain Logic
     *
     * @param db Local DB
     * @param id On Content ID
     * @param originData From data source
     * @return New data
     */
    fun onModify(db: DataSourceLevelDB, id: String, originData: JsonObject): JsonObject
}
