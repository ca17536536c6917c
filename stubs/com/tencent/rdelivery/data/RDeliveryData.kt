// Stand-in for the config delivery SDK's RDeliveryData (the maker's SDK, not served): one delivered
// config entry, its key, value and the JSON it was read from.
package com.tencent.rdelivery.data

class RDeliveryData(val key: String) {
    var configValue: String? = null
    var hitSubTaskID: String = ""
    var debugInfo: String? = null
    var responseJsonString: String? = null

    fun getBoolConfigValue(defaultValue: Boolean): Boolean = configValue?.toBooleanStrictOrNull() ?: defaultValue

    fun getStringConfigValue(defaultValue: String?): String? = configValue ?: defaultValue

    override fun toString(): String = "RDeliveryData(key=$key, value=$configValue, hitSubTaskID=$hitSubTaskID)"
}
