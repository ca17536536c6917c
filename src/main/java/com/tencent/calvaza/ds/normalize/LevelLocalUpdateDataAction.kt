/*
 * Declares a callback that applies an update object for one id through a LevelDB writer.
 */
package com.tencent.calvaza.ds.normalize

import com.tencent.calvaza.ds.kv.DataSourceLevelDBWriter
import kotlinx.serialization.json.JsonObject

interface LevelLocalUpdateDataAction {
    fun onUpdate(writer: DataSourceLevelDBWriter, id: String, updateData: JsonObject)
}
