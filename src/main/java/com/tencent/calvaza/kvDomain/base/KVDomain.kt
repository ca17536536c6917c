/*
 * Stores a subclass's key-value records in a LevelDB table, as JSON text or raw strings, and reads
 * them back. The table handle is opened lazily from the subclass's table name and login flag.
 * Every write and delete goes through a SimpleWriteBatch. When the caller passes no batch, a new
 * one is built and written at once; when the caller passes a batch, the companion helpers write it
 * later, so several domains can share one write. Lookups swallow storage errors, report them and
 * return null.
 */
package com.tencent.calvaza.kvDomain.base

import com.alibaba.fastjson.JSON
import com.github.hf.leveldb.Iterator
import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.osslog.kvLog.KVLog
import kotlin.reflect.KClass

abstract class KVDomain(needLogin: Boolean = true) : GenerateKeyAction {

    /**
     * Caches one KVDomainData per key, filled on first request by getData.
     */
    protected val dataList = HashMap<String, KVDomainData>()

    protected abstract fun getCommonKeyList(): List<Any>

    open fun getTableName(): String = ""

    /**
     * Property form of getTableName() for Kotlin readers; subclasses override getTableName().
     */
    @get:JvmName("tableNameValue")
    val tableName: String
        get() = getTableName()

    /**
     * Resolved on first use, so the table name and login flag are read only once; later changes to
     * getTableName are not seen.
     */
    private val levelDB by lazy {
        DBHolder.of(tableName, needLogin)
    }


    fun snapshotIterator(useSnapShot: Boolean = false): Iterator = SnapshotIterator(levelDB, useSnapShot)

    /**
     * Copies every entry the iterator yields. If iteration throws, runCatching stops the loop and
     * the entries read so far are returned, and the iterator is still closed.
     */
    fun toHashMap(): HashMap<String, String> {
        val snapshot = snapshotIterator()
        val result = HashMap<String, String>()
        runCatching {
            snapshot.seekToFirst()
            while (snapshot.isValid) {
                result.let {
                    val keyValue = snapshot.keyValue()
                    it[keyValue.first] = keyValue.second
                }
                snapshot.next()
            }
        }
        snapshot.close()

        return result
    }


    protected fun <T> emptyMutableList(): MutableList<T> = arrayListOf()

    fun update(): Boolean = update(null)

    fun updateBatch(inputBatch: SimpleWriteBatch): Boolean = update(inputBatch)

    /**
     * 根据是否有差别，判断是否需要更新
     */
    protected open fun update(inputBatch: SimpleWriteBatch? = null): Boolean = false

    protected fun <T : Any> putOrUpdate(key: String, value: T, inputBatch: SimpleWriteBatch? = null): Boolean {
        return safePut(key, value, inputBatch)
    }

    /**
     * 提供的value如果是String类型，则直接替换
     */
    protected fun <T> putOrUpdate(values: List<T>, inputBatch: SimpleWriteBatch? = null, keyBuilder: (index: Int, item: T) -> List<Any>): Boolean {
        // Nulls are dropped before indexing, so keyBuilder sees positions in the filtered list:
        // for [a, null, b] it is called with (0, a) and (1, b).
        val realValues = values.filterNotNull()
        val keys = realValues.mapIndexed { index, item ->
            generateKey(keyBuilder(index, item))
        }.filter {
            it.isNotBlank()
        }

        // A blank generated key is filtered out and shrinks the key list. The whole call then
        // fails, or throws in DEBUG, and nothing is written.
        return if (keys.size != realValues.size) {
            if (ModuleContext.config.DEBUG) throw RuntimeException("keys size not equal values size")
            false
        } else {
            safePut(keys, realValues, inputBatch)
        }
    }

    /**
     * 根据是否有差别，判断是否需要更新
     */
    protected fun <T : Any> update(key: String, value: T, inputBatch: SimpleWriteBatch? = null): Boolean {
        return get(key).run {
            // A missing or empty stored value goes through safePut, which writes String values as
            // they are. An existing value is compared with the JSON form of the new one.
            if (isNullOrEmpty()) {
                safePut(key, value, inputBatch)
            } else {
                val newValue = JSON.toJSONString(value)
                if (this == newValue) {
                    // Unchanged values skip the write and still count as success.
                    true   //相同，不需要更新
                } else {
                    safePutString(key, newValue, inputBatch)
                }
            }
        }
    }

