package com.tencent.calvaza.preferences

import com.alibaba.fastjson.JSON
import com.tencent.calvaza.kvDomain.generate.KVDeviceRelatedStorage

/**
 * Values live under prefix + prefKey with no separator, so "device" + "oaid" reads key
 * "deviceoaid".
 */
class DeviceStorageData<T>(val prefix: String, val prefKey: String, val defaultValue: T) {
    /**
     * Returns defaultValue when the stored JSON parses to null, e.g. when nothing has been saved
     * yet.
     */
    inline fun <reified K : T> get(defaultValue: T = this.defaultValue): T {
        val store = KVDeviceRelatedStorage(prefix + prefKey)
        val value = store.value
        return JSON.parseObject(value, K::class.java) ?: defaultValue
    }

    fun set(value: T) {
        val kvDeviceRelatedStorage = KVDeviceRelatedStorage(prefix + prefKey)
        kvDeviceRelatedStorage.value = JSON.toJSONString(value)
        kvDeviceRelatedStorage.update()
    }

    @JvmName(name="get")
    operator fun get(clazz: Class<T> ): T {
        val obj = JSON.parseObject(KVDeviceRelatedStorage(prefix + prefKey).value, clazz)
        return obj ?: defaultValue
    }

    @JvmName(name="get")
    operator fun get(clazz: Class<T>, defaultValue: T): T {
        val obj = JSON.parseObject(KVDeviceRelatedStorage(prefix + prefKey).value, clazz)
        return obj ?: defaultValue
    }
}
