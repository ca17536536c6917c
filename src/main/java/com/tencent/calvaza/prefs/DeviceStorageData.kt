/*
 * Wraps one key-value entry, keyed by prefix plus prefKey, and stores its value as JSON text. set
 * serializes the item with fastjson and then calls update(). The get overloads parse the stored
 * text into the given class and return a fallback when the parse yields null.
 */
package com.tencent.calvaza.prefs

import com.alibaba.fastjson.JSON
import com.tencent.calvaza.model.kvDomain.KVDeviceRelatedStorage

class DeviceStorageData<T>(val prefix: String, val prefKey: String, val defaultValue: T) {
    private inline fun <reified K : T> get(value: T = defaultValue): T {
        return JSON.parseObject(KVDeviceRelatedStorage(prefix + prefKey).value, K::class.java) ?: value
    }

    operator fun get(clazz: Class<T>): T {
        val asString = KVDeviceRelatedStorage("$prefix$prefKey").value
        val result = JSON.parseObject(asString, clazz)
        if (result != null) {
            return result
        }
        return defaultValue
    }

    /**
     * Works like get(clazz), but returns the caller's fallback instead of defaultValue.
     */
    fun get(clazz: Class<T>, value: T): T {
        val asString = KVDeviceRelatedStorage("$prefix$prefKey").value
        val result = JSON.parseObject(asString, clazz)
        if (result != null) {
            return result
        }
        return value
    }

    fun set(item: T) {
        KVDeviceRelatedStorage("$prefix$prefKey").apply {
            value = JSON.toJSONString(item)
            update()
        }
    }
}