    /**
     * 根据是否有差别，判断是否需要更新
     */
    protected fun <T> update(values: List<T>, inputBatch: SimpleWriteBatch? = null, keyBuilder: (index: Int, item: T) -> List<Any>): Boolean {
        val realValues = values.filterNotNull()
        val keys = realValues.mapIndexed { index, item ->
            generateKey(keyBuilder(index, item))
        }.filter {
            it.isNotBlank()
        }

        if (keys.size != realValues.size) {
            if (ModuleContext.config.DEBUG) throw RuntimeException("keys size not equal values size")
            return false
        }

        // Missing keys read as empty and are treated as new entries.
        val rawData = keys.map {
            get(it) ?: ""
        }

        val newValues = arrayListOf<String>()
        val newKeys = arrayListOf<String>()
        // Only new or changed pairs are kept. If none differ, an empty batch is written and true
        // is returned.
        rawData.forEachIndexed { i, oldData ->
            if (oldData.isEmpty()) {
                newValues.add(JSON.toJSONString(realValues[i]))
                newKeys.add(keys[i])
            } else {
                val newValue = JSON.toJSONString(realValues[i])
                if (oldData != newValue) {
                    newValues.add(newValue)
                    newKeys.add(keys[i])
                }
            }
        }

        return safePutStrings(newKeys, newValues, inputBatch)
    }

    /**
     * 不考虑原内容直接更新
     */
    protected fun update(value: Map<String, Any?>, inputBatch: SimpleWriteBatch? = null): Boolean {
        val keys = arrayListOf<String>()
        val values = arrayListOf<String>()
        value.forEach {
            // Only empty keys are skipped here; whitespace-only keys are still written.
            if (it.key.isNotEmpty()) {
                keys.add(it.key)

                // A null is stored as an empty string, which update(key, value) later treats as
                // absent.
                val realValue = if (it.value == null) {
                    ""
                } else {
                    JSON.toJSONString(it.value)
                }
                values.add(realValue)
            }
        }

        return safePutStrings(keys, values, inputBatch)
    }

    /**
     * Warning : Use by INNER!!!
     */
    protected fun get(key: String): String? {
        // The key and the decoded value both use Kotlin's default UTF-8 conversion.
        return safeGet(key)?.let { String(it) }
    }

    protected fun <T : Any> get(key: String, kClazz: KClass<T>): T? {
        return safeGet(key, kClazz)
    }

    /**
     * The key itself, if not blank, comes first in keyList, followed by the subclass's common
     * keys. getCommonKeyList runs once per new cache entry.
     */
    protected fun getData(key: String): KVDomainData =
            dataList[key]
                    ?: KVDomainData().apply {
                        if (key.isNotBlank()) {
                            keyList.add(key)
                        }
                        keyList.addAll(getCommonKeyList())
                        dataList[key] = this
                    }

    /**
     * Warning : Use by INNER!!!
     */
    private fun safePutStrings(keys: List<String>, values: List<String>, inputBatch: SimpleWriteBatch? = null): Boolean =
            try {
                // With a caller batch, the puts are only queued, and anything queued before a
                // failure stays in that batch.
                val writerBatch = inputBatch ?: SimpleWriteBatch(levelDB)
                // values is read by the keys' positions; a shorter list throws and yields false.
                keys.forEachIndexed { the_i, key ->
                    writerBatch.put(key.toByteArray(), values[the_i].toByteArray())
                }
                if (null == inputBatch) writerBatch.write()
                true
            } catch (e: Exception) {
                // Unlike safePut, this failure is not reported to KVLog.
                false
            }

    /**
     * Warning : Use by INNER!!!
     */
    private fun safePutString(key: String, value: String, inputBatch: SimpleWriteBatch? = null): Boolean = safePutStrings(listOf(key), listOf(value), inputBatch)

    /**
     * Warning : Use by INNER!!!
     */
    private fun <T> safePut(keys: List<String>, values: List<T>, inputBatch: SimpleWriteBatch? = null): Boolean {
        return try {
            val writerBatch = inputBatch ?: SimpleWriteBatch(levelDB)
            keys.forEachIndexed { the_i, key ->
                val value = values[the_i].let {
                    // Strings are written as they are and anything else as JSON, so a String is
                    // not quoted on this path.
                    if (it is String) {
                        it
                    } else {
                        JSON.toJSONString(it)
                    }
                }
                writerBatch.put(key.toByteArray(), value.toByteArray())
            }
            if (null == inputBatch) writerBatch.write()
            true
        } catch (e: Exception) {
            KVLog.LevelDB.SetError.report()

            false
        }
    }

