/*
 * Holds an int setting that is read from the LevelDB store on the first getValue and then served
 * from atomic fields. setValue checks the range, loads the stored value, and writes back only when
 * the value changes.
 */
package com.tencent.calvaza.ds.configuration

import com.tencent.calvaza.ds.error.DataSourceException
import com.tencent.calvaza.ds.kv.ConfigurationLevelDBKey
import com.tencent.calvaza.ds.kv.DataSourceLevelDBKey
import com.tencent.calvaza.ds.kv.getIntValue
import com.tencent.calvaza.ds.kv.writeInt
import kotlinx.atomicfu.atomic

abstract class IntConfigurationItem(private val name: String, private val initial: Int, private val range: IntRange = 0..Int.MAX_VALUE) : ConfigurationItem<Int> {
    override val key: DataSourceLevelDBKey = ConfigurationLevelDBKey(name)

    /**
     * Becomes true after the first load. Until then getValueIfInit returns null.
     */
    private val isInitRef = atomic(false)

    private val valueRef = atomic(initial)

    override suspend fun getValue(): Int {
        if (isInitRef.value) {
            return valueRef.value
        }
        valueRef.value = getLevelDb().getIntValue(key, initial)
        // Concurrent first calls may each read the store. compareAndSet only marks the load done
        // and is harmless if another call already did.
        isInitRef.compareAndSet(false, true)
        return valueRef.value
    }

    override fun getValueIfInit(): Int? {
        return if (isInitRef.value) valueRef.value else null
    }

    override suspend fun setValue(value: Int) {
        if (!range.contains(value)) {
            throw DataSourceException(10002, "not in range $range of value $value, name is $name")
        }
        // Load the stored value first so the comparison below is against it
        getValue()
        // getAndSet returns the previous value, so setting 5 over a cached 5 skips the store
        // write.
        if (valueRef.getAndSet(value) != value) {
            getLevelDb().writeInt(key, value)
        }
    }
}
