/*
 * A string-keyed cache held in an in-memory LinkedHashMap and mirrored in LevelDB as one JSON
 * blob. At construction, a coroutine on the login-status scope reads the stored string into an
 * atomic holder. Later get, set and remove calls decode that string inside runOnMain and merge it
 * into the map. set and remove then re-encode the whole map and write it back asynchronously. With
 * no scope, nothing is loaded or persisted.
 */
package com.tencent.calvaza.ds.cache

import com.tencent.calvaza.ds.kv.PersistenceCacheLevelDBKey
import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.coroutines.runOnMain
import com.tencent.calvaza.ds.coroutines.levelDb
import com.tencent.calvaza.ds.coroutines.vid
import com.tencent.calvaza.ds.loginStatusScopeNullable
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.utils.PlatformUtils
import kotlinx.atomicfu.atomic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

@Suppress("unused")
class PersistenceObjectCache(private val name: String, size: Int) : ObjectCacheInterface<String> {

    companion object {
        private const val TAG = "PersistenceObjectCache"
    }


    private val lastDataStrRef = atomic<String?>(null)

    private val dbKey = PersistenceCacheLevelDBKey(name)
    /**
     * size only sets the initial capacity; nothing here evicts entries.
     */
    private val dataCacheMap = LinkedHashMap<String, String>(size * 2)

    private val scope: CoroutineScope? = loginStatusScopeNullable

    /**
     * vid 跟随这个scope
     */
    val vid: Long?
        get() = scope?.vid

    private val loadJob: Job? = scope?.launch {
        logger.debug(TAG, "loadJob: launch $name")
        lastDataStrRef.value = levelDb.getValue(dbKey)
        logger.info(TAG, "loadJob: load over $name ${lastDataStrRef.value}")
    }

    private fun prepareLastData() {
        val strData = lastDataStrRef.value ?: return
        // compareAndSet lets only one caller merge a given loaded string, so it is applied once.
        val isOk = lastDataStrRef.compareAndSet(strData, null)
        if (isOk) {
            try {
                val data = KotlinxSerializer.defaultJson.decodeFromString<PersistenceData>(strData)
                dataCacheMap.putAll(data.dataMap)
            } catch (e: Throwable) {
                // The holder is already null, so undecodable stored data is dropped for good.
                logger.warn(TAG, "prepareLastData: decode failed $strData", e)
            }
        }
    }

    private fun updatePersistenceData() {
        // The whole map is rewritten on every change, not just the changed key.
        val data = PersistenceData(dataCacheMap)
        val strData = KotlinxSerializer.defaultJson.encodeToString(data)
        scope?.launch {
            levelDb.put(dbKey, strData)
        }
    }

    private fun waitingLoad() {
        loadJob?.also {
            // Waits with a 200L limit on the load job so stored data can be merged before a
            // mutation.
            PlatformUtils.waitFor(it, 200L)
        }
    }

    override fun clear() {
        // Cancelling first stops a running load from refilling the holder after it is cleared.
        release()
        lastDataStrRef.value = null
        runOnMain {
            dataCacheMap.clear()
        }
        scope?.launch {
            levelDb.delete(dbKey)
        }
    }

    fun release() {
        loadJob?.takeIf { it.isActive }?.cancel()
    }

    override fun remove(key: String) {
        waitingLoad()
        runOnMain {
            prepareLastData()
            dataCacheMap.remove(key)
        }
        updatePersistenceData()
    }

    /**
     * get does not wait for the load, so an early get may miss stored entries.
     */
    override fun get(key: String): String? {
        return runOnMain {
            prepareLastData()
            dataCacheMap[key]
        }
    }

    override fun set(key: String, value: String) {
        waitingLoad()
        runOnMain {
            // Merging before assigning makes the new value win over a stored one for the same key.
            prepareLastData()
            dataCacheMap[key] = value
        }
        updatePersistenceData()
    }

}