    /**
     * Warning : Use by INNER!!!
     */
    private fun <T> safePut(key: String, value: T, inputBatch: SimpleWriteBatch? = null): Boolean = safePut(listOf(key), listOf(value), inputBatch)

    /**
     * Parse errors from fastjson are not caught here and reach the caller.
     */
    private fun <T : Any> safeGet(key: String, kClazz: KClass<T>): T? {
        val data = safeGet(key)
        return if (data == null) {
            null
        } else {
            JSON.parseObject<T>(data, kClazz.java)
        }
    }

    private fun safeGet(key: String): ByteArray? {
        return try {
            // A missing key and a read failure both return null, so callers cannot tell them
            // apart.
            levelDB[key.toByteArray()]
        } catch (e: Exception) {
            KVLog.LevelDB.GetError.report()

            ELog.log(android.util.Log.ERROR, TAG, "safeGet failed", e)
            null
        }
    }

    fun delete(): Boolean = delete(null)

    fun deleteBatch(inputBatch: SimpleWriteBatch): Boolean = delete(inputBatch)

    /**
     * Warning : Use by INNER!!!
     */
    protected open fun delete(inputBatch: SimpleWriteBatch? = null): Boolean = false

    /**
     * Warning : Use by INNER!!!
     */
    protected fun delete(key: String, inputBatch: SimpleWriteBatch? = null): Boolean {
        // A blank key is treated as already deleted.
        return if (key.isBlank()) {
            true
        } else {
            delete(listOf(key), inputBatch)
        }
    }

    /**
     * Gathers all keys first and closes the iterator before deleting, so no deletions run during
     * the scan.
     */
    fun clearDB(): Boolean {
        val snapshot = snapshotIterator()
        val keys = arrayListOf<String>()
        runCatching {
            snapshot.seekToFirst()
            while (snapshot.isValid) {
                keys.add(snapshot.keyValue().first)
                snapshot.next()
            }
        }
        snapshot.close()
        // Without an external batch the deletions are written immediately
        return delete(keys)
    }

    /**
     * Warning : Use by INNER!!!
     */
    protected fun delete(keys: List<String>, inputBatch: SimpleWriteBatch? = null): Boolean {
        val realKeys = arrayListOf<String>()
        keys.forEach {
            if (it.isNotBlank()) {
                realKeys.add(it)
            }
        }

        // If every key is blank, no batch is created and the call succeeds.
        return when (realKeys.isNotEmpty()) {
            true -> safeDelete(realKeys, inputBatch)
            false -> true
        }
    }

    /**
     * Warning : Use by INNER!!!
     */
    private fun safeDelete(key: String, inputBatch: SimpleWriteBatch? = null): Boolean = safeDelete(listOf(key), inputBatch)

    /**
     * Warning : Use by INNER!!!
     */
    private fun safeDelete(keys: List<String>, inputBatch: SimpleWriteBatch? = null): Boolean {
        return try {
            val writerBatch = inputBatch ?: SimpleWriteBatch(levelDB)
            keys.forEach {
                writerBatch.del(it.toByteArray())
            }
            // A caller-supplied batch is left unwritten for the caller to flush.
            if (null == inputBatch) writerBatch.write()
            true
        } catch (e: Exception) {
            KVLog.LevelDB.DeleteError.report()

            false
        }
    }


    /**
     * Warning : Use by INNER!!!
     */
    companion object {

        /**
         * Pairs with releaseBatch: puts and deletes queued in between reach the table in a single
         * write.
         */
        fun obtainBatch(domain: KVDomain) = SimpleWriteBatch(domain.levelDB)
        fun releaseBatch(batch: SimpleWriteBatch) = try {
            batch.write()
            true
        } catch (e: Exception) {
            false
        }

        /**
         * Every exception, including those from block, is swallowed. If block throws, releaseBatch
         * is skipped and none of the queued changes are written. The write result is discarded.
         */
        fun <T : KVDomain> safeUse(domain: T, block: T.(SimpleWriteBatch) -> Unit) {
            runCatching {
                val batch = obtainBatch(domain)
                domain.block(batch)
                releaseBatch(batch)
            }
        }

        /**
         * Same sequence as safeUse, but exceptions from block or obtainBatch propagate, and the
         * batch is then left unwritten.
         */
        fun <T : KVDomain> use(domain: T, block: (T, SimpleWriteBatch) -> Unit) {
            val batch = obtainBatch(domain)
            block(domain, batch)
            releaseBatch(batch)
        }

        private const val TAG = "KVDomain"
    }
}
