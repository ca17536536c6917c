// Stand-in for the config delivery SDK's RequestManager (the maker's SDK, not served): only the
// decoding of a stored entry, {"key": ..., "value": ..., "hit_sub_task_id": ..., "debug_info": ...}.
package com.tencent.rdelivery.net

import com.tencent.rdelivery.data.RDeliveryData
import com.tencent.rdelivery.util.Logger
import com.tencent.rdelivery.util.getFinalTag
import org.json.JSONException
import org.json.JSONObject

object RequestManager {
    private const val TAG = "RDelivery_RequestManager"

    /** Throws JSONException when the entry has no key. */
    @JvmStatic
    @Throws(JSONException::class)
    fun decodeRDDataFromJson(json: JSONObject, extraTag: String?, logger: Logger?, enableDetailLog: Boolean): RDeliveryData {
        val data = RDeliveryData(json.getString("key"))
        data.configValue = if (json.isNull("value")) null else json.optString("value")
        data.hitSubTaskID = json.optString("hit_sub_task_id", "")
        data.debugInfo = if (json.has("debug_info")) json.optString("debug_info") else null
        data.responseJsonString = json.toString()
        logger?.d(getFinalTag(TAG, extraTag), "decodeRDDataFromJson $data", enableDetailLog)
        return data
    }
}
