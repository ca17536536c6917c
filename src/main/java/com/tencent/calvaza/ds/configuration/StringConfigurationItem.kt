/*
 * Caches a string setting with the same lazy load as the int item but without a range check. A
 * null from the store falls back to initial.
 */
package com.tencent.calvaza.ds.configuration

import com.tencent.calvaza.ds.kv.ConfigurationLevelDBKey
import com.tencent.calvaza.ds.kv.DataSourceLevelDBKey
import kotlinx.atomicfu.atomic

abstract class StringConfigurationItem(name: String, private val initial: String) : ConfigurationItem<String> {
    override val key: DataSourceLevelDBKey = ConfigurationLevelDBKey(name)

    private val isInitRef = atomic(false)

    private val valueRef = atomic(initial)

    override suspend fun getValue(): String {
        if (isInitRef.value) {
            return valueRef.value
        }
        valueRef.value = getLevelDb().getValue(key) ?: initial
        isInitRef.compareAndSet(false, true)
        return valueRef.value
    }

    /**
     * Reads only the cache and never touches the store. A null result means no load has happened
     * yet.
     */
    override fun getValueIfInit(): String? {
        return if (isInitRef.value) valueRef.value else null
    }

    override suspend fun setValue(value: String) {
        // Load the stored value first so the comparison below is against it
        getValue()
        // != compares the strings by content, so assigning an equal string causes no write.
        if (valueRef.getAndSet(value) != value) {
            getLevelDb().put(key, value)
        }
    }
}
