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

    /**
     * The stored value, or null when nothing parses under the key (the caller picks the fallback).
     */
    fun getFromKV(): T? {
        val type = defaultValue?.let { it::class.java } ?: return null
        @Suppress("UNCHECKED_CAST")
        return JSON.parseObject(KVDeviceRelatedStorage(prefix + prefKey).value, type) as T?
    }

    /**
     * The stored value read as the type of defaultValue (e.g. a Long for 0L), or defaultValue when
     * nothing parses under the key.
     */
    fun get(): T = getFromKV() ?: defaultValue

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
