/*
 * Keeps a persisted boolean setting in memory: it is loaded from the level DB on the first read
 * and written back only when a set changes it.
 */
package com.tencent.calvaza.ds.configuration

import com.tencent.calvaza.ds.kv.ConfigurationLevelDBKey
import com.tencent.calvaza.ds.kv.DataSourceLevelDBKey
import com.tencent.calvaza.ds.kv.getBoolValue
import com.tencent.calvaza.ds.kv.writeBool
import kotlinx.atomicfu.atomic

internal abstract class BooleanConfigurationItem(
    name: String,
    private val initial: Boolean
) : ConfigurationItem<Boolean> {
    final override val key: DataSourceLevelDBKey = ConfigurationLevelDBKey(name)
    private val isInitRef = atomic(false)
    private val valueRef = atomic(initial)
    override fun getValueIfInit(): Boolean? = if (isInitRef.value) {
        valueRef.value
    } else null

    override suspend fun getValue(): Boolean {
        if (isInitRef.value) {
            return valueRef.value
        }
        // Reads the stored value, with initial as the fallback, and only then marks the cache as
        // loaded.
        valueRef.value = getLevelDb().getBoolValue(key, initial)
        isInitRef.compareAndSet(expect = false, update = true)
        return valueRef.value
    }

    override suspend fun setValue(value: Boolean) {
        // Load the stored value first so the comparison below sees the persisted state
        getValue()
        // Swaps only if the cached value is the opposite, so repeating the current value skips the
        // write; e.g. cached false, set true writes once.
        if (valueRef.compareAndSet(!value, value)) {
            getLevelDb().writeBool(key, value)
        }
    }
}
