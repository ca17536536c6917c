/*
 * Reads RDelivery data back from a key-value IRStorage that holds each entry as a JSON string,
 * decoding it with RequestManager.decodeRDDataFromJson. The storage is opened once in init under
 * an id the setting generates, and every later read goes to that same store.
 */
package com.tencent.rdelivery

import android.text.TextUtils
import com.tencent.raft.standard.storage.IRStorage
import com.tencent.rdelivery.data.RDeliveryData
import com.tencent.rdelivery.net.RequestManager
import com.tencent.rdelivery.util.getFinalTag
import org.json.JSONObject

/**
 * Reads RDelivery data stored as JSON strings, one entry per key.
 */
class RDStorageDataReader(val setting: RDeliverySetting, storageFactory: IRStorage.IRStorageFactory) {

    companion object {
        const val TAG = "RDelivery_RDStorageDataReader"
    }

    private val storage: IRStorage

    init {
        val storageId = setting.generateDataStorageId()
        storage = storageFactory.createIRStorage(storageId)
        setting.logger?.d(TAG,
                "init storageId = $storageId",
                setting.enableDetailLog)
    }

    /**
     * Both a missing key and an empty stored string count as absent.
     */
    fun containsKey(key: String): Boolean {
        return !TextUtils.isEmpty(storage.getString(key, null))
    }

    @JvmOverloads
    fun getRDeliveryDataByKey(key: String,  defaultValue:RDeliveryData? = null):RDeliveryData?{
        val json = storage.getString(key, null)
        return if(json != null) {
            try {
                RequestManager.decodeRDDataFromJson(JSONObject(json), setting.extraTagStr, setting.logger, setting.enableDetailLog)

            } catch (t: Exception) {
                setting.logger?.e(
                        getFinalTag(TAG, setting.extraTagStr),
                        "getRDeliveryDataByKey Exception",
                        t
                )
                defaultValue
            }
        } else{
            defaultValue
        }
    }
}
